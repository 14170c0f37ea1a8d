package com.ixlera.sdk.core.session.events;

import com.ixlera.sdk.core.events.Notifier;

/**
 * Process-wide notifier that tells listeners a client signed in.
 */
public class SignInNotifier extends Notifier {
    private static final SignInNotifier instance = new SignInNotifier();

    public static SignInNotifier getInstance() {
        return instance;
    }
}
