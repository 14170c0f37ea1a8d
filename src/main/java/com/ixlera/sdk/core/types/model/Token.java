package com.ixlera.sdk.core.types.model;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Session token decoded from the backend's JWT. It is kept as JSON (through Gson), so it holds
 * plain fields only.
 */
public class Token {

    /**
     * Realm of the token, from the JWT claim "rlm".
     */
    public enum TokenRLM {
        CLIENT("client");

        private final String claim;

        TokenRLM(String claim) {
            this.claim = claim;
        }
    }

    private String rawJwt;
    private String signKey;
    private TokenRLM tokenRLM;
    private long expirationUnixTime;
    private String subject;

    private Token() {
    }

    /**
     * Checks the JWT's RS256 signature with the sign key, the RSA public key in PEM that the
     * backend serves, and reads realm, expiry and subject from the claims. An unknown realm gives a
     * null realm.
     *
     * @param jwt token as the backend issued it
     * @param signKey PEM text of the backend's public key
     * @throws Exception if the token cannot be parsed or its signature does not match the key
     */
    public static Token decodeFromJWT(String jwt, String signKey) throws Exception {
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException("A JWT has three parts");
        }
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        String pem = signKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PublicKey key = KeyFactory.getInstance("RSA")
            .generatePublic(new X509EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!signature.verify(Base64.decode(parts[2], flags))) {
            throw new SignatureException("The JWT is not signed with the sign key");
        }

        JsonObject claims = new JsonParser()
            .parse(new String(Base64.decode(parts[1], flags), StandardCharsets.UTF_8))
            .getAsJsonObject();
        Token token = new Token();
        token.rawJwt = jwt;
        token.signKey = signKey;
        token.expirationUnixTime = claims.get("exp").getAsLong();
        token.subject = claims.has("sub") ? claims.get("sub").getAsString() : null;
        String realm = claims.get("rlm").getAsString();
        for (TokenRLM value : TokenRLM.values()) {
            if (value.claim.equals(realm)) {
                token.tokenRLM = value;
            }
        }
        return token;
    }

    public TokenRLM getTokenRLM() {
        return tokenRLM;
    }

    /**
     * @return expiry in Unix seconds (the claim "exp")
     */
    public long getExpirationUnixTime() {
        return expirationUnixTime;
    }

    /**
     * @return uuid of the client the token was issued to (the claim "sub"), or null without one
     */
    public String getSubject() {
        return subject;
    }

    public String getRawJwt() {
        return rawJwt;
    }

    public String getSignKey() {
        return signKey;
    }
}
