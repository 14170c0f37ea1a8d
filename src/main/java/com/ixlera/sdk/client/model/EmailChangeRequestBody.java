/*
 * Mutable Gson body whose fields all start null; each setter overwrites one field with no checks,
 * and nothing ties the fields together, so the sender picks which ones to fill.
 */
package com.ixlera.sdk.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the e-mail change request on the sauth route, filled by the caller's setters; null fields are left out.
 */
public class EmailChangeRequestBody {
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    /**
     * A separate credential from password; setting one does not clear the other.
     */
    @SerializedName("externalToken")
    private String externalToken;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("customId")
    private String customId;

    /**
     * The new address, stored as given without any format check.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setExternalToken(String externalToken) {
        this.externalToken = externalToken;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }
}
