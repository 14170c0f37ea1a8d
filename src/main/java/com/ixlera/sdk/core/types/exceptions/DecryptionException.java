package com.ixlera.sdk.core.types.exceptions;

/**
 * Thrown when the encrypted content of a push message cannot be decrypted.
 */
public class DecryptionException extends Exception {
}
