/*
 * Process-wide entry point for banner persistence that forwards every BannerStorage call unchanged
 * to the shared preferences-backed storage. It exposes only the read, write and display-tracking
 * operations, so the clear methods of the underlying storage cannot be reached through it. The
 * single instance is created lazily on the first getInstance call.
 */
package com.ixlera.sdk.injector.storage;

import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;
import com.ixlera.sdk.injector.storage.prefs.PrefsBannerStorage;
import com.ixlera.sdk.injector.storage.prefs.PrefsBannerStorageImpl;

import java.util.List;

/**
 * Facade for handling saved banners.
 */
public class BannerStorageFacade implements BannerStorage {

    private static BannerStorage instance = null;

    /**
     * Taken from PrefsBannerStorageImpl.getInstance, so the facade and every other caller of that
     * method share one storage object.
     */
    private final PrefsBannerStorage storage = PrefsBannerStorageImpl.getInstance();

    private BannerStorageFacade() {
    }

    public static BannerStorage getInstance() {
        if (instance == null) {
            instance = new BannerStorageFacade();
        }
        return instance;
    }

    @Override
    public String getWalkthroughId() {
        return storage.getWalkthroughId();
    }

    @Override
    public List<TemplateBanner> getBanners() {
        return storage.getBanners();
    }

    @Override
    public void setWalkthroughId(String walkthroughId) {

        storage.setWalkthroughId(walkthroughId);
    }

    /**
     * Display state is keyed by campaign id, so banners of the same campaign share one flag.
     */
    @Override
    public boolean isDisplayed(String campaignId) {
        return storage.isDisplayed(campaignId);
    }

    @Override
    public void setBanners(List<TemplateBanner> banners) {
        storage.setBanners(banners);
    }

    @Override
    public void markDisplayed(String campaignId) {
        storage.markDisplayed(campaignId);
    }

    @Override
    public void addBanner(TemplateBanner banner) {
        storage.addBanner(banner);
    }
}
