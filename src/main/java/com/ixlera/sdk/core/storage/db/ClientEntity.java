/*
 * Wraps a SessionData and forwards every getter and setter to it. A change made through the entity
 * therefore lands in that same object.
 */
package com.ixlera.sdk.core.storage.db;

import com.ixlera.sdk.client.session.SessionData;

public class ClientEntity {

    private final SessionData client;

    public ClientEntity(long id, SessionData client) {
        this.client = client;
    }

    public SessionData getClient() {
        return client;
    }

    /**
     * Setters change only the wrapped SessionData. Nothing here writes to the Client table.
     */
    public void setCustomIdentifier(String customIdentifier) {
        this.client.setCustomIdentifier(customIdentifier);
    }

    public String getLogin() {
        return client.getLogin();
    }

    public void setUuid(String uuid) {
        this.client.setUuid(uuid);
    }

    public String getUuid() {
        return client.getUuid();
    }

    public void setCustomEmail(String customEmail) {
        this.client.setCustomEmail(customEmail);
    }

    public String getCustomIdentifier() {
        return client.getCustomIdentifier();
    }

    public void setLogin(String login) {
        this.client.setLogin(login);
    }

    public String getCustomEmail() {
        return client.getCustomEmail();
    }

    /**
     * Both login checks are answered entirely by the wrapped SessionData.
     */
    public boolean hasLogin() {
        return client.hasLogin();
    }

    public boolean isLoginConfirmed() {
        return client.isLoginConfirmed();
    }
}
