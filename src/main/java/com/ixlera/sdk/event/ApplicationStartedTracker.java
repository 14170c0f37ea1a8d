/*
 * Sends an "AppStarted" event, built from app, device, network and root-check details, when the
 * settings source reports general settings enabled before any session notification has arrived.
 * The constructor subscribes the instance to both the session and the settings event sources.
 * onEvent routes their notifications: a session notification sets the started flag, and a settings
 * notification carrying general_settings_enabled may trigger a send. buildAppStartedEvent is
 * public, so other code can build the same payload with its own origin value without sending it.
 */
package com.ixlera.sdk.event;

import android.graphics.Point;

import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.events.EventListener;
import com.ixlera.sdk.core.events.EventSource;
import com.ixlera.sdk.core.internal.events.SessionEventSource;
import com.ixlera.sdk.core.internal.events.SettingsEventSource;
import com.ixlera.sdk.core.internal.security.RootChecker;
import com.ixlera.sdk.core.utils.DeviceUtils;
import com.ixlera.sdk.core.utils.NetworkUtils;
import com.ixlera.sdk.core.utils.SdkVersionUtils;
import com.ixlera.sdk.event.model.interaction.AppStartedEvent;

import java.util.HashMap;

/**
 * Application started event auto tracker
 */
public class ApplicationStartedTracker implements EventListener {

    /**
     * Set only from onEvent when the source is a SessionEventSource; while it is false, every
     * settings notification with the flag true sends an event.
     */
    private boolean started = false;

    public ApplicationStartedTracker() {
        // Registering here means notifications can reach onEvent as soon as the constructor
        // returns, before any other method is called on the instance.
        registerObservers();
    }

    private void sendAppStarted() {
        // Automatic sends always use the origin APP_STARTED and pass the finished event to
        // Tracker.send.
        Tracker.send(buildAppStartedEvent("APP_STARTED"));
    }

    /**
     * Build app started event
     */
    public AppStartedEvent buildAppStartedEvent(final String origin) {
        // The resolution is written as width x height, e.g. a Point(1080, 2340) becomes
        // "1080x2340".
        Point deviceSize = DeviceUtils.getDisplaySize();

        AppStartedEvent event = new AppStartedEvent("AppStarted", new TrackerParams.Builder()
                .add("currentSDKVersion", "3.8.8")
                .add("lastSDKVersion", SdkVersionUtils.versionInfo.lastSdkVersion)
                .add("sdkVersionCode", "117")
                .add("applicationName", DeviceUtils.getApplicationName(Ixlera.getApplicationContext()))
                .add("version", DeviceUtils.getAppVersion())
                .add("appVersionCode", DeviceUtils.getAppVersionCode())
                .add("deviceId", DeviceUtils.getDeviceId())
                .add("deviceModel", DeviceUtils.deviceInfo.model)
                .add("deviceManufacturer", DeviceUtils.deviceInfo.manufacturer)
                .add("deviceResolution", deviceSize.x + "x" + deviceSize.y)
                .add("deviceType", DeviceUtils.deviceInfo.deviceType)
                .add("os", DeviceUtils.deviceInfo.os)
                .add("osVersion", DeviceUtils.deviceInfo.osVersion)
                .add("osLanguage", DeviceUtils.deviceInfo.osLanguage)
                .add("systemPushConsent", DeviceUtils.deviceInfo.systemPushConsent)
                .add("backgroundRestricted", DeviceUtils.isBackgroundRestricted())
                .add("networkType", NetworkUtils.networkInfo.networkType)
                .add("deviceRooted", RootChecker.isDeviceRooted())
                .add("origin", origin)
                .build());

        //Set carrier info if available
        if (NetworkUtils.networkInfo.networkCountry != null) event.params.put("networkCountry", NetworkUtils.networkInfo.networkCountry);
        // Unlike the builder fields above, which are always added, each carrier key here is
        // omitted entirely when its value is null rather than sent as null.
        if (NetworkUtils.networkInfo.cellType != null) event.params.put("cellType", NetworkUtils.networkInfo.cellType);
        if (NetworkUtils.networkInfo.cellCarrier != null) event.params.put("cellCarrier", NetworkUtils.networkInfo.cellCarrier);
        if (NetworkUtils.networkInfo.cellCountry != null) event.params.put("cellCountry", NetworkUtils.networkInfo.cellCountry);
        if (NetworkUtils.networkInfo.cellRoaming != null) event.params.put("cellRoaming", NetworkUtils.networkInfo.cellRoaming);

        return event;
    }

    @Override
    public void onEvent(EventSource source, HashMap<String, Object> arguments) {
        // Exact class comparison, so a subclass instance of either source does not match.
        if (source.getClass() == SessionEventSource.class) {
            started = true;
        }
        if (source.getClass() == SettingsEventSource.class) {
            // Settings notifications without this key are ignored; the value is cast to Boolean
            // before being checked.
            if (arguments.containsKey("general_settings_enabled")) {
                handleGeneralSettings((Boolean) arguments.get("general_settings_enabled"));
            }
        }
    }

    private void handleGeneralSettings(Boolean enabled) {
        // A send needs both conditions, e.g. a settings notification with true that arrives after
        // a session notification sends nothing.
        if (!started && enabled) {
            sendAppStarted();
        }
    }

    private void registerObservers() {
        SessionEventSource.getInstance().addListener(this);
        SettingsEventSource.getInstance().addListener(this);
    }

}
