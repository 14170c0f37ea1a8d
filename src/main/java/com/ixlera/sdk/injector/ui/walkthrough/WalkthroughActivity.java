/*
 * Reads the walkthrough from the launching intent and gives its page list to a pager adapter that
 * builds one page fragment per position. Every page that becomes current is reported as a campaign
 * view with its position. The first view and the presented broadcast go out only on a fresh start,
 * and the closed broadcast only when the activity really finishes, so a rotation does not send
 * either one twice.
 */
package com.ixlera.sdk.injector.ui.walkthrough;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.ixlera.sdk.R;
import com.ixlera.sdk.injector.callback.InjectorSource;
import com.ixlera.sdk.injector.callback.WalkthroughBroadcastReceiver;
import com.ixlera.sdk.injector.net.model.inject.page.PageItem;
import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;
import com.ixlera.sdk.injector.ui.InjectorActivity;
import com.ixlera.sdk.injector.ui.InjectorPageFragment;

import java.util.List;

/**
 * Shows a walkthrough's pages, one per swipe; each page shown is tracked, and the walkthrough's
 * showing and closing are broadcast to the walkthrough listener.
 */
public class WalkthroughActivity extends InjectorActivity {

    /**
     * Key under which createIntent stores the walkthrough and onCreate reads it back, so both must
     * use this same constant.
     */
    private static final String EXTRA_WALKTHROUGH = "walkthrough";

    /**
     * The SDK starts it from the application context, so the intent opens a new task.
     */
    public static Intent createIntent(Context context, WalkthroughResponse walkthroughResponse) {
        return new Intent(context, WalkthroughActivity.class)
            .putExtra(EXTRA_WALKTHROUGH, walkthroughResponse)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixlera_activity_walkthrough);
        // The activity needs an intent built by createIntent; the local is final so the adapter
        // and listener below can capture it.
        final WalkthroughResponse walkthrough = (WalkthroughResponse) getIntent().getSerializableExtra(EXTRA_WALKTHROUGH);
        final List<PageItem> pages = walkthrough.getPages();
        ViewPager pager = findViewById(R.id.pager);
        // With this behaviour only the visible page's fragment is resumed, and the state adapter
        // may drop off-screen fragments and later rebuild them through getItem.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Builds a new fragment from the page's item on each call; the adapter calls this
                // again for a position whose fragment it dropped.
                return InjectorPageFragment.newInstance(pages.get(position).getItem());
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        // onPageSelected fires only when the current page changes, not for the page shown at
        // start, so page 0 is tracked separately below.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                trackCampaign(walkthrough.getCampaign(), "walkthrough.view", position);
            }
        });
        // savedInstanceState is null only on first creation. Opening the walkthrough and then
        // rotating sends one view for position 0 and one presented broadcast, not two.
        if (savedInstanceState == null) {
            trackCampaign(walkthrough.getCampaign(), "walkthrough.view", 0);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(WalkthroughBroadcastReceiver.ACTION_WALKTHROUGH_PRESENTED));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed for recreation, so the closed
        // broadcast goes out once, when the walkthrough actually ends.
        if (isFinishing()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(WalkthroughBroadcastReceiver.ACTION_WALKTHROUGH_CLOSED));
        }
    }

    @Override
    protected InjectorSource getSource() {
        return InjectorSource.WALKTHROUGH;
    }

    @Override
    public void onClose() {
        // Finishing here leads to onDestroy with isFinishing true, which sends the closed
        // broadcast.
        finish();
    }
}
