/*
 * Builds and fills the RecyclerView card of one recommended product from a shared appearance. The
 * constructor styles the card once: its size comes from the appearance's layout, the image size is
 * a ratio of that size, and fonts, colours, gravities and margins come from the item layout. bind
 * fills the texts, image, price styling and action button for each item the holder shows, and can
 * run again on the same holder with another item. A click on the card passes the item to the
 * listener. A click on the action button flips the item's action state, swaps the button's
 * drawable, then hands the button to the item.
 */
package com.ixlera.sdk.content.widgets.viewholder;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlera.sdk.R;
import com.ixlera.sdk.content.widgets.item.RecommendationWidgetItem;
import com.ixlera.sdk.content.widgets.layout.ContentWidgetBaseLayout;
import com.ixlera.sdk.content.widgets.layout.ContentWidgetBasicProductItemLayout;
import com.ixlera.sdk.content.widgets.model.ContentWidgetAppearance;
import com.ixlera.sdk.core.listeners.DataActionListener;
import com.squareup.picasso.Picasso;

/**
 * Card of one recommended product, drawn as the appearance's item layout says. A click on the card
 * goes to the listener; a click on the action button toggles the item's state first.
 */
public class RecommendationViewHolder extends RecyclerView.ViewHolder {

    /**
     * Public, unlike the other views; bind shows it only for items that have an action state.
     */
    public final ImageButton actionButton;

    private final ImageView image;
    private final TextView name;
    private final TextView price;
    private final TextView salePrice;

    private final ContentWidgetAppearance appearance;
    private final DataActionListener<RecommendationWidgetItem> listener;

    public RecommendationViewHolder(View itemView, ContentWidgetAppearance appearance, DataActionListener<RecommendationWidgetItem> listener) {
        super(itemView);
        this.appearance = appearance;
        this.listener = listener;
        actionButton = itemView.findViewById(R.id.recommendation_action);
        image = itemView.findViewById(R.id.recommendation_image);
        name = itemView.findViewById(R.id.recommendation_name);
        price = itemView.findViewById(R.id.recommendation_price);
        salePrice = itemView.findViewById(R.id.recommendation_sale_price);

        // All sizing and styling that depends on the appearance alone is done here, once per
        // holder, rather than on every bind.
        ContentWidgetBasicProductItemLayout layout = getItemLayout();
        ContentWidgetBaseLayout.CardViewSize card = appearance.layout.cardViewSize;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(card.width, card.height));
        // The ratios scale the card and the result is truncated to whole pixels: a 300×400 card
        // with ratios 0.8 and 0.5 gives a 240×200 image, with imageMargin added on every side.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) (card.width * layout.imageWidthToCardWidthRatio),
                (int) (card.height * layout.imageHeightToCardHeightRatio));
        imageParams.setMargins(layout.imageMargin, layout.imageMargin, layout.imageMargin, layout.imageMargin);
        image.setLayoutParams(imageParams);
        style(name, layout.itemTitleStyle, layout.itemTitleColor, layout.itemTitleGravity,
                layout.itemTitleMarginLeft, layout.itemTitleMarginTop, layout.itemTitleMarginRight, layout.itemTitleMarginBottom);
        // The title size is set apart from style, which takes no size; the price size is left to
        // bind because it depends on whether the item is on sale.
        name.setTextSize(layout.itemTitleSize);
        style(price, layout.itemPriceStyle, layout.itemPriceColor, layout.itemPriceGravity,
                layout.itemPriceMarginLeft, layout.itemPriceMarginTop, layout.itemPriceMarginRight, layout.itemPriceMarginBottom);
        style(salePrice, layout.itemSalePriceStyle, layout.itemSalePriceColor, layout.itemSalePriceGravity,
                layout.itemSalePriceMarginLeft, layout.itemSalePriceMarginTop, layout.itemSalePriceMarginRight, layout.itemSalePriceMarginBottom);
        salePrice.setTextSize(layout.itemSalePriceSize);
        ((LinearLayout) itemView.findViewById(R.id.recommendation_prices)).setOrientation(layout.itemSalePriceOrientation);
        ((FrameLayout.LayoutParams) actionButton.getLayoutParams()).gravity = layout.imageButtonCustomActionGravity;
    }

    /**
     * Expects the appearance's item layout to be a ContentWidgetBasicProductItemLayout; any other
     * kind fails the cast.
     */
    public ContentWidgetBasicProductItemLayout getItemLayout() {
        return (ContentWidgetBasicProductItemLayout) appearance.itemLayout;
    }

    /**
     * Shows the item. When it is discounted and sale prices are visible, the regular price is
     * struck through in its own colour and size (-1: the price's) beside the sale price.
     */
    public void bind(RecommendationWidgetItem item) {
        ContentWidgetBasicProductItemLayout layout = getItemLayout();
        // A discounted item is still drawn as not on sale when the layout hides sale prices: no
        // strike-through, the normal price colour and size, and no sale price.
        boolean onSale = item.isDiscounted() && layout.isItemSalePriceVisible;

        name.setText(item.getName());
        Picasso.with(itemView.getContext()).load(item.getImageUrl()).into(image);
        price.setText(item.formatPrice(item.getPrice(), layout.priceGroupSeparator, layout.priceDecimalSeparator));
        // The flag is set or cleared on every bind, so a recycled holder does not keep the
        // strike-through from an earlier sale item.
        price.setPaintFlags(onSale ? price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // -1 means unset: with itemRegularPriceColor -1, a sale item's struck price keeps
        // itemPriceColor.
        price.setTextColor(onSale && layout.itemRegularPriceColor != -1 ? layout.itemRegularPriceColor : layout.itemPriceColor);
        price.setTextSize(onSale && layout.itemRegularPriceSize != -1 ? layout.itemRegularPriceSize : layout.itemPriceSize);
        salePrice.setVisibility(onSale ? View.VISIBLE : View.GONE);
        // Setting null clears the sale price text left by an earlier item.
        salePrice.setText(onSale ? item.formatPrice(item.getSalePrice(), layout.priceGroupSeparator, layout.priceDecimalSeparator) : null);

        // Both click handlers are set again on every bind, so they act on the item now shown.
        itemView.setOnClickListener(v -> listener.onDataAction(item));
        actionButton.setVisibility(item.actionState != null ? View.VISIBLE : View.GONE);
        // The handler reads item.actionState with no null check, so it relies on the button being
        // hidden for items without one.
        actionButton.setOnClickListener(v -> {
            item.actionState.setSelected(!item.actionState.isSelected());
            actionButton.setImageDrawable(item.actionState.isSelected()
                    ? layout.itemActionButton.selectedStateDrawable : layout.itemActionButton.defaultStateDrawable);
            // The item is called last, so it sees the new selection state and the updated
            // drawable.
            item.handleActionClick(actionButton);
        });
    }

    /**
     * The view's layout params must be margin layout params, or the cast in the last step fails.
     */
    private static void style(TextView view, Typeface typeface, int color, int gravity, int left, int top, int right, int bottom) {
        view.setTypeface(typeface);
        view.setTextColor(color);
        view.setGravity(gravity);
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
    }
}
