/*
 * Request body for the credentials login endpoint, with its JSON names fixed by Gson
 * SerializedName. The constructor copies the provider, key, uuid and device id directly. Each
 * optional field is set only when its argument is non-null, so absent values stay null.
 */
package com.ixlera.sdk.core.net.api.request;

import com.google.gson.annotations.SerializedName;
import com.ixlera.sdk.client.model.client.Agreements;
import com.ixlera.sdk.client.model.client.Attributes;

import java.util.HashMap;

public class CredentialsLoginRequest {
    @SerializedName("apiKey")
    private final String apiKey;
    @SerializedName("uuid")
    private final String uuid;
    @SerializedName("deviceId")
    private final String deviceId;
    /**
     * Filled from the constructor's loginProvider argument.
     */
    @SerializedName("identityProvider")
    private final String identityProvider;
    /**
     * Filled from the constructor's credentialsToken argument.
     */
    @SerializedName("identityProviderToken")
    private String identityProviderToken;
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    @SerializedName("customId")
    private String customId;
    @SerializedName("agreements")
    private Agreements agreements;
    /**
     * Holds the properties map taken from Attributes, not the Attributes object.
     */
    @SerializedName("attributes")
    private HashMap<String, String> attributes;

    /**
     * Argument order differs from the field order: loginProvider comes first, and customId comes
     * last.
     */
    public CredentialsLoginRequest(String loginProvider, String apiKey, String uuid, String deviceId, String credentialsToken, String email, String password, Agreements agreements, Attributes attributes, String customId) {
        this.identityProvider = loginProvider;
        this.apiKey = apiKey;
        this.uuid = uuid;
        this.deviceId = deviceId;
        if (credentialsToken != null) {
            this.identityProviderToken = credentialsToken;
        }
        if (email != null) {
            this.email = email;
        }
        if (password != null) {
            this.password = password;
        }
        if (customId !=null) {
            this.customId = customId;
        }
        if (agreements != null) {
            this.agreements = agreements;
        }
        // This check is the one that matters, because it guards the getProperties call, which
        // would throw a NullPointerException on a null Attributes.
        if (attributes != null) {
            this.attributes = attributes.getProperties();
        }
    }
}
