/*
 * Supplies the SDK's HTTP settings from one lazily created shared instance. It holds a Gson built
 * once in the constructor with a date adapter and the pattern from getDateFormat, the base url set
 * on the Ixlera Builder if any, and fixed timeouts, cache TTL and API version.
 */
package com.ixlera.sdk.core.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.utils.DateAdapter;

import java.util.Date;

/**
 * Default api configuration class.
 */

public class DefaultApiConfig implements ApiConfig, Cloneable {

    private final Gson gson;

    private static ApiConfig instance;

    protected DefaultApiConfig() {
        // getDateFormat is called from the constructor, so a subclass that overrides it changes
        // this Gson's date pattern.
        gson = new GsonBuilder()
            .setDateFormat(getDateFormat())
            .registerTypeAdapter(Date.class, new DateAdapter())
            .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
            .setPrettyPrinting()
            .create();
    }

    public static ApiConfig getInstance() {
        // Every caller shares the instance made on the first call, including BasePreferences,
        // which takes its Gson.
        if (instance == null) {
            instance = new DefaultApiConfig();
        }

        return instance;
    }

    public String getBaseUrl() {
        String baseUrl = Ixlera.getBaseUrl();
        // Ixlera.getBaseUrl is null unless Builder.baseUrl was called, so the fixed default
        // applies only then.
        return baseUrl == null ? "https://api.snrapi.com/" : baseUrl;
    }

    public Gson getGson() {
        return gson;
    }

    public int getConnectTimeout() {
        return 60;
    }

    public int getReadTimeout() {
        return 60;
    }

    public long getCacheTtl() {
        return 60;
    }

    public String getApiVersion() {
        return "4.4";
    }

    public String getDateFormat() {
        return "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    }
}
