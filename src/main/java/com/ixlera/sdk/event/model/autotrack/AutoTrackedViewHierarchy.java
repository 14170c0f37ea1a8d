/*
 * Walks a view tree depth-first and gives every descendant of the root, but not the root itself, a
 * click-tracking accessibility delegate.
 */
package com.ixlera.sdk.event.model.autotrack;

import android.view.View;
import android.view.ViewGroup;

/**
 * Every view below a root view, each tracked as an {@link AutoTrackedView}.
 */
public class AutoTrackedViewHierarchy implements TrackedView {

    private final View rootView;

    public AutoTrackedViewHierarchy(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public void track() {
        if (rootView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) rootView;
            for (int i = 0; i < group.getChildCount(); i++) {
                new AutoTrackedView(group.getChildAt(i)).track();
                // Recursing into each child reaches the deeper levels. A child that is not a
                // ViewGroup ends the recursion there.
                new AutoTrackedViewHierarchy(group.getChildAt(i)).track();
            }
        }
    }
}
