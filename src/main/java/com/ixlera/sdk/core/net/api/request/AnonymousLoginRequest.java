/*
 * Gson body for the anonymous client login; the SerializedName annotations fix the JSON keys
 * apiKey, uuid and deviceId, whatever the fields are called.
 */
package com.ixlera.sdk.core.net.api.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body for the anonymous client login.
 */
public class AnonymousLoginRequest {
    @SerializedName("apiKey")
    private final String apiKey;
    @SerializedName("uuid")
    private final String uuid;
    @SerializedName("deviceId")
    private final String deviceId;

    public AnonymousLoginRequest(String apiKey, String uuid, String deviceId) {
        this.apiKey = apiKey;
        this.uuid = uuid;
        this.deviceId = deviceId;
    }
}
