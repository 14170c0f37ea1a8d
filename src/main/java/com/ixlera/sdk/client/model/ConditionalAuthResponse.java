/*
 * Holds the result of authenticating a client: a token, its signing key, a status kept as a plain
 * string, and a list of conditions. Values come in through the constructor or the setters and are
 * read back unchanged.
 */
package com.ixlera.sdk.client.model;

import java.util.ArrayList;

public class ConditionalAuthResponse {

    private String token;
    private String signingKey;
    private String status;
    private ArrayList<Object> conditions;

    /**
     * Keeps the caller's conditions list itself, so later changes to that list show through
     * getConditions.
     */
    public ConditionalAuthResponse(String token, String signingKey, String status,
            ArrayList<Object> conditions) {
        this.token = token;
        this.signingKey = signingKey;
        this.status = status;
        this.conditions = conditions;
    }

    public ArrayList<Object> getConditions() {
        return conditions;
    }

    public String getSigningKey() {
        return signingKey;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public void setConditions(ArrayList<Object> conditions) {
        this.conditions = conditions;
    }

    /**
     * Returns this so calls can be chained; the other setters return nothing.
     */
    public ConditionalAuthResponse setSigningKey(String signingKey) {
        this.signingKey = signingKey;
        return this;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ConditionalAuthResponse() {
    }

}
