package com.ixlera.sdk.injector.callback;

import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;

/**
 * Told when a banner is shown and closed, and asked before a pushed banner is shown.
 */
public interface OnBannerListener {

    /**
     * Does nothing and lets every banner show.
     */
    OnBannerListener NULL = new OnBannerListener() {
        @Override
        public void onClosed() {
        }

        @Override
        public void onPresented() {
        }

        @Override
        public boolean shouldPresent(TemplateBanner banner) {
            return true;
        }
    };

    void onClosed();

    void onPresented();

    /**
     * @return false to keep the banner from showing
     */
    boolean shouldPresent(TemplateBanner banner);
}
