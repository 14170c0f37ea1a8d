package com.ixlera.sdk.client.model.client;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the client activation confirmation: the code sent to the client.
 */
public class ConfirmClient {
    @SerializedName("code")
    private final String code;

    public ConfirmClient(String code) {
        this.code = code;
    }
}
