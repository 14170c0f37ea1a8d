/*
 * Base screen for injected campaign content that receives link actions from its fragments through
 * ActionCallback and decides how to handle them. In onCreate it picks a listener, preferring the
 * one registered on InjectorActionHandler and then the Application if it implements
 * OnInjectorListener. With a listener, URL and deep-link handling is delegated, and the screen
 * closes only when the listener returns true. Without one, the SDK opens the link itself.
 * Subclasses supply the source and can send tracking events for a campaign.
 */
package com.ixlera.sdk.injector.ui;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ixlera.sdk.core.utils.SystemUtils;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.model.CustomEvent;
import com.ixlera.sdk.injector.callback.InjectorSource;
import com.ixlera.sdk.injector.callback.OnInjectorListener;
import com.ixlera.sdk.injector.net.model.Campaign;
import com.ixlera.sdk.injector.ui.handler.InjectorActionHandler;

public abstract class InjectorActivity extends AppCompatActivity implements ActionCallback {

    private OnInjectorListener listener;

    protected abstract InjectorSource getSource();

    /**
     * Sends an event named by action only when both the campaign and its title exist; otherwise
     * nothing is tracked.
     */
    protected void trackCampaign(Campaign campaign, String action) {
        if (campaign != null && campaign.getTitle() != null) {
            Tracker.send(new CustomEvent(action, campaign.getTitle(), campaign.buildParams()));
        }
    }

    /**
     * Same check as above, but the page index is passed into the event parameters.
     */
    protected void trackCampaign(Campaign campaign, String action, int pageIndex) {
        if (campaign != null && campaign.getTitle() != null) {
            Tracker.send(new CustomEvent(action, campaign.getTitle(), campaign.buildParams(pageIndex)));
        }
    }

    @Override
    public void onOpenUrl(String url) {
        // With no listener, a null url is ignored and the screen stays open.
        if (listener != null) {
            // A true result from the listener closes the screen through onBackPressed; false keeps
            // it open.
            if (listener.onOpenUrl(getSource(), url)) {
                onBackPressed();
            }
        } else if (url != null) {
            SystemUtils.openURL(getApplicationContext(), url);
            // Walkthrough screens stay open after opening a link; screens from every other source
            // close.
            if (getSource() != InjectorSource.WALKTHROUGH) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onDeepLink(String deepLink) {
        if (listener != null) {
            if (listener.onDeepLink(getSource(), deepLink)) {
                onBackPressed();
            }
        } else if (deepLink != null) {
            SystemUtils.openDeepLink(getApplicationContext(), deepLink);
            if (getSource() != InjectorSource.WALKTHROUGH) {
                onBackPressed();
            }
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allow only portrait orientation for API versions below Api Level 26
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Read on every onCreate, so a listener registered later applies to screens created after
        // it.
        OnInjectorListener injectorListener = InjectorActionHandler.getOnInjectorListener();
        if (injectorListener != null) {
            // first priority is the listener set through client API
            listener = injectorListener;
        } else if (getApplication() instanceof OnInjectorListener) {
            // second priority is the listener from Application object
            listener = (OnInjectorListener) getApplication();
        }
    }

}
