package com.ixlera.sdk.injector.storage;

import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;

import java.util.List;

/**
 * Interface for handling saved banners.
 */
public interface BannerStorage {

    /**
     * Get current stored walkthrough id.
     *
     * @return current saved walkthrough id
     */
    String getWalkthroughId();

    /**
     * Get list of banners.
     *
     * @return list of current saved banner
     */
    List<TemplateBanner> getBanners();

    /**
     * Set current walkthrough id.
     *
     * @param walkthroughId walkthrough id
     */
    void setWalkthroughId(String walkthroughId);

    /**
     * Check if banner with provided campaign id have ever been displayed.
     *
     * @param campaignId id of the banner's campaign
     * @return whether the banner have been shown
     */
    boolean isDisplayed(String campaignId);

    /**
     * Set list of banner to be shown in app.
     *
     * @param banners list of banner to be shown
     */
    void setBanners(List<TemplateBanner> banners);

    /**
     * Mark that banner of given campaign id have been shown.
     *
     * @param campaignId id of the banner's campaign
     */
    void markDisplayed(String campaignId);

    /**
     * Add new Banner to be shown.
     *
     * @param banner banner to be added to banner stack
     */
    void addBanner(TemplateBanner banner);
}
