/*
 * Immutable Gson body with the client's email, password and customId, all fixed by the
 * constructor, which stores them without checks, nulls included.
 */
package com.ixlera.sdk.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the account deletion on the Facebook route.
 */
public class DeleteAccountByFacebook {
    @SerializedName("email")
    private final String email;
    @SerializedName("password")
    private final String password;
    @SerializedName("customId")
    private final String customId;

    public DeleteAccountByFacebook(String email, String password, String customId) {
        this.email = email;
        this.password = password;
        this.customId = customId;
    }
}
