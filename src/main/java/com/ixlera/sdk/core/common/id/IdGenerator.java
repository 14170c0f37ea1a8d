package com.ixlera.sdk.core.common.id;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Identifiers for clients and hashes of keys.
 */
public class IdGenerator {

    /**
     * @return a new random UUID
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * @return a UUID derived from the identifier, the same for the same identifier
     */
    public static String generateUuid(String identifier) {
        return UUID.nameUUIDFromBytes(identifier.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * @return SHA-256 of the value as lower-case hex
     */
    public static String hash(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
