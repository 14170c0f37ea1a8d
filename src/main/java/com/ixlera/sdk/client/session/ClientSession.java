package com.ixlera.sdk.client.session;

import com.ixlera.sdk.client.session.storage.PreferenceTokenStorage;
import com.ixlera.sdk.client.session.storage.TokenStorage;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.events.ApiKeyNotifier;
import com.ixlera.sdk.core.common.events.SessionClearNotifier;
import com.ixlera.sdk.core.events.SessionEndNotifier;
import com.ixlera.sdk.core.session.events.SignInNotifier;
import com.ixlera.sdk.core.storage.AbstractSession;
import com.ixlera.sdk.core.types.enums.ClientSessionEndReason;
import com.ixlera.sdk.core.types.model.Token;

import java.util.HashMap;

/**
 * Process-wide session built on one TokenStorage and one SessionStore. The token lives both in
 * memory and in TokenStorage. Uuid, email and push token are always read from SessionStore.
 */
public class ClientSession extends AbstractSession implements SessionManager {
    private static SessionManager instance;
    private final TokenStorage tokenStorage;
    private final SessionStore sessionStore;
    private String apiKey;
    private Token token;

    private ClientSession() {
        // tokenStorage must be assigned before setRefreshToken runs, because that call reads the
        // stored api key and writes the new one.
        this.tokenStorage = PreferenceTokenStorage.getInstance();
        this.token = tokenStorage.getToken();
        // Compares the configured client api key with the one stored by an earlier run, so a
        // changed key is handled on first access.
        this.setRefreshToken(Ixlera.getClientApiKey());
        this.sessionStore = SessionStore.getInstance();
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new ClientSession();
        }
        return instance;
    }

    @Override
    public boolean isUuidSet() {
        return sessionStore.hasUuid();
    }

    @Override
    public void setUuid(String uuid) {
        sessionStore.setUuid(uuid);
    }

    @Override
    public boolean isCustomIdentifierSet() {
        return sessionStore.hasCustomIdentifier();
    }

    @Override
    public void setCustomIdentifier(String customIdentifier) {
        sessionStore.setCustomIdentifier(customIdentifier);
    }

    @Override
    public void initialize(String uuid) {
        sessionStore.initialize(uuid);
    }

    @Override
    public String getTokenValue() {
        return token == null ? null : token.getRawJwt();
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public void clearStoredKeys() {
        sessionStore.removeStoredKeys();
    }

    @Override
    public String getUuid() {
        return sessionStore.getUuid();
    }

    @Override
    public Token getToken() {
        return token;
    }

    @Override
    public String getEmail() {
        return sessionStore.getEmail();
    }

    @Override
    public String resolveIdentifier(String anyApiKey) {
        return sessionStore.resolveApiKey(anyApiKey);
    }

    /**
     * Unlike endSession, this leaves the auth token in place. It stores only the keys chosen by
     * the last resolveIdentifier call, then takes the uuid of the token's client: after a sign-in,
     * the account that the backend answered for.
     */
    @Override
    public void clearSession() {
        sessionStore.removeStoredKeys();
        if (token != null && token.getSubject() != null) {
            setUuid(token.getSubject());
        }
        SessionClearNotifier.getInstance().notifyCleared();
    }

    @Override
    public void setRefreshToken(String apiKey) {
        this.apiKey = apiKey;

        boolean destroySessionOnApiKeyChange = Ixlera.settings.sdk.shouldDestroySessionOnApiKeyChange;
        String storedApiKey = tokenStorage.getApiKey();

        // A null stored key (first run) skips both branches, and so does an unchanged key. The new
        // key is still persisted below, so the next launch compares against it.
        if (storedApiKey != null && !storedApiKey.equals(apiKey)){
            if (destroySessionOnApiKeyChange){ // destroy the session
                clearToken();
            } else {
                ApiKeyNotifier.getInstance().notifyApiKeyChanged(apiKey); // keep the session and only announce the new api key
            }
        }
        tokenStorage.setApiKey(apiKey);
    }

    @Override
    public String getCustomIdentifier() {
        return sessionStore.getCustomIdentifier();
    }

    /**
     * Clears the token, then notifies listeners with the given reason. Stored keys are left as
     * they are.
     */
    @Override
    public void endSession(ClientSessionEndReason clientSessionEndReason) {
        clearToken();
        SessionEndNotifier.getInstance().notifyListeners(clientSessionEndReason);
    }

    @Override
    public void setToken(Token token) {
        // Keeps the in-memory and stored copies in step; the constructor reads the stored token
        // back on the next process start.
        this.token = token;
        tokenStorage.saveToken(token);
    }

    /**
     * A null JWT clears the token; otherwise it is decoded with the sign key it was issued under.
     */
    @Override
    public void setToken(String jwt, String signKey) throws Exception {
        setToken(jwt == null ? null : Token.decodeFromJWT(jwt, signKey));
    }

    /**
     * Keeps the token of a sign-in, decoded with the public key fetched before it, and tells the
     * sign-in listeners.
     */
    @Override
    public void saveAuthResult(String jwt, String signKey) throws Exception {
        setTokenFromJwt(jwt, signKey);
        SignInNotifier.getInstance().notifyListeners(new HashMap<String, Object>());
    }

    /**
     * Drops the token of the previous client before another uuid is used.
     */
    @Override
    public void resetSession() {
        clearToken();
    }

    @Override
    public void storeUuid(String uuid) {
        setUuid(uuid);
    }

    /**
     * Signed in: a client token and the e-mail the client signed in with are kept.
     */
    @Override
    public boolean isSignedIn() {
        return isClientToken() && getEmail() != null;
    }

    @Override
    public boolean isSignInRequired() {
        return !isValidClientToken();
    }

    @Override
    public boolean isRefreshRequired() {
        return isTokenRefreshNeeded();
    }

    @Override
    public boolean isSessionExpired() {
        return isTokenExpired();
    }

}
