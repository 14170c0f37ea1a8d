/*
 * Immutable Gson body that carries appKey plus two passwords, the old one under oldPassword and
 * the new one under password.
 */
package com.ixlera.sdk.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the e-mail change request of a Facebook client.
 */
public class RequestFacebookEmailChange {
    @SerializedName("appKey")
    private final String appKey;
    @SerializedName("oldPassword")
    private final String oldPassword;
    @SerializedName("password")
    private final String password;

    /**
     * oldPassword comes before password, and both are Strings, so their order matters.
     */
    public RequestFacebookEmailChange(String appKey, String oldPassword, String password) {
        this.appKey = appKey;
        this.oldPassword = oldPassword;
        this.password = password;
    }
}
