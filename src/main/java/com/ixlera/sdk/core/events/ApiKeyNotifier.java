package com.ixlera.sdk.core.events;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide notifier that tells registered listeners about a new API key.
 */
public class ApiKeyNotifier implements EventSource {
    private static volatile ApiKeyNotifier instance;
    private static List<EventListener> listeners;

    public static String newApiKeyKey = "NEW_API_KEY";

    /**
     * Returns an instance of {@link ApiKeyNotifier}
     */
    public static ApiKeyNotifier getInstance() {
        if (instance == null) {
            synchronized (ApiKeyNotifier.class) {
                if (instance == null) {
                    // The list is made before the instance is published, so whoever sees the
                    // instance adds to this list, and it is never replaced.
                    listeners = new ArrayList<>();
                    instance = new ApiKeyNotifier();
                }
            }
        };
        return instance;
    }

    /**
     * {@link ApiKeyNotifier} constructor
     */
    private ApiKeyNotifier() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * Adds {@link EventListener} as a listener
     * @param listener {@link EventListener} to be notified about Ixlera Api Key changes
     */
    public void addListener(EventListener listener) {
        // A listener already present (by equals) is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Notify about Ixlera Api Key changes
     * @param apiKey new {@link String} Ixlera Api Key
     */
    public void notifyApiKeyChanged(String apiKey) {
        // A Handler built without a Looper binds to the calling thread's Looper, so this must be
        // called from a thread that has one.
        Handler handler = new Handler();
        // Listeners are told about 1000 ms later on that thread, not during this call. The list is
        // read then, so listeners added in the meantime are included.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (EventListener eventListener : listeners) {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put(newApiKeyKey, apiKey);
                    eventListener.onEvent(getInstance(), data);
                }
            }
        }, 1000);

    }
}
