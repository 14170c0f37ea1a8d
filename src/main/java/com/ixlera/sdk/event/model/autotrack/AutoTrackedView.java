package com.ixlera.sdk.event.model.autotrack;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.interaction.AutoTrackingEvent;

/**
 * One view whose clicks are sent as interaction events, labelled with the view's class name.
 */
public class AutoTrackedView implements TrackedView {

    private final View view;

    public AutoTrackedView(View view) {
        this.view = view;
    }

    /**
     * A click reaches the view's accessibility delegate whatever click listener the view has, so
     * the host's listener stays in place.
     */
    @Override
    public void track() {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                super.sendAccessibilityEvent(host, eventType);
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    String name = host.getClass().getName();
                    Tracker.send(AutoTrackingEvent.create(AutoTrackingEvent.AutoTrackerEventViewActionType.ViewTrackerEventViewActionTypeInteraction,
                            name, new TrackerParams.Builder().add("autotrackValue", name).build()));
                }
            }
        });
    }
}
