package com.ixlera.sdk.core.listeners;

/**
 * Asked by the SDK for a new device location.
 */
public interface OnLocationUpdateListener {

    OnLocationUpdateListener NULL = () -> {
    };

    void onLocationUpdateRequired();
}
