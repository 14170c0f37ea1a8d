package com.ixlera.sdk.injector;

/**
 * Keys of a push's data payload, and the values the SDK compares them with.
 */
enum IxleraPushKeys {
    ISSUER("issuer"),
    IXLERA_ISSUER("Ixlera"),
    CONTENT_TYPE("content-type"),
    MESSAGE_TYPE("message-type"),
    CONTENT("content"),
    CONTENT_ENCRYPTION("content-encryption"),
    CONTENT_ENCRYPTION_ENCRYPTED("encrypted"),
    CONTENT_ENCRYPTION_DECRYPTED("decrypted");

    private final String key;

    IxleraPushKeys(String key) {
        this.key = key;
    }

    String getKey() {
        return key;
    }
}
