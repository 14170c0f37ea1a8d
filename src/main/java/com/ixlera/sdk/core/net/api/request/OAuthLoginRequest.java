/*
 * Request body for the OAuth login endpoints, both plain and no-registration. The access token and
 * the identity fields are copied directly, and customId, agreements and attributes are set only
 * when non-null.
 */
package com.ixlera.sdk.core.net.api.request;

import com.google.gson.annotations.SerializedName;
import com.ixlera.sdk.client.model.client.Agreements;
import com.ixlera.sdk.client.model.client.Attributes;

import java.util.HashMap;

public final class OAuthLoginRequest {
    @SerializedName("apiKey")
    private final String apiKey;
    @SerializedName("uuid")
    private final String uuid;
    @SerializedName("deviceId")
    private final String deviceId;
    /**
     * Sent under the JSON name accessToken.
     */
    @SerializedName("accessToken")
    private final String accessToken;
    @SerializedName("customId")
    private String customId;
    @SerializedName("agreements")
    private Agreements agreements;
    @SerializedName("attributes")
    private HashMap<String, String> attributes;

    public OAuthLoginRequest(String accessToken, String apiKey, String uuid, String deviceId, String customId, Agreements agreements, Attributes attributes) {
        this.accessToken = accessToken;
        this.apiKey = apiKey;
        this.uuid = uuid;
        this.deviceId = deviceId;
        if (customId !=null) {
            this.customId = customId;
        }
        if (agreements != null) {
            this.agreements = agreements;
        }
        // Stores the properties map from Attributes; without this check a null argument would
        // throw when getProperties is called.
        if (attributes != null) {
            this.attributes = attributes.getProperties();
        }
    }
}
