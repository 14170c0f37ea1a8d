/*
 * Keeps three push flags in the shared SDK preferences file through one lazily created instance:
 * whether push encryption is enabled, whether that setting has changed, and whether the device
 * should register for push.
 */
package com.ixlera.sdk.core.storage;

import com.ixlera.sdk.core.storage.prefs.BasePreferences;

public class PushPreferences extends BasePreferences {

    private static PushPreferences instance;

    /**
     * Created on first call. The BasePreferences constructor needs the application context, so the
     * Ixlera Builder must have been created first.
     */
    public static PushPreferences getInstance() {
        if (instance == null) {
            instance = new PushPreferences();
        }
        return instance;
    }

    public void setPushEncryptionChanged(boolean changed) {
        preferences.edit()
            .putBoolean("push_encryption_flag_change", changed)
            .apply();
    }

    public void setPushEncryptionEnabled(boolean encryptionEnabled) {
        preferences.edit()
            .putBoolean("push_encryption_flag", encryptionEnabled)
            .apply();
    }

    /**
     * The value is written with apply, so shouldRegisterForPush returns the new value at once.
     */
    public void setShouldRegisterForPush(boolean should) {
        preferences.edit()
            .putBoolean("should_register_for_push", should)
            .apply();
    }

    public boolean isPushEncryptionChanged() {
        // Each getter returns false when its key has never been written.
        return preferences.getBoolean("push_encryption_flag_change", false);
    }

    public boolean isPushEncryptionEnabled() {
        return preferences.getBoolean("push_encryption_flag", false);
    }

    public boolean shouldRegisterForPush() {
        return preferences.getBoolean("should_register_for_push", false);
    }
}
