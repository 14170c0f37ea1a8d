package com.ixlera.sdk.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the password change of the signed-in client: the new password, typed twice.
 */
public class ChangePasswordPayload {
    @SerializedName("password")
    private final String password;
    @SerializedName("uuid")
    private final String uuid;
    @SerializedName("repeatedPassword")
    private final String repeatedPassword;
    @SerializedName("deviceId")
    private final String deviceId;

    public ChangePasswordPayload(String newPassword, String uuid, String repeatedPassword, String deviceId) {
        this.password = newPassword;
        this.uuid = uuid;
        this.repeatedPassword = repeatedPassword;
        this.deviceId = deviceId;
    }
}
