/*
 * Creates a new 2048-bit RSA key pair for each instance and keeps its public key as PEM text.
 * Tests can then sign tokens with sign and hand the matching PEM to Token.decodeFromJWT. A second
 * instance gives a key that does not match.
 */
package com.ixlera.sdk.core.types.model;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

/** Test helper: an RSA key pair with its PEM, signing RS256 JWTs as the SDK backend does. */
public class TestJwt {
    public final KeyPair keys;
    public final String pem;

    public TestJwt() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        // The X.509-encoded public key is Base64 in 64-character lines separated by newlines,
        // between the PEM header and footer.
        pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(keys.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----\n";
    }

    public String sign(String realm, long exp) throws Exception {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        // The issued-at time is one hour before expiry; exp 2000000000 gives iat 1999996400. The
        // realm is inserted into the JSON without escaping.
        String claims = "{\"sub\":\"c-1\",\"rlm\":\"" + realm + "\",\"iat\":" + (exp - 3600) + ",\"exp\":" + exp + ",\"apiKey\":\"k\"}";
        String signed = base64.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        // The signature covers the ASCII of header and payload joined by a dot, as RS256 requires,
        // and is appended in unpadded base64url.
        signature.update(signed.getBytes(StandardCharsets.US_ASCII));
        return signed + "." + base64.encodeToString(signature.sign());
    }
}
