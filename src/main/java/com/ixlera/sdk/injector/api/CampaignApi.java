package com.ixlera.sdk.injector.api;

import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;
import com.ixlera.sdk.injector.net.model.push.banner.IxleraBannerResponse;
import com.ixlera.sdk.injector.net.model.push.notification.IxleraPushResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface defining methods which allow to communicate with marketing campaigns API.
 */
public interface CampaignApi {

    /**
     * Method fetching user's available pushes.
     *
     * @param uuid client's uuid.
     * @return {@link Observable} with Ixlera Push data.
     */
    @GET("campaign-backend/campaign/ANDROID/get-pushes/{uuid}")
    Observable<List<IxleraPushResponse>> getPushes(@Path("uuid") String uuid);

    /**
     * Method fetching user's walkthrough.
     *
     * @param uuid client's uuid.
     * @param appVersion app version
     * @return {@link Observable} with Ixlera Walkthrough data.
     */
    @GET("campaign-backend/campaign/get-walkthrough/{uuid}")
    Observable<WalkthroughResponse> getWalkthrough(@Path("uuid") String uuid, @Query("app-version") String appVersion);

    /**
     * Method fetching user's banners.
     *
     * @param uuid client's uuid.
     * @return {@link Observable} Observable with Ixlera banner data.
     */
    @GET("campaign-backend/campaign/ANDROID/get-banners/{uuid}")
    Observable<List<IxleraBannerResponse>> getBanners(@Path("uuid") String uuid);

}
