package com.ixlera.sdk.core.session.events;

import com.ixlera.sdk.core.events.Notifier;

/**
 * Process-wide notifier that tells listeners the device must register for push again.
 */
public class PushRegistrationNotifier extends Notifier {
    private static final PushRegistrationNotifier instance = new PushRegistrationNotifier();

    public static PushRegistrationNotifier getInstance() {
        return instance;
    }
}
