package com.ixlera.sdk.core.types.enums;

/**
 * How much auto tracking records: SIMPLE tracks visited screens only, FINE also their views.
 */
public enum TrackMode {
    SIMPLE,
    FINE
}
