package com.ixlera.sdk.client.session2;

/**
 * Holder for the values written to a new client record. Only apiKey is set at construction; the
 * other fields stay null until their setters run.
 */
public final class SessionData {

    private String uuid;
    private String pushToken;
    private String apiKey;
    private String email;

    public SessionData(String anyApiKey){
        this.apiKey = anyApiKey;
    }

    public void setEmail(String email){
        this.email = email;
    }

    public void setUuid(String uuid){
        this.uuid = uuid;
    }

    public void setPushToken(String pushToken){
        this.pushToken = pushToken;
    }

    public void setApiKey(String apiKey){
        this.apiKey = apiKey;
    }

    /**
     * This is only a null check, so an empty string counts as set.
     */
    public boolean hasEmail(){
        return getEmail() != null;
    }

    public boolean hasUuid(){
        return getUuid() != null;
    }

    public String getEmail() {
        return email;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getApiKey() {
        return apiKey;
    }
}
