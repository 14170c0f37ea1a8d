/*
 * Turns the presented and closed broadcasts of the banner screen into calls on one listener. That
 * listener stays the do-nothing NULL listener until setListener replaces it.
 */
package com.ixlera.sdk.injector.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local broadcasts of the banner screen and tells its listener.
 */
public class BannerBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_BANNER_PRESENTED = "com.ixlera.sdk.injector.BANNER_PRESENTED";
    public static final String ACTION_BANNER_CLOSED = "com.ixlera.sdk.injector.BANNER_CLOSED";

    private OnBannerListener listener = OnBannerListener.NULL;

    public void setListener(OnBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Intents with any other action, or with none, are ignored. The two action strings must match
     * what BannerActivity broadcasts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_BANNER_PRESENTED.equals(intent.getAction())) {
            listener.onPresented();
        } else if (ACTION_BANNER_CLOSED.equals(intent.getAction())) {
            listener.onClosed();
        }
    }
}
