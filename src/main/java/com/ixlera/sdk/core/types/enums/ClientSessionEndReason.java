package com.ixlera.sdk.core.types.enums;

/**
 * Why a client session ended; passed to session end listeners.
 */
public enum ClientSessionEndReason {
    SESSION_DESTROYED,
    USER_ACCOUNT_DELETED,
    SYSTEM_SIGN_OUT,
    SESSION_EXPIRATION,
    CLIENT_REJECTED,
    SECURITY_EXCEPTION
}
