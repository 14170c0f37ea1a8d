/*
 * Hooks into application activity lifecycle callbacks, and through them into fragment lifecycle
 * callbacks, to report screen visits and, in FINE track mode, to track the views of each resumed
 * screen. Callbacks are registered only if auto tracking is enabled in settings when the object is
 * built. Visits are sent as AutoTrackingEvent through Tracker.send unless the screen class is
 * excluded. Tracked view objects live in trackedViews keyed by the hash code of their activity or
 * fragment and are dropped when that activity or fragment stops. A shared static list makes sure
 * each fragment manager gets callbacks registered only once.
 */
package com.ixlera.sdk.event;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.types.enums.TrackMode;
import com.ixlera.sdk.core.utils.DebugUtils;
import com.ixlera.sdk.event.model.autotrack.AutoTrackedView;
import com.ixlera.sdk.event.model.autotrack.AutoTrackedViewHierarchy;
import com.ixlera.sdk.event.model.autotrack.TrackedView;
import com.ixlera.sdk.event.model.autotrack.TrackedViewEntry;
import com.ixlera.sdk.event.model.interaction.AutoTrackingEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Automatically tracks entering into {@link android.app.Activity Activities} and {@link androidx.fragment.app.Fragment Fragments}.
 * Enabled by the auto tracking part of the tracker settings.
 */

public class AutoTracker {

    private Application application;
    /**
     * Each entry pairs a window id, the owning activity's or fragment's hashCode, with a
     * TrackedView; several entries can share one id, e.g. a root view and its hierarchy.
     */
    private ArrayList<TrackedViewEntry> trackedViews = new ArrayList<>();
    /**
     * Static, so a fragment manager gets one callback set even across several AutoTracker
     * instances. An entry is removed when its activity is destroyed.
     */
    private static List<FragmentManager> attachedFragmentManagers = new ArrayList<>();

    protected AutoTracker(Application application) {
        this.application = application;
        // Settings are read once here, so enabling auto tracking later does not register callbacks
        // for this instance.
        if (Ixlera.settings.tracker.autoTracking.enabled) {
            start();
        }
    }

    private void registerActivityCallbacks() {
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // Activities whose content container has no children yet are not reported
                        // as visited.
                        if (hasContentView(activity)) {
                            trackClassVisit(activity.getClass());
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        // For an activity that is not a FragmentActivity the cast throws
                        // ClassCastException, which is caught and logged; the FINE-mode tracking
                        // below still runs for it.
                        try {
                            FragmentActivity fragmentActivity = (FragmentActivity) activity;
                            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
                            registerFragmentCallbacks(fragmentManager);
                        } catch (RuntimeException e) {
                            DebugUtils.log("IxleraAutotracking", e.toString());
                        }

                        // The track mode is read on each resume, so a change applies to activities
                        // resumed afterwards.
                        if (Ixlera.settings.tracker.autoTracking.getTrackMode() == TrackMode.FINE) {
                            trackActivity(activity);
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // Drops every entry stored under this activity's hashCode; entries for its
                        // fragments use the fragments' own hash codes and are removed by the
                        // fragment stop callback.
                        removeTrackedViews(activity.hashCode());
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (activity instanceof FragmentActivity) {
                            // Removing the manager on destroy lets the list shrink again and lets
                            // a manager that is seen later be registered afresh.
                            attachedFragmentManagers.remove(((FragmentActivity) activity).getSupportFragmentManager());
                        }
                    }
                }
        );
    }

    /**
     * Each call creates a new AutoTrackedView, starts its tracking, then stores it under the given
     * window id.
     */
    private void trackView(View view, int hashCode) {
        AutoTrackedView autoTrackedView = new AutoTrackedView(view);
        autoTrackedView.track();
        addTrackedView(hashCode, autoTrackedView);
    }

    private void start() {
        registerActivityCallbacks();
    }

    private void registerFragmentCallbacks(FragmentManager fragmentManager) {
        // Guards against adding a second callback set on each resume; the true argument registers
        // recursively, so child fragments nested in this manager's fragments also trigger the
        // callbacks.
        if (!attachedFragmentManagers.contains(fragmentManager)) {
            fragmentManager.registerFragmentLifecycleCallbacks(
                    new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentStarted(FragmentManager fm, Fragment f) {
                            super.onFragmentStarted(fm, f);

                        }

                        @Override
                        public void onFragmentResumed(FragmentManager fm, Fragment f) {
                            super.onFragmentResumed(fm, f);

                            // Visits are reported on resume, not on start, and only for fragments
                            // that have a view; e.g. a fragment without a view is never reported.
                            if (hasView(f)) {
                                trackClassVisit(f.getClass());
                            }

                            if (hasView(f) && Ixlera.settings.tracker.autoTracking.getTrackMode() == TrackMode.FINE) {
                                trackFragment(f);
                            }
                        }

                        @Override
                        public void onFragmentStopped(FragmentManager fm, Fragment f) {
                            super.onFragmentStopped(fm, f);
                            // Mirrors the activity case: entries stored under this fragment's
                            // hashCode are discarded when it stops.
                            removeTrackedViews(f.hashCode());
                        }

                        @Override
                        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                            super.onFragmentDestroyed(fm, f);
                        }
                    },
                    true
            );
            attachedFragmentManagers.add(fragmentManager);
        }
    }

    private boolean hasContentView(Activity activity) {
        View contentView = activity.findViewById(android.R.id.content);
        // Returns true when the android.R.id.content container holds at least one child view.
        return ((ViewGroup) contentView).getChildCount() > 0;
    }

    private boolean hasView(Fragment fragment) {
        return fragment.getView() != null;
    }

    /**
     * Track activity view and its child views
     * @param activity  Source activity
     */
    private void trackActivity(Activity activity) {
        // The window's decor view is the root, so tracking covers the whole window rather than
        // only the content area.
        View decorView = activity.getWindow().getDecorView();
        int activityHash = activity.hashCode();
        trackView(decorView, activityHash);
        trackViewHierarchy(decorView, activityHash);
    }

    /**
     * Track fragment view and its child views
     * @param fragment  Source fragment
     */
    private void trackFragment(Fragment fragment) {
        View fragmentView = fragment.getView();
        int fragmentHash = fragment.hashCode();
        trackView(fragmentView, fragmentHash);
        trackViewHierarchy(fragmentView, fragmentHash);
    }

    /**
     * Track view hierarchy of the given root view
     * @param rootView  Source view of the hierarchy
     * @param windowId  Hash code of the owning activity or fragment
     */
    private void trackViewHierarchy(View rootView, int windowId) {
        AutoTrackedViewHierarchy autoTrackedViewHierarchy = new AutoTrackedViewHierarchy(rootView);
        autoTrackedViewHierarchy.track();
        addTrackedView(windowId, autoTrackedViewHierarchy);
    }

    private void trackClassVisit(Class screen) {
        TrackerParams.Builder trackerParamsBuilder = new TrackerParams.Builder();
        String screenName = screen.getName();
        trackerParamsBuilder.add("autotrackValue", screenName);
        AutoTrackingEvent event = AutoTrackingEvent.create(AutoTrackingEvent.AutoTrackerEventViewActionType.ViewTrackerEventViewActionTypeVisited, screenName, trackerParamsBuilder.build());
        // The event is built first and sent only if the screen's Class object is not in the
        // excluded list.
        boolean sendEvent = !Ixlera.settings.tracker.autoTracking.excludedClasses.contains(screen);
        if (sendEvent) {
            Tracker.send(event);
        }
    }

    private void addTrackedView(int winID, TrackedView trackedView) {
        trackedViews.add(new TrackedViewEntry(winID, trackedView));
    }

    /**
     * Matches are collected first and removed after the loop, because removing from trackedViews
     * inside the for-each would throw ConcurrentModificationException.
     */
    private void removeTrackedViews(int winID) {
        List<TrackedViewEntry> trackedViewsToRemove = new ArrayList<>();
        for (TrackedViewEntry trackedView: trackedViews) {
            if (trackedView.getWindowId() == winID) trackedViewsToRemove.add(trackedView);
        }
        trackedViews.removeAll(trackedViewsToRemove);
    }

}
