/*
 * Lays out widget cards as a grid: it sizes the scrollable area from the item count, card size and
 * spacing, and creates the grid layout manager and spacing decoration. getItemDecorator recomputes
 * itemsPerRow from a width, and getScrollableSize uses whatever itemsPerRow holds when it is
 * called, so their order changes the reported size.
 */
package com.ixlera.sdk.content.widgets.layout;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlera.sdk.content.widgets.decoration.GridSpacingItemDecoration;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.utils.LayoutUtils;

public class ContentWidgetGridLayout extends ContentWidgetBaseLayout {

    public int itemsPerRow;
    public int cardViewVerticalSpacing;
    public boolean includeEdgeSpacing;

    public ContentWidgetGridLayout(float widthExtensionFactor) {
        // Starting at one keeps ceilDivide and the spacing decoration from dividing by zero before
        // getItemDecorator sets a computed count.
        itemsPerRow = 1;
        cardViewVerticalSpacing = 0;
        includeEdgeSpacing = false;
        this.widthExtensionFactor = widthExtensionFactor;
    }

    @Override
    public ViewGroup.LayoutParams getScrollableSize() {
        // E.g. 7 items at 3 per row give 3 rows, so the height is three card heights plus two
        // vertical gaps; the max keeps zero rows from giving a negative gap count.
        int rows = this.ceilDivide(dataLength, itemsPerRow);
        int scrollViewHeight = cardViewSize.height * rows + cardViewVerticalSpacing * Math.max(0, rows - 1);

        int columns = itemsPerRow;
        int scrollViewWidth = cardViewSize.width * columns + cardViewHorizontalSpacing * (columns - 1);
        return new ViewGroup.LayoutParams(scrollViewWidth, scrollViewHeight);
    }

    @Override
    public RecyclerView.LayoutManager createWidget() {
        applyMinimumSizes();
        // The span count is computed from the preferred width, as getItemDecorator computes
        // itemsPerRow from the same width, so the spacing lines up with the columns.
        return new GridLayoutManager(Ixlera.getApplicationContext(), LayoutUtils.calculateItemsPerRow(cardViewSize.width, preferredWidth, cardViewHorizontalSpacing));
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecorator(int width) {
        this.itemsPerRow = LayoutUtils.calculateItemsPerRow(cardViewSize.width, width, cardViewHorizontalSpacing);

        return new GridSpacingItemDecoration(itemsPerRow, cardViewHorizontalSpacing, cardViewVerticalSpacing, includeEdgeSpacing);
    }

    private int ceilDivide(int a, int b) {
        // Rounds up, e.g. 7 and 3 give 2 + 1 = 3, while 6 and 3 give 2.
        return (a % b != 0) ? (a / b) + 1 : a / b;
    }

    private void applyMinimumSizes() {
        // Negative sizes and spacings are raised to zero, e.g. -5 becomes 0, before they feed the
        // manager and size calculations.
        cardViewSize.height = Math.max(0, cardViewSize.height);
        cardViewSize.width = Math.max(0, cardViewSize.width);
        this.cardViewVerticalSpacing = Math.max(0, this.cardViewVerticalSpacing);
        this.cardViewHorizontalSpacing = Math.max(0, this.cardViewHorizontalSpacing);
    }
}
