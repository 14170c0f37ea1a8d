package com.ixlera.sdk.event.model.autotrack;

/**
 * A tracked view kept under the id of the window (activity or fragment) that shows it.
 */
public class TrackedViewEntry {

    private final int windowId;
    private final TrackedView trackedView;

    public TrackedViewEntry(int windowId, TrackedView trackedView) {
        this.windowId = windowId;
        this.trackedView = trackedView;
    }

    public int getWindowId() {
        return windowId;
    }
}
