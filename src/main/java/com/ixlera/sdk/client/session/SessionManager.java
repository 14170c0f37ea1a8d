/*
 * Declares the client session contract that ClientSession fulfils by splitting work between its
 * in-memory token and the persisted client record in SessionStore.
 */
package com.ixlera.sdk.client.session;

import com.ixlera.sdk.core.storage.Session;
import com.ixlera.sdk.core.types.enums.ClientSessionEndReason;

/**
 * Client session operations. In ClientSession, clearStoredKeys stores something only after an
 * earlier resolveIdentifier call.
 */
public interface SessionManager extends Session {
    /**
     * ClientSession returns the hash of a key that differs from the stored one, otherwise the
     * current uuid.
     */
    String resolveIdentifier(String anyIdentifier);

    void endSession(ClientSessionEndReason reason);

    boolean isUuidSet();

    /**
     * ClientSession writes the keys chosen by resolveIdentifier, then overwrites the uuid with the
     * token subject if one exists.
     */
    void clearSession();

    void setUuid(String value);

    boolean isCustomIdentifierSet();

    String getCustomIdentifier();

    void setCustomIdentifier(String value);

    void initialize(String uuid);

    void clearStoredKeys();

    String getUuid();

    String getEmail();

    String getApiKey();

    void setToken(String jwt, String signKey) throws Exception;

    void saveAuthResult(String jwt, String signKey) throws Exception;

    void resetSession();

    void storeUuid(String uuid);

    boolean isSignedIn();

    boolean isSignInRequired();

    boolean isRefreshRequired();

    boolean isSessionExpired();
}
