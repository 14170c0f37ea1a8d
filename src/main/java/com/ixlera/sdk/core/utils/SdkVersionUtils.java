package com.ixlera.sdk.core.utils;

import com.ixlera.sdk.core.storage.AppPreferences;

/**
 * SDK versions of this and the previous run, kept in {@link AppPreferences}.
 */
public class SdkVersionUtils {

    private static final String SDK_VERSION = "3.8.8";

    /**
     * Read once, when the class is first used. A new SDK version moves the stored current version
     * to the last one.
     */
    public static final VersionInfo versionInfo = new VersionInfo();

    public static class VersionInfo {
        /**
         * SDK version that ran before this one, or "unknown" on the first run.
         */
        public final String lastSdkVersion;

        private VersionInfo() {
            AppPreferences preferences = AppPreferences.getInstance();
            String storedVersion = preferences.getCurrentSdkVersion();
            if (!SDK_VERSION.equals(storedVersion)) {
                preferences.setLastSdkVersion(storedVersion);
                preferences.setCurrentSdkVersion(SDK_VERSION);
            }
            lastSdkVersion = preferences.getLastSdkVersion();
        }
    }
}
