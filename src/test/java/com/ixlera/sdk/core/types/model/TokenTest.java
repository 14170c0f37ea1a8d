/*
 * Checks that Token.decodeFromJWT gives a token whose realm, expiry, raw JWT and sign key survive
 * a Gson round trip, and that a realm other than "client" leaves the realm null. It also checks
 * that decoding throws for a signature made with another key, for a payload swapped in from
 * another token, and for text that is not a JWT.
 */
package com.ixlera.sdk.core.types.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client token: the JWT is trusted only under the served sign key and keeps its claims through storage. */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {

    @Test
    public void decodesASignedJwtAndKeepsItThroughJson() throws Exception {
        TestJwt backend = new TestJwt();
        // Expiry one hour from now, in whole seconds.
        long exp = System.currentTimeMillis() / 1000L + 3600;
        String jwt = backend.sign("client", exp);

        // Serialising and parsing again with Gson shows every asserted field survives as JSON.
        Token token = new Gson().fromJson(new Gson().toJson(Token.decodeFromJWT(jwt, backend.pem)), Token.class);
        assertEquals(Token.TokenRLM.CLIENT, token.getTokenRLM());
        assertEquals(exp, token.getExpirationUnixTime());
        assertEquals(jwt, token.getRawJwt());
        assertEquals(backend.pem, token.getSignKey());
        // An "admin" realm decodes without error but maps to no TokenRLM value.
        assertNull(Token.decodeFromJWT(backend.sign("admin", exp), backend.pem).getTokenRLM());
    }

    @Test
    public void refusesAForeignSignatureAChangedPayloadOrNoJwt() throws Exception {
        TestJwt backend = new TestJwt();
        String jwt = backend.sign("client", 2000000000L);
        String[] parts = jwt.split("\\.");
        // Keeps the original header and signature but takes the payload of a token signed by
        // another key with a later expiry, so the signature no longer matches.
        String changed = parts[0] + "." + new TestJwt().sign("client", 2100000000L).split("\\.")[1] + "." + parts[2];
        // The three cases are a foreign PEM, a changed payload, and plain text; any exception
        // passes.
        for (String[] bad : new String[][]{{jwt, new TestJwt().pem}, {changed, backend.pem}, {"not a token", backend.pem}}) {
            try {
                Token.decodeFromJWT(bad[0], bad[1]);
                fail("decoded " + bad[0]);
            } catch (Exception expected) {
            }
        }
    }
}
