package com.ixlera.sdk.core.types.model;

/**
 * Client's sex as the account information gives it.
 */
public enum Sex {
    MALE,
    FEMALE;

    /**
     * Matches the name case-insensitively, e.g. "male" gives MALE. Null or any other value gives
     * null.
     */
    public static Sex getSex(String sex) {
        for (Sex value : values()) {
            if (value.name().equalsIgnoreCase(sex)) {
                return value;
            }
        }
        return null;
    }
}
