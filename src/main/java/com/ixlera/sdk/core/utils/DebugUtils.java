package com.ixlera.sdk.core.utils;

import android.util.Log;

/**
 * The SDK's log: messages are written in debug mode only, errors always.
 */
public class DebugUtils {
    private static final String TAG = "IxleraSDK";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void log(String message) {
        if (debugMode) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    /**
     * @param source what the message is about, e.g. a tag or the object logging it
     */
    public static void log(Object source, String message) {
        log(source + ": " + message);
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
