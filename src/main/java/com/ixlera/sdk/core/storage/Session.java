package com.ixlera.sdk.core.storage;

import com.ixlera.sdk.core.types.model.Token;

/**
 * In AbstractSession a missing token counts as expired and as needing a refresh, and never as a
 * client token. Clearing the token goes through setToken(null).
 */
public interface Session {

    /**
     * Get token value in JWT format
     *
     * @return JWT token
     */
    String getTokenValue();

    /**
     * Get Ixlera Session Token object which is decoded from JWT token
     *
     * @return Session token object
     */
    Token getToken();

    /**
     * Set session token
     *
     * @param token session token
     */
    void setToken(Token token);

    /**
     * Set session token decoded from JWT
     *
     * @param tokenValue JWT token
     */
    void setTokenFromJwt(String tokenValue, String signKey) throws Exception;

    /**
     * Set refresh token value
     *
     * @param refreshToken refresh token value
     */
    void setRefreshToken(String refreshToken);

    /**
     * Check if saved token is Client Token.
     *
     * @return true if is Client Token
     */
    boolean isClientToken();

    /**
     * Destroy saved Token
     */
    void clearToken();

    /**
     * Check if token is clientRLM and is not expired.
     * @return true if is Client token and is not expired
     */
    boolean isValidClientToken();

    /**
     * Check if saved Token is expired.
     *
     * @return true if is expired
     */
    boolean isTokenExpired();

    /**
     * Check if saved Token refresh is needed.
     *
     * @return true if token refresh is needed
     */
    boolean isTokenRefreshNeeded();
}
