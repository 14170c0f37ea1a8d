package com.ixlera.sdk.core.net.service;

import com.ixlera.sdk.client.account.AccountManager;
import com.ixlera.sdk.core.api.ApiConfig;

/**
 * BaseService that also holds the shared AccountManager instance as settings, which is also the
 * sessionProvider whose getSession gates a request.
 */
public class SettingsService<T> extends BaseService<T>{

    protected final AccountManager settings = AccountManager.getInstance();

    protected final AccountManager sessionProvider = settings;

    protected SettingsService(ApiConfig apiConfig, Class<T> apiClass) {
        super(apiConfig, apiClass);
    }
}
