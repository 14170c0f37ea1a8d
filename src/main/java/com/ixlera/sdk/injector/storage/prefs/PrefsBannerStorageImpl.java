/*
 * Persists banner state in the preferences inherited from BasePreferences under three keys: the
 * walkthrough id as a plain string, and the banner list and displayed campaign ids as Gson JSON
 * arrays. Each read deserializes the whole stored array and each write replaces it, so addBanner
 * and markDisplayed are read-modify-write cycles. Writes go through apply, which updates memory at
 * once and writes to disk asynchronously.
 */
package com.ixlera.sdk.injector.storage.prefs;

import com.google.gson.reflect.TypeToken;
import com.ixlera.sdk.core.storage.prefs.BasePreferences;
import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PrefsBannerStorageImpl extends BasePreferences implements PrefsBannerStorage {

    private static final String KEY_WALKTHROUGH_ID = "walkthrough_id";
    private static final String KEY_DISPLAYED = "displayed_ixlera_banners";
    private static final String KEY_BANNERS = "ixlera_banners";

    private static PrefsBannerStorage instance = null;

    private PrefsBannerStorageImpl() {
    }

    public static PrefsBannerStorage getInstance() {
        if (instance == null) {
            instance = new PrefsBannerStorageImpl();
        }
        return instance;
    }

    @Override
    public String getWalkthroughId() {
        // Returns null when no walkthrough id has been saved or after clearWalkthroughId.
        return preferences.getString(KEY_WALKTHROUGH_ID, null);
    }

    @Override
    public List<TemplateBanner> getBanners() {
        Type bannersListType = new TypeToken<ArrayList<TemplateBanner>>() {
        }.getType();
        // A null result from Gson is replaced with a new empty list, so addBanner can always
        // append even when nothing is stored.
        List<TemplateBanner> banners = gson.fromJson(preferences.getString(KEY_BANNERS, ""), bannersListType);
        return banners == null ? new ArrayList<TemplateBanner>() : banners;
    }

    @Override
    public void markDisplayed(String campaignId) {
        // Campaign ids are stored once each; marking an already shown campaign writes nothing.
        List<String> displayed = getDisplayedBanners();
        if (!displayed.contains(campaignId)) {
            displayed.add(campaignId);
            preferences.edit()
                .putString(KEY_DISPLAYED, gson.toJson(displayed))
                .apply();
        }
    }

    @Override
    public void clearWalkthroughId() {
        preferences.edit().remove(KEY_WALKTHROUGH_ID).apply();
    }

    @Override
    public void clearDisplayed() {
        preferences.edit().remove(KEY_DISPLAYED).apply();
    }

    @Override
    public void clearBanners() {
        preferences.edit().remove(KEY_BANNERS).apply();
    }

    private List<String> getDisplayedBanners() {
        Type displayedBannersListType = new TypeToken<ArrayList<String>>() {
        }.getType();
        // Defaults to an empty JSON array when nothing has been marked yet; the null check below
        // still guarantees a mutable list for markDisplayed.
        List<String> displayed = gson.fromJson(preferences.getString(KEY_DISPLAYED, "[]"), displayedBannersListType);
        if (displayed == null) {
            displayed = new ArrayList<>();
        }
        return displayed;
    }

    @Override
    public void setWalkthroughId(String walkthroughId) {
        preferences.edit().putString(KEY_WALKTHROUGH_ID, walkthroughId).apply();
    }

    @Override
    public void setBanners(List<TemplateBanner> banners) {
        // Overwrites the whole stored list with the JSON of the given list.
        preferences.edit().putString(KEY_BANNERS, gson.toJson(banners)).apply();
    }

    @Override
    public void addBanner(TemplateBanner banner) {
        List<TemplateBanner> banners = getBanners();
        // Appends without a duplicate check, unlike markDisplayed. For example, two addBanner
        // calls with the same banner store it twice.
        banners.add(banner);
        setBanners(banners);
    }

    @Override
    public boolean isDisplayed(String campaignId) {
        List<String> displayed = getDisplayedBanners();
        // For example, after markDisplayed("a"), isDisplayed("a") stays true until clearDisplayed
        // removes the key.
        return displayed.contains(campaignId);
    }
}
