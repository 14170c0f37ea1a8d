/*
 * Immutable Gson body of the client's uuid, the SMS activation code and the device id, each stored
 * by the constructor as given.
 */
package com.ixlera.sdk.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the request for a new activation PIN code.
 */
public class RequestPinBody {
    @SerializedName("uuid")
    private final String uuid;
    @SerializedName("smsActivationCode")
    private final String smsActivationCode;
    @SerializedName("deviceId")
    private final String deviceId;

    public RequestPinBody(String uuid, String smsActivationCode, String deviceId) {
        this.uuid = uuid;
        this.smsActivationCode = smsActivationCode;
        this.deviceId = deviceId;
    }
}
