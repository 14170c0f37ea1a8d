package com.ixlera.sdk.core.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.api.DefaultApiConfig;

/**
 * Base class for Shared Preferences.
 */

public abstract class BasePreferences {

    protected final SharedPreferences preferences;

    protected final Gson gson;

    /**
     * Needs Ixlera.Builder.with to have run, since it reads the application context. Every
     * subclass uses the same preferences file and the shared Gson.
     */
    protected BasePreferences() {
        preferences = Ixlera.getApplicationContext()
            .getSharedPreferences("IxleraSDKPrefs", Context.MODE_PRIVATE);
        gson = DefaultApiConfig.getInstance().getGson();
    }
}
