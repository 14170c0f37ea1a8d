/*
 * Mutable Gson body: an instance starts with every field null, and each setter overwrites one
 * field without checks or chaining, so a caller sets only the fields its route needs.
 */
package com.ixlera.sdk.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the account deletion on the sauth route, filled by the caller's setters; null fields are left out.
 */
public class DeleteAccountRequestBody {
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("deviceId")
    private String deviceId;
    /**
     * Takes a provider name string, such as the value ClientIdentityProvider.getProvider()
     * returns, for example IXLERA.
     */
    @SerializedName("identityProvider")
    private String identityProvider;
    @SerializedName("password")
    private String password;
    /**
     * A plain string kept apart from password, so either one can be sent alone.
     */
    @SerializedName("identityProviderToken")
    private String identityProviderToken;
    @SerializedName("customId")
    private String customId;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIdentityProvider(String identityProvider) {
        this.identityProvider = identityProvider;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setIdentityProviderToken(String identityProviderToken) {
        this.identityProviderToken = identityProviderToken;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }
}
