/*
 * Reports facts about the device and the host application through static helpers that read from
 * Ixlera's application context, so that context must exist before any helper runs or deviceInfo is
 * first touched. DeviceInfo takes one snapshot of the hardware, the OS and the notification
 * consent. getDeviceId creates and persists an installation UUID on its first call. The two
 * version getters share getPackageInfo.
 */
package com.ixlera.sdk.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationManagerCompat;

import com.ixlera.sdk.core.Ixlera;

import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the device and the host application.
 */
public class DeviceUtils {

    /**
     * Read once, when the class is first used.
     */
    public static final DeviceInfo deviceInfo = new DeviceInfo();

    public static class DeviceInfo {
        public final String model = Build.MODEL;
        public final String manufacturer = Build.MANUFACTURER;
        public final String deviceType;
        public final String os = "Android";
        public final String osVersion = Build.VERSION.RELEASE;
        public final String osLanguage = Locale.getDefault().getLanguage();
        public final boolean systemPushConsent;

        private DeviceInfo() {
            Context context = Ixlera.getApplicationContext();
            // 600dp of smallest width is Android's usual tablet threshold. Smallest width ignores
            // orientation, so a phone 411dp wide gives "phone" either way it is held.
            deviceType = context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
            // Read once, so a later change to the notification settings does not show in this
            // field.
            systemPushConsent = NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /**
     * @return the SDK's id of this installation: made once and kept in the SDK's preferences
     */
    public static synchronized String getDeviceId() {
        SharedPreferences preferences = Ixlera.getApplicationContext()
            .getSharedPreferences("IxleraSDKPrefs", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", null);
        // The method is synchronized, so the check and the creation happen as one step within the
        // process, and two threads cannot each store a different UUID. apply() writes to disk
        // asynchronously, but the preferences in memory already hold the value for the next read.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    public static Point getDisplaySize() {
        DisplayMetrics metrics = Ixlera.getApplicationContext().getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * @return the host application's version name
     */
    public static String getAppVersion() {
        return getPackageInfo().versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode() {
        return getPackageInfo().versionCode;
    }

    /**
     * @return whether the user restricted the application's background work (Android 9 and up)
     */
    public static boolean isBackgroundRestricted() {
        // ActivityManager.isBackgroundRestricted exists only from API 28, so older devices report
        // no restriction.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        ActivityManager manager = (ActivityManager) Ixlera.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        return manager.isBackgroundRestricted();
    }

    private static PackageInfo getPackageInfo() {
        Context context = Ixlera.getApplicationContext();
        try {
            // Flag 0 asks for no extra package data, since versionName and versionCode come with
            // the basic info.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The application's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
