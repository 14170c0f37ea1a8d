package com.ixlera.sdk.core.settings;

import com.ixlera.sdk.core.types.enums.TrackMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SDK settings, in groups. The host may change the public values before building the SDK; some
 * are read only once, at build.
 */
public class Settings {
    private static Settings instance;

    public final SdkSettings sdk = new SdkSettings();
    public final TrackerSettings tracker = new TrackerSettings();
    public final NotificationSettings notifications = new NotificationSettings();
    public final InjectorSettings injector = new InjectorSettings();

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public static class SdkSettings {
        /**
         * Whether the SDK acts on its own pushes and commands.
         */
        public boolean enabled = true;
        /**
         * On a new API key: true clears the stored token, false keeps the session and refreshes
         * it for the new key.
         */
        public boolean shouldDestroySessionOnApiKeyChange = false;
        /**
         * A token expiring within this many seconds is refreshed.
         */
        public long minTokenRefreshInterval = 60;
        /**
         * Certificate pins ("sha256/...") for a base URL other than the built-in hosts; none by
         * default, so such a host is not pinned.
         */
        public List<String> sslPinningPin = new ArrayList<>();

        public boolean isSDKEnabled() {
            return enabled;
        }

        public long getMinTokenRefreshInterval() {
            return minTokenRefreshInterval;
        }

        public List<String> getSSLPinningPin() {
            return sslPinningPin;
        }
    }

    public static class TrackerSettings {
        /**
         * Milliseconds without a new event after which queued events are sent.
         */
        public long autoFlushTimeout = 5000;
        public final AutoTrackingSettings autoTracking = new AutoTrackingSettings();
    }

    public static class AutoTrackingSettings {
        /**
         * Off unless the host enables it before building the SDK.
         */
        public boolean enabled = false;
        public TrackMode trackMode = TrackMode.SIMPLE;
        /**
         * Screens whose visits are not sent.
         */
        public Set<Class<?>> excludedClasses = new HashSet<>();

        public TrackMode getTrackMode() {
            return trackMode;
        }
    }

    public static class NotificationSettings {
        /**
         * Whether the SDK shows its simple pushes and runs its silent commands.
         */
        public boolean enabled = true;
    }

    public static class InjectorSettings {
        /**
         * Whether the walkthrough is loaded and shown as soon as the SDK starts.
         */
        public boolean automatic = false;
    }
}
