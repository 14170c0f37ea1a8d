/*
 * Lazily created singleton that fetches campaign data through the CampaignApi Retrofit interface
 * held by its SettingsService base. Each method first subscribes to the settings session and
 * issues the API request with the client uuid only after a session is emitted. The session value
 * itself is never passed to the API; it only orders the call after the session, with one request
 * per emitted session.
 */
package com.ixlera.sdk.injector.repository;

import com.ixlera.sdk.client.Client;
import com.ixlera.sdk.core.api.DefaultApiConfig;
import com.ixlera.sdk.core.storage.Session;
import com.ixlera.sdk.core.net.service.SettingsService;
import com.ixlera.sdk.core.utils.DeviceUtils;
import com.ixlera.sdk.injector.api.CampaignApi;
import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;
import com.ixlera.sdk.injector.net.model.push.banner.IxleraBannerResponse;
import com.ixlera.sdk.injector.net.model.push.notification.IxleraPushResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

public class CampaignRepositoryImpl extends SettingsService<CampaignApi> implements CampaignRepository {

    private static CampaignRepository instance;

    private CampaignRepositoryImpl() {
        super(DefaultApiConfig.getInstance(), CampaignApi.class);
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static CampaignRepository getInstance() {
        if (instance == null) {
            instance = new CampaignRepositoryImpl();
        }
        return instance;
    }

    @Override
    public Observable<List<IxleraPushResponse>> getPushes() {
        // flatMap turns each session emission into a fresh getPushes request and merges the
        // resulting lists into the returned stream.
        return settings.getSession()
            .flatMap(new Function<Session, ObservableSource<? extends List<IxleraPushResponse>>>() {
                @Override
                public ObservableSource<? extends List<IxleraPushResponse>> apply(Session session) throws Exception {
                    return api.getPushes(Client.getUuid());
                }
            });
    }

    @Override
    public Observable<WalkthroughResponse> getWalkthrough() {
        return settings.getSession()
            .flatMap(new Function<Session, ObservableSource<? extends WalkthroughResponse>>() {
                @Override
                public ObservableSource<? extends WalkthroughResponse> apply(Session session) throws Exception {
                    // Unlike pushes and banners, the walkthrough request also sends the app
                    // version as the app-version query parameter.
                    return api.getWalkthrough(Client.getUuid(), DeviceUtils.getAppVersion());
                }
            });
    }

    @Override
    public Observable<List<IxleraBannerResponse>> getBanners() {
        return settings.getSession()
            .flatMap(new Function<Session, ObservableSource<? extends List<IxleraBannerResponse>>>() {
                @Override
                public ObservableSource<? extends List<IxleraBannerResponse>> apply(Session session) throws Exception {
                    return api.getBanners(Client.getUuid());
                }
            });
    }
}
