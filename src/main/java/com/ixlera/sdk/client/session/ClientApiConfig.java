/*
 * Provides one shared API config whose base url stays fixed at the value the parent reported when
 * the instance was built.
 */
package com.ixlera.sdk.client.session;

import com.ixlera.sdk.core.api.DefaultApiConfig;

public class ClientApiConfig extends DefaultApiConfig implements SessionContract {
    private static ClientApiConfig instance;

    private String baseUrl;

    private ClientApiConfig() {
        // Captures the default base url once, before this class overrides it
        baseUrl = super.getBaseUrl();
    }

    public static SessionContract getInstance() {
        if (instance == null) {
            instance = new ClientApiConfig();
        }
        return instance;
    }

    @Override
    public String getBaseUrl() {
        // Returns the captured field, so the parent's getBaseUrl is not called again.
        return baseUrl;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
