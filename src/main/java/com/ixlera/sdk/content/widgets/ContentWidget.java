/*
 * Builds a horizontal list view from an inflated layout, fills it with items from
 * ContentWidgetLoader, and reports loading state, results, errors, size changes and item clicks to
 * an optional listener. The constructor does all the setup and starts the first load at once. The
 * loading flag tracks whether a load is in flight, so a listener attached later can learn that one
 * is running. The RecyclerView is wired only inside the success callback, and the layout-change
 * handler does nothing until that has happened.
 */
package com.ixlera.sdk.content.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlera.sdk.R;
import com.ixlera.sdk.content.widgets.list.ContentWidgetAdapter;
import com.ixlera.sdk.content.widgets.adapter.BasicProductAdapterDelegate;
import com.ixlera.sdk.content.widgets.loader.ContentWidgetLoadCallback;
import com.ixlera.sdk.content.widgets.loader.ContentWidgetLoader;
import com.ixlera.sdk.content.widgets.item.WidgetItem;
import com.ixlera.sdk.content.widgets.listener.OnContentWidgetListener;
import com.ixlera.sdk.content.widgets.model.ContentWidgetAppearance;
import com.ixlera.sdk.content.widgets.model.ContentWidgetOptions;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.error.ApiError;

import java.util.ArrayList;

public class ContentWidget {

    private ContentWidgetOptions options;
    private ContentWidgetAppearance appearance;
    private OnContentWidgetListener listener;

    /**
     * Returned by getView as soon as the constructor finishes, even though items arrive later.
     */
    private ConstraintLayout rootLayout;

    /**
     * The decoration currently added to the list, kept so that it can be removed before a new one
     * is added.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private ContentWidgetAdapter adapter;
    /**
     * Null until the first successful load; the layout-change handler checks this before doing
     * anything.
     */
    private RecyclerView recyclerView;
    private ContentWidgetLoader loader;
    private boolean loading;

    public ContentWidget(ContentWidgetOptions options, ContentWidgetAppearance appearance) {
        this.options = options;
        this.appearance = appearance;
        initialize();
    }

    public View getView() {
        return rootLayout;
    }

    /**
     * Nothing blocks a second call while a load is running, so several loads can overlap and each
     * triggers the shared callback.
     */
    public void load() {
        if (loader != null) {
            loading = true;
            if (listener != null) {
                listener.onLoading(this, true);
            }
            loader.load();
        }
    }

    public void setOnContentWidgetListener(OnContentWidgetListener listener) {
        this.listener = listener;
        // The first load starts in the constructor, before a listener can be set, so a listener
        // set while a load runs is told here that it started.
        if (loading && listener != null) {
            listener.onLoading(this, true);
        }
    }

    private void initialize() {
        rootLayout = (ConstraintLayout) LayoutInflater
                .from(Ixlera.getApplicationContext())
                .inflate(R.layout.ixlera_horizontal_widget, null, false);

        // This first manager is captured by the load callback, which sets this same instance on
        // every success, even after a width change has installed a newer one.
        RecyclerView.LayoutManager layoutManager = appearance.layout.createWidget();
        adapter = new ContentWidgetAdapter();
        // Registers a single delegate under view type 0, and routes its clicks to handleItemClick.
        adapter.addDelegate(new BasicProductAdapterDelegate(0, Ixlera.getApplicationContext(), appearance, this::handleItemClick));

        loader = new ContentWidgetLoader(this.options);
        // The field is replaced with what initialize() returns, and the later setCallback and load
        // calls use that returned object.
        loader = loader.initialize();

        loading = true;
        if (listener != null) {
            listener.onLoading(this, true);
        }

        loader.setCallback(new ContentWidgetLoadCallback() {
            @Override
            public void onSuccess(ArrayList<WidgetItem> items) {
                // Looked up and rewired on each success, so a reload sets the captured manager and
                // adapter again.
                recyclerView = rootLayout.findViewById(R.id.horizontal_slider);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);

                adapter.setItems(items);
                // The first item's view type is used for the whole list.
                if (!items.isEmpty()) {
                    adapter.setViewType(items.get(0).getViewType());
                }
                adapter.notifyDataSetChanged();

                // Stored on the shared layout object before the listener is notified, so a
                // listener reading the layout sees the new count.
                appearance.layout.dataLength = items.size();
                loading = false;
                if (listener != null) {
                    listener.onLoading(ContentWidget.this, false);
                    listener.onLoad(ContentWidget.this);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                // The flag is cleared, but the listener receives only onLoadingError and no
                // onLoading(false).
                loading = false;
                if (listener != null) {
                    listener.onLoadingError(ContentWidget.this, apiError);
                }
            }
        });
        // Called only after setCallback, so a result cannot arrive before a callback exists to
        // receive it.
        loader.load();

        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs only when the width changed. On the first layout the old width is 0, so a
                // view 1080 pixels wide compares 1080 with 0 and triggers a rebuild. If that first
                // layout happens before the load succeeds, the rebuild is skipped until the width
                // changes again.
                if (v.getWidth() != oldRight - oldLeft) {

                    if (recyclerView != null) {
                        // The old decoration must be removed first; otherwise the decorations from
                        // each resize would stack.
                        if (itemDecoration != null) {
                            recyclerView.removeItemDecoration(itemDecoration);
                        }

                        // The new width is stored on the layout object before the manager, the
                        // decoration and the scrollable size are requested from it.
                        appearance.layout.setPreferredWidth(v.getWidth());

                        RecyclerView.LayoutManager layoutManager = appearance.layout.createWidget();
                        recyclerView.setLayoutManager(layoutManager);

                        itemDecoration = appearance.layout.getItemDecorator(v.getWidth());
                        recyclerView.addItemDecoration(itemDecoration);
                        adapter.notifyDataSetChanged();

                        // The new scrollable size is passed to the listener, so the host can
                        // resize the container that holds the widget.
                        ViewGroup.LayoutParams params = appearance.layout.getScrollableSize();
                        dispatchSizeChange(params);
                    }

                }
            }
        });
    }

    private void dispatchSizeChange(ViewGroup.LayoutParams params) {
        if (listener != null) {
            listener.onSizeChange(this, params);
        }
    }

    /**
     * The click event is sent even when no listener is set; the listener then receives the item's
     * model.
     */
    private void handleItemClick(WidgetItem item) {

        item.sendClickEvent();

        if (listener != null) {
            listener.onClickActionReceive(this, item.getModel());
        }
    }
}
