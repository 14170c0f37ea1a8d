package com.ixlera.sdk.core.net.service;

import com.ixlera.sdk.client.account.AccountManager;
import com.ixlera.sdk.core.api.ApiConfig;

/**
 * BaseService that also holds the shared AccountManager instance as settings.
 */
public class SettingsService<T> extends BaseService<T>{

    protected final AccountManager settings = AccountManager.getInstance();

    protected SettingsService(ApiConfig apiConfig, Class<T> apiClass) {
        super(apiConfig, apiClass);
    }
}
