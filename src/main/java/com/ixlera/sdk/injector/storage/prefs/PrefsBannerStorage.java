/*
 * Preferences-level banner storage contract that adds clear operations for the walkthrough id, the
 * displayed campaign ids and the banner list to the read, write and display-tracking methods.
 */
package com.ixlera.sdk.injector.storage.prefs;

import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;

import java.util.List;

public interface PrefsBannerStorage {

    String getWalkthroughId();

    List<TemplateBanner> getBanners();

    void setWalkthroughId(String walkthroughId);

    void setBanners(List<TemplateBanner> banners);

    void addBanner(TemplateBanner banner);

    boolean isDisplayed(String campaignId);

    void markDisplayed(String campaignId);

    void clearWalkthroughId();

    void clearDisplayed();

    void clearBanners();
}
