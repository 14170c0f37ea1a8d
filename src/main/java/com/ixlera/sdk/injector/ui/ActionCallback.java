package com.ixlera.sdk.injector.ui;

import com.ixlera.sdk.core.utils.DebugUtils;

/**
 * Interface for handling Injector URL/deeplinks.
 */
public interface ActionCallback {

    /**
     * Called on closing inject.
     */
    void onClose();

    /**
     * Called on opening URL.
     *
     * @param url {@link String} url link
     */
    void onOpenUrl(String url);

    /**
     * Called on deeplink click.
     *
     * @param deepLink {@link String} deeplink
     */
    void onDeepLink(String deepLink);

    /**
     * Placeholder while no context is attached. Every call only logs, so clicks after detach are
     * dropped instead of hitting a null listener.
     */
    ActionCallback NO_OP = new ActionCallback() {
        @Override
        public void onClose() {
            DebugUtils.log(this, "Context is missing!");
        }

        @Override
        public void onOpenUrl(String url) {
            DebugUtils.log(this, "Context is missing!");
        }

        @Override
        public void onDeepLink(String deepLink) {
            DebugUtils.log(this, "Context is missing!");
        }
    };
}
