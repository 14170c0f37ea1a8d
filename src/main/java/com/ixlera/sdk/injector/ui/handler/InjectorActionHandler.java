package com.ixlera.sdk.injector.ui.handler;

import com.ixlera.sdk.injector.callback.OnInjectorListener;

/**
 * Holds the listener that the host sets for the URL and deep-link actions of injected screens.
 */
public class InjectorActionHandler {

    private static OnInjectorListener onInjectorListener;

    /**
     * @param listener the listener, or null to let the Application or the SDK handle the actions
     */
    public static void setOnInjectorListener(OnInjectorListener listener) {
        onInjectorListener = listener;
    }

    public static OnInjectorListener getOnInjectorListener() {
        return onInjectorListener;
    }
}
