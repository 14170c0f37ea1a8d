package com.ixlera.sdk.core.app.crash;

import android.util.Log;

import com.ixlera.sdk.core.utils.DebugUtils;

/**
 * SDK's handler of uncaught exceptions: it logs the crash, then hands it to the handler that was
 * the default before it, so the application still ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        DebugUtils.logError("Uncaught exception in " + thread.getName() + ": " + Log.getStackTraceString(throwable));
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
