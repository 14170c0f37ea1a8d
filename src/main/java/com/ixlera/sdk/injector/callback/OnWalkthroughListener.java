package com.ixlera.sdk.injector.callback;

import com.ixlera.sdk.error.ApiError;
import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;

/**
 * Told when a walkthrough loads or fails to, and when it is shown and closed.
 */
public interface OnWalkthroughListener {

    OnWalkthroughListener NULL = new OnWalkthroughListener() {
        @Override
        public void onClosed() {
        }

        @Override
        public void onLoaded(WalkthroughResponse walkthroughResponse) {
        }

        @Override
        public void onLoadingError(ApiError apiError) {
        }

        @Override
        public void onPresented() {
        }
    };

    void onClosed();

    void onLoaded(WalkthroughResponse walkthroughResponse);

    void onLoadingError(ApiError apiError);

    void onPresented();
}
