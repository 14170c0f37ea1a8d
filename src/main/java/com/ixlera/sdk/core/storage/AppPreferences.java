/*
 * Stores the host application type and the app and SDK version data under separate keys in the
 * preferences file from BasePreferences, through one lazily created instance. Ixlera.initialize
 * writes the host type at startup. Each setter writes with apply, so getters see the new value at
 * once while the disk write happens in the background.
 */
package com.ixlera.sdk.core.storage;

import com.ixlera.sdk.core.storage.prefs.BasePreferences;
import com.ixlera.sdk.core.types.enums.HostApplicationType;

/**
 * Wrapper for SharedPreferences class storing application and SDK version data in
 * {@link android.content.SharedPreferences}
 */
public class AppPreferences extends BasePreferences {

    /**
     * Shares the "IxleraSDKPrefs" file with the other BasePreferences subclasses, so keys must
     * stay distinct across all of them.
     */
    private static AppPreferences instance;

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        // The first call must come after Ixlera.Builder.with, because the BasePreferences
        // constructor reads the application context.
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public void setAppCode(int appCode) {
        preferences.edit()
            .putInt("version_app_code", appCode)
            .apply();
    }

    public void setHostApplicationType(String hostApplicationType) {
        preferences.edit()
            .putString("host_application_type", hostApplicationType)
            .apply();
    }

    public void setLastSdkVersion(String sdkVersion) {
        preferences.edit()
            .putString("version_last_sdk", sdkVersion)
            .apply();
    }

    public void setCurrentSdkVersion(String sdkVersion) {
        preferences.edit()
            .putString("version_current_sdk", sdkVersion)
            .apply();
    }

    public String getHostApplicationType() {
        // Falls back to the UNKNOWN type's string, the same value the Builder uses when no type is
        // given.
        return preferences.getString("host_application_type", HostApplicationType.UNKNOWN.getHostType());
    }

    public String getLastSdkVersion() {
        return preferences.getString("version_last_sdk", "unknown");
    }

    public String getCurrentSdkVersion() {
        return preferences.getString("version_current_sdk", "unknown");
    }

    public int getAppCode() {
        // A result of -1 means no app code has been stored yet.
        return preferences.getInt("version_app_code", -1);
    }

}
