/*
 * Shows one banner in a fragment. When first created it records a banner.view campaign event and
 * broadcasts presented; when it finishes it broadcasts closed. BannerBroadcastReceiver turns these
 * broadcasts into listener calls.
 */
package com.ixlera.sdk.injector.ui.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlera.sdk.injector.callback.BannerBroadcastReceiver;
import com.ixlera.sdk.injector.callback.InjectorSource;
import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;
import com.ixlera.sdk.injector.ui.InjectorActivity;
import com.ixlera.sdk.injector.ui.InjectorPageFragment;

/**
 * Shows a banner's page; its showing and closing are broadcast to the banner listener.
 */
public class BannerActivity extends InjectorActivity {

    private static final String EXTRA_BANNER = "banner";

    /**
     * The SDK starts it from the application context, so the intent opens a new task.
     */
    public static Intent createIntent(Context context, TemplateBanner banner) {
        return new Intent(context, BannerActivity.class)
            .putExtra(EXTRA_BANNER, banner)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on first creation: after recreation the fragment manager restores the
        // page fragment, and the view event and presented broadcast are not repeated.
        if (savedInstanceState == null) {
            TemplateBanner banner = (TemplateBanner) getIntent().getSerializableExtra(EXTRA_BANNER);
            // getPage is non-null for a banner that passed validate, since validate requires
            // createPage to succeed on the same page data.
            getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, InjectorPageFragment.newInstance(banner.getPage().getItem()))
                .commit();
            trackCampaign(banner.getCampaign(), "banner.view");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BannerBroadcastReceiver.ACTION_BANNER_PRESENTED));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips destruction for a configuration change, so closed is sent only when the banner is
        // really going away.
        if (isFinishing()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BannerBroadcastReceiver.ACTION_BANNER_CLOSED));
        }
    }

    @Override
    protected InjectorSource getSource() {
        return InjectorSource.BANNER;
    }

    @Override
    public void onClose() {
        // finish leads to onDestroy with isFinishing true, which sends the closed broadcast.
        finish();
    }
}
