/*
 * Body for AuthApi.refreshToken, serialized as a JSON object whose only field is apiKey.
 */
package com.ixlera.sdk.core.net.api.request;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenRequest {
    @SerializedName("apiKey")
    private final String apiKey;

    public RefreshTokenRequest(String apiKey) {
        this.apiKey = apiKey;
    }
}
