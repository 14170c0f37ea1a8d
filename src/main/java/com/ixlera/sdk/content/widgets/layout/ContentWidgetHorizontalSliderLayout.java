/*
 * Lays out widget cards in a single horizontal row with a linear layout manager and right-side
 * spacing between cards. The scrollable width is the card width times the item count and leaves
 * the spacing out.
 */
package com.ixlera.sdk.content.widgets.layout;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlera.sdk.content.widgets.decoration.ListSpacingItemDecoration;
import com.ixlera.sdk.core.Ixlera;

public class ContentWidgetHorizontalSliderLayout extends ContentWidgetBaseLayout {

    @Override
    public ViewGroup.LayoutParams getScrollableSize() {
        return new ViewGroup.LayoutParams(cardViewSize.width * dataLength, cardViewSize.height);
    }

    @Override
    public RecyclerView.LayoutManager createWidget() {
        applyMinimumSizes();
        return new LinearLayoutManager(Ixlera.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecorator(int width) {
        // Clamped here as well because this may run before createWidget; the spacing is then
        // scaled by density, e.g. 8 at density 2.0 gives 16 pixels.
        cardViewHorizontalSpacing = Math.max(0, cardViewHorizontalSpacing);
        return new ListSpacingItemDecoration((int) (cardViewHorizontalSpacing * density));
    }

    private void applyMinimumSizes() {
        cardViewSize.height = Math.max(0, cardViewSize.height);
        cardViewSize.width = Math.max(0, cardViewSize.width);
        this.cardViewHorizontalSpacing = Math.max(0, this.cardViewHorizontalSpacing);
    }
}
