package com.ixlera.sdk.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the activation by PIN code: the code sent to the client and the password it sets.
 */
public class ClientPinConfirmationPayload {
    @SerializedName("activationCode")
    private final String activationCode;
    @SerializedName("password")
    private final String password;
    @SerializedName("deviceId")
    private final String deviceId;

    public ClientPinConfirmationPayload(String activationCode, String password, String deviceId) {
        this.activationCode = activationCode;
        this.password = password;
        this.deviceId = deviceId;
    }
}
