/*
 * Computes per-item offsets so that cards in a grid of itemsPerRow columns share the horizontal
 * spacing evenly, with vertical spacing between rows. With edge spacing, the outer edges, the top
 * row and every bottom also get spacing; without it, only the gaps between cards do.
 */
package com.ixlera.sdk.content.widgets.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int itemsPerRow;

    private int horizontalSpacing;

    private int verticalSpacing;

    private boolean includeEdgeSpacing;

    public GridSpacingItemDecoration(int itemsPerRow, int horizontalSpacing, int verticalSpacing, boolean includeEdgeSpacing) {
        this.itemsPerRow = itemsPerRow;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdgeSpacing = includeEdgeSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // itemsPerRow must be nonzero here or the remainder throws ArithmeticException.
        int column = position % itemsPerRow;

        if (includeEdgeSpacing) {
            // Splits the spacing so that each gap and both outer edges get the full amount, e.g.
            // with 3 columns and spacing 30: column 0 gets 30 left and 10 right, column 1 gets 20
            // and 20, column 2 gets 10 and 30.
            outRect.left = horizontalSpacing - column * horizontalSpacing / itemsPerRow;
            outRect.right = (column + 1) * horizontalSpacing / itemsPerRow;
            if (position < itemsPerRow) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else {
            // Outer edges get nothing and each inner gap sums to the spacing, e.g. with 3 columns
            // and spacing 30: left/right are 0/20, 10/10 and 20/0.
            outRect.left = column * horizontalSpacing / itemsPerRow;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / itemsPerRow;
            if (position >= itemsPerRow) {
                outRect.top = verticalSpacing;
            }
        }
    }

}
