/*
 * Gson body of two final fields, each set once by the constructor.
 */
package com.ixlera.sdk.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the e-mail change confirmation.
 */
public class ConfirmEmailChange {
    @SerializedName("apiKey")
    private final String apiKey;
    /**
     * Primitive boolean, so it is always present as true or false and never null.
     */
    @SerializedName("active")
    private final boolean active;

    public ConfirmEmailChange(String apiKey, boolean active) {
        this.apiKey = apiKey;
        this.active = active;
    }
}
