package com.ixlera.sdk.core.session.tracking;

import com.ixlera.sdk.core.internal.events.SessionEventSource;

import java.util.HashMap;

/**
 * Starts and stops session tracking by telling the listeners of {@link SessionEventSource}.
 */
public class SessionController {

    public void start() {
        notifySessionActive(true);
    }

    public void stop() {
        notifySessionActive(false);
    }

    private void notifySessionActive(boolean active) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(SessionEventSource.sessionActiveKey, active);
        SessionEventSource.getInstance().notifyListeners(data);
    }
}
