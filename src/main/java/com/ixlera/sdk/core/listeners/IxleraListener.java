package com.ixlera.sdk.core.listeners;

/**
 * Told when the SDK has finished its initialization.
 */
public interface IxleraListener {

    IxleraListener NULL = () -> {
    };

    void onInitializationCompleted();
}
