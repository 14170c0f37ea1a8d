package com.ixlera.sdk.core.internal.events;

import com.ixlera.sdk.core.common.events.SessionClearNotifier;
import com.ixlera.sdk.core.events.EventListener;
import com.ixlera.sdk.core.events.EventSource;
import com.ixlera.sdk.core.events.Notifier;
import com.ixlera.sdk.core.events.SessionEndNotifier;
import com.ixlera.sdk.core.session.events.SignInNotifier;

import java.util.HashMap;

/**
 * Process-wide dispatcher of the SDK's internal events: it passes on, as their source, every event
 * that changes the client (session end, session keys cleared, sign-in), so data cached for the
 * previous client can be dropped.
 */
public class EventDispatcher extends Notifier implements EventListener {
    private static volatile EventDispatcher instance;

    private EventDispatcher() {
        SessionEndNotifier.getInstance().addListener(this);
        SessionClearNotifier.getInstance().addListener(this);
        SignInNotifier.getInstance().addListener(this);
    }

    public static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }
        return instance;
    }

    public void register(EventListener listener) {
        addListener(listener);
    }

    @Override
    public void onEvent(EventSource eventSource, HashMap<String, Object> data) {
        notifyListeners(data);
    }
}
