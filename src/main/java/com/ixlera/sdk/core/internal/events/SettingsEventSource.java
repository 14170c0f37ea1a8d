package com.ixlera.sdk.core.internal.events;

import com.ixlera.sdk.core.events.Notifier;

import java.util.HashMap;

/**
 * Process-wide source of settings events. The SDK announces its general settings once every
 * component is set up.
 */
public class SettingsEventSource extends Notifier {
    private static final SettingsEventSource instance = new SettingsEventSource();

    public static SettingsEventSource getInstance() {
        return instance;
    }

    /**
     * Sends the key "general_settings_enabled" with the given value.
     */
    public void notifyGeneralSettings(boolean enabled) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("general_settings_enabled", enabled);
        notifyListeners(data);
    }
}
