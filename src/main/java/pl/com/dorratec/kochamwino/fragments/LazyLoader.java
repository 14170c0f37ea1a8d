package pl.com.dorratec.kochamwino.fragments;

import android.widget.AbsListView;

/**
 * Calls loadMore when the list nears its end. loading starts true, so nothing fires until the
 * first items arrive.
 */
public abstract class LazyLoader implements AbsListView.OnScrollListener {

    // the minimum number of items to have below your current scroll position
    // before loading more.
    private int threshold = 20;
    private int previousTotal = 0;

    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // A growing item count marks the pending load as finished. If a load adds nothing,
        // loadMore never fires again.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // Example: 100 items, threshold 20. This fires once first + visible reaches 80.
        if (!loading && (firstVisibleItem + visibleItemCount >= totalItemCount-threshold)) {
            loading = true;
            loadMore(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Don't take any action on changed
    }

    public abstract void loadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
