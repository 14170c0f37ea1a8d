package com.ixlera.sdk.client.session;

/**
 * Holder for the values written to a new client record. Only uuid is set at construction; the
 * other fields stay null until their setters run. The column accessors (CustomIdentifier,
 * CustomEmail, Login) name the database columns that keep pushToken, email and apiKey.
 */
public final class SessionData {

    private String uuid;
    private String pushToken;
    private String apiKey;
    private String email;

    public SessionData(String uuid){
        this.uuid = uuid;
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

    public void setCustomIdentifier(String customIdentifier) {
        setPushToken(customIdentifier);
    }

    public String getCustomIdentifier() {
        return getPushToken();
    }

    public void setCustomEmail(String customEmail) {
        setEmail(customEmail);
    }

    public String getCustomEmail() {
        return getEmail();
    }

    public void setLogin(String login) {
        setApiKey(login);
    }

    public String getLogin() {
        return getApiKey();
    }

    public boolean hasLogin() {
        return getLogin() != null;
    }

    /**
     * The login is confirmed once the e-mail it signed in with is kept beside it.
     */
    public boolean isLoginConfirmed() {
        return hasLogin() && hasEmail();
    }
}
