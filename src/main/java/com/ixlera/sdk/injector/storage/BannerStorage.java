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
     * Check if banner with provided title have ever been displayed.
     *
     * @param title title of the banner
     * @return whether the banner have been shown
     */
    boolean isDisplayed(String title);

    /**
     * Set list of banner to be shown in app.
     *
     * @param banners list of banner to be shown
     */
    void setBanners(List<TemplateBanner> banners);

    /**
     * Mark that banner of given title have been shown.
     *
     * @param title title of the banner
     */
    void markDisplayed(String title);

    /**
     * Add new Banner to be shown.
     *
     * @param banner banner to be added to banner stack
     */
    void addBanner(TemplateBanner banner);
}
