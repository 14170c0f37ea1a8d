package com.ixlera.sdk.event.model.autotrack;

/**
 * A view whose interactions are tracked once {@link #track()} has run.
 */
public interface TrackedView {

    void track();
}
