package com.ixlera.sdk.core.types.enums;

/**
 * Kind of application that hosts the SDK, stored by its host type string.
 */
public enum HostApplicationType {
    UNKNOWN("unknown");

    private final String hostType;

    HostApplicationType(String hostType) {
        this.hostType = hostType;
    }

    public String getHostType() {
        return hostType;
    }
}
