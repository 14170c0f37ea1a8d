package com.ixlera.sdk.core.internal.events;

import com.ixlera.sdk.core.events.Notifier;

/**
 * Process-wide source of session tracking events: the data holds {@link #sessionActiveKey}, true
 * when tracking starts and false when it stops.
 */
public class SessionEventSource extends Notifier {
    private static final SessionEventSource instance = new SessionEventSource();

    public static final String sessionActiveKey = "session_active";

    public static SessionEventSource getInstance() {
        return instance;
    }
}
