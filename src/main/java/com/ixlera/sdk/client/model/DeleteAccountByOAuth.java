/*
 * Immutable Gson body that names the device by deviceId and the app by apiKey, with the client's
 * password; the constructor stores its arguments unchecked.
 */
package com.ixlera.sdk.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the account deletion on the OAuth route.
 */
public class DeleteAccountByOAuth {
    @SerializedName("deviceId")
    private final String deviceId;
    @SerializedName("password")
    private final String password;
    @SerializedName("apiKey")
    private final String apiKey;

    public DeleteAccountByOAuth(String deviceId, String password, String apiKey) {
        this.deviceId = deviceId;
        this.password = password;
        this.apiKey = apiKey;
    }
}
