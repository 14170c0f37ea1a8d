package com.ixlera.sdk.content.widgets.layout;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlera.sdk.core.Ixlera;

/**
 * How a widget lays out its cards. Card sizes are pixels; the default card is 150 x 250 dp.
 */
public abstract class ContentWidgetBaseLayout {

    /**
     * Width and height of every card.
     */
    public static class CardViewSize {
        public int width;
        public int height;
    }

    protected float density = Ixlera.getApplicationContext().getResources().getDisplayMetrics().density;

    protected float widthExtensionFactor = 1;

    /**
     * Number of items loaded, set by the widget.
     */
    public int dataLength;

    public CardViewSize cardViewSize = new CardViewSize();

    public int cardViewHorizontalSpacing = 8;

    /**
     * The widget's width in pixels, 0 until setPreferredWidth is called.
     */
    protected int preferredWidth;

    protected ContentWidgetBaseLayout() {
        cardViewSize.width = (int) (150 * density);
        cardViewSize.height = (int) (250 * density);
    }

    /**
     * Size of the area the cards take when all are shown.
     */
    public abstract ViewGroup.LayoutParams getScrollableSize();

    public abstract RecyclerView.LayoutManager createWidget();

    public abstract RecyclerView.ItemDecoration getItemDecorator(int width);

    /**
     * The widget's width in pixels: no card is wider.
     */
    public void setPreferredWidth(int width) {
        preferredWidth = width;
        cardViewSize.width = Math.min(cardViewSize.width, width);
    }
}
