package com.ixlera.sdk.core.common.events;

import com.ixlera.sdk.core.events.Notifier;

import java.util.HashMap;

/**
 * Process-wide notifier that tells listeners the client's stored session keys were cleared.
 */
public class SessionClearNotifier extends Notifier {
    private static final SessionClearNotifier instance = new SessionClearNotifier();

    public static SessionClearNotifier getInstance() {
        return instance;
    }

    public void notifyCleared() {
        notifyListeners(new HashMap<>());
    }
}
