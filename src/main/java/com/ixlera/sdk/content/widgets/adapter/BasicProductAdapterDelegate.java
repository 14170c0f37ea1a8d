/*
 * Creates and binds recommendation card view holders for the basic product layout, and attaches
 * the layout's optional action button to items. Each bind marks the item as seen and updates the
 * action button image from the item's selection state. The action must be attached before binding
 * for that image to be set, since binding skips it while the item has no action state.
 */
package com.ixlera.sdk.content.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ixlera.sdk.R;
import com.ixlera.sdk.content.widgets.viewholder.RecommendationViewHolder;
import com.ixlera.sdk.content.widgets.item.RecommendationWidgetItem;
import com.ixlera.sdk.content.widgets.item.WidgetItem;
import com.ixlera.sdk.content.widgets.layout.ContentWidgetBasicProductItemLayout;
import com.ixlera.sdk.content.widgets.model.ContentWidgetAppearance;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.listeners.DataActionListener;

import java.util.List;

public class BasicProductAdapterDelegate extends AdapterDelegate<RecommendationWidgetItem, RecommendationViewHolder> {

    private ContentWidgetAppearance appearance;

    final DataActionListener<RecommendationWidgetItem> listener;

    public BasicProductAdapterDelegate(int layoutId, Context context, @NonNull ContentWidgetAppearance appearance, DataActionListener<RecommendationWidgetItem> listener) {
        super(layoutId);
        this.appearance = appearance;
        this.listener = listener;
    }

    /**
     * Inflates the fixed recommendation item layout rather than the stored layout id, using the
     * Ixlera application context; attachToRoot is false because the RecyclerView attaches the view
     * itself.
     */
    @Override
    public RecommendationViewHolder createViewHolder(ViewGroup parent, List<WidgetItem> items) {
        LayoutInflater inflater = LayoutInflater.from(Ixlera.getApplicationContext());

        View view = inflater.inflate(R.layout.item_recommendation_widget, parent, false);

        return new RecommendationViewHolder(view, this.appearance, listener);
    }

    @Override
    public void bindViewHolder(RecommendationWidgetItem item, RecommendationViewHolder holder) {
        holder.bind(item);
        // Runs on every bind, but trackSeen only sends its event the first time for each item
        // instance, so scrolling a card back into view sends nothing new.
        item.trackSeen();

        // Items without an attached action keep whatever image the holder's button already has.
        if (item.actionState != null) {
            if (item.actionState.isSelected()) {
                holder.actionButton.setImageDrawable(holder.getItemLayout().itemActionButton.selectedStateDrawable);
            } else {
                holder.actionButton.setImageDrawable(holder.getItemLayout().itemActionButton.defaultStateDrawable);
            }
        }
    }

    @Override
    public void attachActions(List<WidgetItem> items) {
        // The cast requires the appearance's item layout to be a
        // ContentWidgetBasicProductItemLayout, or a ClassCastException is thrown; with no action
        // button configured, no item gets an action state.
        boolean hasAction = ((ContentWidgetBasicProductItemLayout) this.appearance.itemLayout).itemActionButton != null;
        if (hasAction) {
            for (WidgetItem item : items) {
                // The same action object goes to every item, but each item builds its own fresh
                // state, which drops any earlier selection.
                item.attachAction(((ContentWidgetBasicProductItemLayout) this.appearance.itemLayout).itemActionButton);
            }
        }
    }
}
