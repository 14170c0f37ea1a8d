package com.ixlera.sdk.core.storage;

import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.types.model.Token;

import java.util.Calendar;
import java.util.Date;

/**
 * Abstract Session helper.
 */

public abstract class AbstractSession implements Session {

    @Override
    public void setTokenFromJwt(String token, String signKey) throws Exception {
        // If decoding throws, setToken is never called and the stored token stays unchanged.
        setToken(Token.decodeFromJWT(token, signKey));
    }

    @Override
    public boolean isClientToken() {
        Token token = getToken();
        if (token == null) {
            return false;
        }
        return token.getTokenRLM() == Token.TokenRLM.CLIENT;
    }

    /**
     * Remove token.
     */
    @Override
    public void clearToken() {
        setToken(null);
    }

    @Override
    public boolean isValidClientToken() {
        // A null token counts as expired, so a missing token returns false here either way.
        if (isTokenExpired()) {
            return false;
        }

        Token token = getToken();
        if (token == null) {
            return false;
        }
        return token.getTokenRLM() == Token.TokenRLM.CLIENT;
    }

    /**
     * Check if Token is expired.
     *
     * @return true if is expired
     */
    @Override
    public boolean isTokenExpired() {
        Token token = getToken();

        if (token == null) {
            return true;
        }

        // Compares whole seconds. Now in milliseconds is divided by 1000 and checked against the
        // expiration in Unix seconds. A token is already expired in its expiry second itself,
        // because the test is >=.
        return new Date().getTime() / 1000L >= token.getExpirationUnixTime();
    }

    /**
     * Check if Token refresh is needed.
     *
     * @return true if there is no token or it expires within the minimal refresh interval
     */
    @Override
    public boolean isTokenRefreshNeeded() {
        Token token = getToken();

        if (token == null) {
            return true;
        }

        Date currentDate = Calendar.getInstance().getTime();
        // This holds the seconds left until expiry. For example, expiry 1000 and now 940 give 60.
        // The value is negative once expired, which always asks for a refresh.
        long secondsToExpiry = token.getExpirationUnixTime() -
            currentDate.getTime() / 1000L;
        return secondsToExpiry < Ixlera.settings.sdk.getMinTokenRefreshInterval();
    }
}
