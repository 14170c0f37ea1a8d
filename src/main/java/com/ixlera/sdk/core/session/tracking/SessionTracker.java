package com.ixlera.sdk.core.session.tracking;

/**
 * Session tracking of the client set up with the SDK.
 */
public class SessionTracker {

    /**
     * The client the SDK starts with, signed in or anonymous, opens the first tracked session.
     */
    public void initialize() {
        new SessionController().start();
    }
}
