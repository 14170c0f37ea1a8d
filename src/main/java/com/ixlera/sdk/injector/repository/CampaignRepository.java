/*
 * Declares the three campaign fetches (pushes, walkthrough and banners), each returned as an
 * Observable; callers pass no identifiers because the implementation supplies them.
 */
package com.ixlera.sdk.injector.repository;

import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;
import com.ixlera.sdk.injector.net.model.push.banner.IxleraBannerResponse;
import com.ixlera.sdk.injector.net.model.push.notification.IxleraPushResponse;

import io.reactivex.Observable;

import java.util.List;

public interface CampaignRepository {
    Observable<List<IxleraPushResponse>> getPushes();

    Observable<WalkthroughResponse> getWalkthrough();

    Observable<List<IxleraBannerResponse>> getBanners();
}
