/*
 * Immutable Gson body that pairs the confirmation token with the client's uuid and device id.
 */
package com.ixlera.sdk.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the phone update confirmation.
 */
public class ConfirmPhoneUpdate {
    @SerializedName("token")
    private final String token;
    @SerializedName("uuid")
    private final String uuid;
    @SerializedName("deviceId")
    private final String deviceId;
    /**
     * Boxed, so null is possible and is distinct from an explicit false consent.
     */
    @SerializedName("marketingConsent")
    private final Boolean marketingConsent;

    public ConfirmPhoneUpdate(String token, String uuid, String deviceId, Boolean marketingConsent) {
        this.token = token;
        this.uuid = uuid;
        this.deviceId = deviceId;
        this.marketingConsent = marketingConsent;
    }
}
