/*
 * Request body for the Facebook login endpoints, used by both the plain and the no-registration
 * variants in AuthApi. The token and the identity fields are always copied. Agreements and
 * attributes are set only when they are given.
 */
package com.ixlera.sdk.core.net.api.request;

import com.google.gson.annotations.SerializedName;
import com.ixlera.sdk.client.model.client.Agreements;
import com.ixlera.sdk.client.model.client.Attributes;

import java.util.HashMap;

public final class FacebookLoginRequest {
    @SerializedName("apiKey")
    private final String apiKey;
    @SerializedName("uuid")
    private final String uuid;
    @SerializedName("deviceId")
    private final String deviceId;
    /**
     * Sent under the JSON name facebookToken.
     */
    @SerializedName("facebookToken")
    private final String facebookToken;
    @SerializedName("agreements")
    private Agreements agreements;
    @SerializedName("attributes")
    private HashMap<String, String> attributes;

    public FacebookLoginRequest(String facebookToken, String apiKey, String uuid, String deviceId, Agreements agreements, Attributes attributes) {
        this.facebookToken = facebookToken;
        this.apiKey = apiKey;
        this.uuid = uuid;
        this.deviceId = deviceId;
        if (agreements != null) {
            this.agreements = agreements;
        }
        // Only the properties map is kept; the null check stops getProperties from being called on
        // a null argument.
        if (attributes != null) {
            this.attributes = attributes.getProperties();
        }
    }

}
