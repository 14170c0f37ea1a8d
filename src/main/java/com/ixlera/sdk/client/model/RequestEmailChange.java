/*
 * Immutable Gson body with the client's uuid, deviceId and password plus appKey, all set once.
 */
package com.ixlera.sdk.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the e-mail change request on the v4 route.
 */
public class RequestEmailChange {
    @SerializedName("uuid")
    private final String uuid;
    @SerializedName("deviceId")
    private final String deviceId;
    @SerializedName("appKey")
    private final String appKey;
    @SerializedName("password")
    private final String password;

    /**
     * The argument order is uuid, deviceId, appKey, password; all four are Strings, so a swap
     * still compiles.
     */
    public RequestEmailChange(String uuid, String deviceId, String appKey, String password) {
        this.uuid = uuid;
        this.deviceId = deviceId;
        this.appKey = appKey;
        this.password = password;
    }
}
