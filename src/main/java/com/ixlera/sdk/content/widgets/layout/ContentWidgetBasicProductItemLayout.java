/*
 * Holds the appearance settings for a basic product card: image ratios and margin, plus text size,
 * style, color, gravity and margins for the title, price and sale price, the sale price
 * orientation and visibility, an optional action button with its gravity, and price separators.
 * The constructor fills in defaults and reads the Ixlera application context for the black color
 * and the display density, so that context must exist first. The public fields can be set
 * directly, while the margin setters take values that they scale by density.
 */
package com.ixlera.sdk.content.widgets.layout;

import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.ixlera.sdk.R;
import com.ixlera.sdk.content.widgets.action.ImageButtonCustomAction;
import com.ixlera.sdk.core.Ixlera;

public class ContentWidgetBasicProductItemLayout extends ContentWidgetBaseItemLayout {

    /**
     * Read when the class loads, so the Ixlera application context must exist before this class
     * is first used.
     */
    private static final int blackColor = ContextCompat.getColor(Ixlera.getApplicationContext(), R.color.ixleraBlack);

    /**
     * Display density read once in the constructor; the margin setters multiply by it and cut off
     * the fraction, e.g. 10 at density 2.75 gives 27 pixels.
     */
    private float density;

    public double imageHeightToCardHeightRatio;
    public double imageWidthToCardWidthRatio;
    public int imageMargin;

    public int itemTitleSize;
    public Typeface itemTitleStyle;
    public int itemTitleColor;
    public int itemTitleMarginLeft;
    public int itemTitleMarginRight;
    public int itemTitleMarginTop;
    public int itemTitleMarginBottom;
    public int itemPriceSize;
    public Typeface itemPriceStyle;
    public int itemPriceColor;
    public int itemTitleGravity;
    public int itemPriceGravity;
    public int itemPriceMarginLeft;
    public int itemPriceMarginRight;
    public int itemPriceMarginTop;
    public int itemPriceMarginBottom;

    public int itemSalePriceSize;
    public Typeface itemSalePriceStyle;
    public int itemSalePriceColor;
    public int itemSalePriceGravity;

    public int itemSalePriceMarginLeft;
    public int itemSalePriceMarginRight;
    public int itemSalePriceMarginTop;
    public int itemSalePriceMarginBottom;

    public int itemSalePriceOrientation;
    public boolean isItemSalePriceVisible;
    /**
     * Null by default, and while it is null BasicProductAdapterDelegate.attachActions attaches no
     * action to any item.
     */
    public ImageButtonCustomAction itemActionButton;

    public int imageButtonCustomActionGravity;

    public int itemRegularPriceColor, itemRegularPriceSize;

    public char priceGroupSeparator;

    public char priceDecimalSeparator;

    public ContentWidgetBasicProductItemLayout() {
        // Defaults assigned here are stored as given, not scaled by density like the values passed
        // to the margin setters; every default margin is zero, so the difference only matters for
        // fields assigned directly later.
        this.imageHeightToCardHeightRatio = 0.6;
        this.imageWidthToCardWidthRatio = 1.0;
        this.imageMargin = 0;

        this.itemTitleSize = 12;
        this.itemTitleColor = blackColor;
        this.itemTitleMarginLeft = 0;
        this.itemTitleMarginRight = 0;
        this.itemTitleMarginTop = 0;
        this.itemTitleMarginBottom = 0;

        this.itemPriceSize = 12;
        this.itemPriceColor = blackColor;
        this.itemTitleGravity = Gravity.LEFT;

        this.itemPriceGravity = Gravity.LEFT;
        this.itemPriceMarginLeft = 0;
        this.itemPriceMarginRight = 0;
        this.itemPriceMarginTop = 0;
        this.itemPriceMarginBottom = 0;

        this.itemSalePriceSize = 12;
        this.itemSalePriceColor = blackColor;
        this.itemSalePriceGravity = Gravity.LEFT;

        this.itemSalePriceMarginLeft = 0;
        this.itemSalePriceMarginRight = 0;
        this.itemSalePriceMarginTop = 0;
        this.itemSalePriceMarginBottom = 0;

        this.itemSalePriceOrientation = LinearLayout.HORIZONTAL;
        this.isItemSalePriceVisible = false;
        this.imageButtonCustomActionGravity = Gravity.TOP | Gravity.RIGHT;

        this.itemRegularPriceColor = -1;
        this.itemRegularPriceSize = -1;

        this.priceGroupSeparator = ' ';
        this.priceDecimalSeparator = '.';

        density = Ixlera.getApplicationContext().getResources().getDisplayMetrics().density;
    }

    public void setItemAction(ImageButtonCustomAction customAction) {
        this.itemActionButton = customAction;
    }

    /**
     * Each setter replaces all four margins at once, so changing one side means passing the others
     * again in unscaled units, because reading the fields back gives already scaled pixels.
     */
    public void setItemPriceMargins(int left, int right, int top, int bottom) {
        this.itemPriceMarginLeft = (int) (left * density);
        this.itemPriceMarginRight = (int) (right * density);
        this.itemPriceMarginTop = (int) (top * density);
        this.itemPriceMarginBottom = (int) (bottom * density);
    }

    public void setItemSalePriceMargins(int left, int right, int top, int bottom) {
        this.itemSalePriceMarginLeft = (int) (left * density);
        this.itemSalePriceMarginRight = (int) (right * density);
        this.itemSalePriceMarginTop = (int) (top * density);
        this.itemSalePriceMarginBottom = (int) (bottom * density);
    }

    public void setItemTitleMargins(int left, int right, int top, int bottom) {
        this.itemTitleMarginLeft = (int) (left * density);
        this.itemTitleMarginRight = (int) (right * density);
        this.itemTitleMarginTop = (int) (top * density);
        this.itemTitleMarginBottom = (int) (bottom * density);
    }

}
