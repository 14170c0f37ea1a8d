package com.ixlera.sdk.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the phone update request: the new phone number, confirmed later by a code.
 */
public class RequestPhoneUpdate {
    @SerializedName("phone")
    private final String phone;
    @SerializedName("deviceId")
    private final String deviceId;

    public RequestPhoneUpdate(String phone, String deviceId) {
        this.phone = phone;
        this.deviceId = deviceId;
    }
}
