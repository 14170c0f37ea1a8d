/*
 * Abstract base for delegates that create, bind and attach actions to view holders for one kind of
 * widget item, keeping the layout resource id given at construction.
 */
package com.ixlera.sdk.content.widgets.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlera.sdk.content.widgets.item.WidgetItem;

import java.util.List;

public abstract class AdapterDelegate<M extends WidgetItem, VH extends RecyclerView.ViewHolder> {

    private final int layoutId;

    public AdapterDelegate(int layoutId) {
        this.layoutId = layoutId;
    }

    public abstract VH createViewHolder(ViewGroup parent, List<WidgetItem> items);

    public abstract void bindViewHolder(M item, VH holder);

    public abstract void attachActions(List<WidgetItem> items);

    public int getLayoutId() {
        return layoutId;
    }
}
