package com.ixlera.sdk.core.api;

import com.google.gson.Gson;

/**
 * Class to carry RESTfull API configuration.
 */

public interface ApiConfig {

    /**
     * Get API base url
     * @return String representation of base url.
     */
    String getBaseUrl();

    /**
     * Get Gson object which req/res serializes and deserializes objects.
     * @return a instance of {@code Gson}.
     */
    Gson getGson();

    /**
     * Returns connection timeout used by http client.
     * @return Connection timeout.
     */
    int getConnectTimeout();

    /**
     * Returns read timeout used by http client.
     * @return Read timeout.
     */
    int getReadTimeout();

    /**
     * Returns cache time to live.
     * @return cache ttl.
     */
    long getCacheTtl();

    /**
     * Returns Api version.
     * @return api version.
     */
    String getApiVersion();
}
