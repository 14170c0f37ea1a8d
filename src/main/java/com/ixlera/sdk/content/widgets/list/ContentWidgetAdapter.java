/*
 * Adapter with one view type shared by all rows; creating and binding rows both go to the
 * AdapterDelegate whose layout id equals that type, so delegates must be added and the view type
 * set before rows are created.
 */
package com.ixlera.sdk.content.widgets.list;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlera.sdk.content.widgets.adapter.AdapterDelegate;
import com.ixlera.sdk.content.widgets.item.WidgetItem;

import java.util.ArrayList;

/**
 * Shows widget items through the delegate registered for the list's view type (the delegate's
 * layout id).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ContentWidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final SparseArray<AdapterDelegate> delegates = new SparseArray<>();
    private ArrayList<WidgetItem> items = new ArrayList<>();
    private int viewType;

    public void addDelegate(AdapterDelegate delegate) {
        // Keyed by layout id, so adding a second delegate with the same id replaces the first.
        delegates.put(delegate.getLayoutId(), delegate);
    }

    /**
     * Every delegate attaches its action to the new items.
     */
    public void setItems(ArrayList<WidgetItem> items) {
        this.items = items;
        for (int i = 0; i < delegates.size(); i++) {
            // Every delegate gets the list, not just the one matching the view type.
            delegates.valueAt(i).attachActions(items);
        }
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // SparseArray.get returns null for an unknown key, so the view type must match the layout
        // id of an added delegate.
        return delegates.get(viewType).createViewHolder(parent, items);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        delegates.get(viewType).bindViewHolder(items.get(position), holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
