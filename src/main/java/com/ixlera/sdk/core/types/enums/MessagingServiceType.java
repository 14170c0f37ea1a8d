package com.ixlera.sdk.core.types.enums;

/**
 * Push messaging service the host application receives its messages from.
 */
public enum MessagingServiceType {
    FIREBASE
}
