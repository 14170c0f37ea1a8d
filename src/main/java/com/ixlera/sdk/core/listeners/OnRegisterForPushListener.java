package com.ixlera.sdk.core.listeners;

/**
 * Asked by the SDK to register the device for push notifications again.
 */
public interface OnRegisterForPushListener {

    OnRegisterForPushListener NULL = () -> {
    };

    void onRegisterForPushRequired();
}
