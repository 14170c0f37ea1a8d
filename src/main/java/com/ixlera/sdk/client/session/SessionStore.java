package com.ixlera.sdk.client.session;

import com.ixlera.sdk.core.common.id.IdGenerator;
import com.ixlera.sdk.core.storage.ClientStore;
import com.ixlera.sdk.core.storage.db.ClientEntity;
import com.ixlera.sdk.core.storage.db.SqliteClientStore;

/**
 * Single persisted client record. Every setter writes through to ClientStore at once.
 */
public final class SessionStore {
    private volatile ClientEntity storage;
    private final ClientStore settings;
    private String plainApiKey;
    private String hashedApiKey;
    private static volatile SessionStore instance = null;

    private SessionStore(ClientStore store) {
        this.settings = store;
        ClientEntity client = store.getClient();
        // With no saved record, a freshly generated identifier is saved, so storage is assigned on
        // both paths.
        if (client == null) {
            initialize(IdGenerator.generateUuid());
        } else {
            storage = client;
        }
    }

    private boolean isStoredKey(String value) {
        return hasApiKey() && this.getApiKey().equals(value);
    }

    /**
     * Synchronized lazy creation; instance is volatile, so other threads see the finished object.
     */
    static synchronized SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore(new SqliteClientStore());
        }
        return instance;
    }

    private void removePlainKey(String value) {
        storage.setCustomEmail(value);
        settings.saveClient(storage.getClient());
    }

    private void removeHashedKey(String key) {
        storage.setUuid(key);
        settings.saveClient(storage.getClient());
    }

    private boolean hasApiKey() {
        return this.getApiKey() != null;
    }

    /**
     * Chooses which keys removeStoredKeys will later store. Example: with stored key "a", the
     * argument "a" keeps neither and returns the uuid. The argument "b" keeps "b" and its hash,
     * and returns the hash, the uuid of "b". With no stored key, only "b" is kept and the uuid is
     * returned.
     */
    String resolveApiKey(String anyApiKey) {
        if (hasApiKey()) {
            if (isStoredKey(anyApiKey)) {
                this.plainApiKey = null;
                this.hashedApiKey = null;
            } else {
                this.plainApiKey = anyApiKey;
                this.hashedApiKey = IdGenerator.hash(anyApiKey);
            }
        } else {
            this.plainApiKey = anyApiKey;
            this.hashedApiKey = null;
        }
        return this.hashedApiKey == null ? this.getUuid() : this.hashedApiKey;
    }

    void setUuid(String value) {
        storage.setUuid(value);
        settings.saveClient(storage.getClient());
    }

    void initialize(String uuid) {
        SessionData data = new SessionData(uuid);
        storage = settings.saveClient(data);
    }

    /**
     * Stores what the last resolveApiKey left: the key as the e-mail, its hash as the uuid. Before
     * any such call both are null and nothing is written.
     */
    void removeStoredKeys() {
        if (plainApiKey != null) {
            removePlainKey(plainApiKey);
        }
        if (hashedApiKey != null) {
            removeHashedKey(hashedApiKey);
        }
    }

    String getUuid() {
        return storage.getUuid();
    }

    void setCustomIdentifier(String value) {
        storage.setCustomIdentifier(value);
        settings.saveClient(storage.getClient());
    }

    String getCustomIdentifier() {
        return storage.getCustomIdentifier();
    }

    boolean hasUuid() {
        return storage.getUuid() != null;
    }

    boolean hasCustomIdentifier() {
        return storage.getCustomIdentifier() != null;
    }

    String getEmail() {
        return storage.getCustomEmail();
    }

    String getApiKey() {
        return storage.getCustomEmail();
    }

}
