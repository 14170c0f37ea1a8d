/*
 * Wraps one recommendation and its data model as a widget item that sends click, seen and custom
 * action events with its campaign id and hash. The constructor works out from the two prices
 * whether the item is discounted. attachAction must run before handleActionClick, because the
 * click handler reads the action state and its listener.
 */
package com.ixlera.sdk.content.widgets.item;

import android.widget.ImageButton;

import com.ixlera.sdk.R;
import com.ixlera.sdk.content.widgets.action.ImageButtonCustomAction;
import com.ixlera.sdk.content.widgets.action.PredefinedActionType;
import com.ixlera.sdk.content.widgets.dataModel.ContentWidgetRecommendationDataModel;
import com.ixlera.sdk.content.widgets.dataModel.Recommendation;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.utils.CurrencyUtils;
import com.ixlera.sdk.core.utils.PriceUtils;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;
import com.ixlera.sdk.event.model.ai.RecommendationClickEvent;
import com.ixlera.sdk.event.model.ai.RecommendationSeenEvent;

public class RecommendationWidgetItem extends WidgetItem {

    private ContentWidgetRecommendationDataModel dataModel;

    private Recommendation recommendation;

    private boolean discounted = false;

    private boolean seen = false;

    private String campaignHash, campaignId;

    /**
     * Fields are assigned before updateDiscountState because it reads the prices through
     * dataModel.
     */
    public RecommendationWidgetItem(ContentWidgetRecommendationDataModel dataModel,
                                    Recommendation recommendation, String campaignHash, String campaignId) {
        this.dataModel = dataModel;
        this.campaignHash = campaignHash;
        this.campaignId = campaignId;
        this.recommendation = recommendation;
        updateDiscountState();
    }

    /**
     * Discounted only when the regular price is strictly greater than the sale price, e.g. "100"
     * and "80" gives true, "80" and "80" gives false; a sale price that is not null requires both
     * strings to parse as floats, or a NumberFormatException is thrown.
     */
    private void updateDiscountState() {
        if (getSalePrice() == null) {
            this.discounted = false;
        } else {
            float price = Float.parseFloat(getPrice());
            float salePrice = Float.parseFloat(getSalePrice());
            if (price > salePrice) {
                this.discounted = true;
            }
        }
    }

    @Override
    public void sendClickEvent() {
        // Passes the product name both as the event name and as the name argument, plus the
        // recommendation's item id.
        RecommendationClickEvent event = new RecommendationClickEvent(getName(), recommendation.getItemId(), getName(), getCampaignId(), getCampaignHash());
        Tracker.send(event);
    }

    public String getCampaignHash() {
        return campaignHash;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCurrency() {
        return CurrencyUtils.getCurrencySymbol(dataModel.getPriceCurrency());
    }

    public String getImageUrl() {
        return dataModel.getImage();
    }

    @Override
    public Recommendation getModel() {
        return recommendation;
    }

    public String getPrice() {
        return dataModel.getPrice() != null ? dataModel.getPrice() : null;
    }

    public String getItemId() {
        return recommendation.getItemId();
    }

    public String getSalePrice() {
        return dataModel.getSalePrice() != null ? dataModel.getSalePrice() : null;
    }

    public String getName() {
        return dataModel.getName();
    }

    public boolean isDiscounted() {
        return discounted;
    }

    public boolean isSeen() {
        return seen;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    /**
     * The seen flag makes this send at most once until setSeen(false) is called.
     */
    public void trackSeen() {
        if (!isSeen()) {
            RecommendationSeenEvent event = new RecommendationSeenEvent(getName(), getItemId(), getName(), getCampaignId(), getCampaignHash());
            Tracker.send(event);
            setSeen(true);
        }
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public String formatPrice(String priceValue, char groupSeparator, char decimalSeparator) {
        // A null price value is passed on as null into the price_format string along with the
        // currency symbol.
        String price = priceValue != null ? PriceUtils.format(priceValue, groupSeparator, decimalSeparator) : null;
        return Ixlera.getApplicationContext().getString(R.string.price_format, price, this.getCurrency());
    }

    public void handleActionClick(ImageButton actionButton) {

        // String.matches treats its argument as a regular expression, so the predefined action
        // string is checked against the like action's string as a pattern, not by plain equality.
        if (actionState.action.predefinedAction.getPredefinedAction().matches(PredefinedActionType.SEND_LIKE_EVENT.getPredefinedAction())) {
            // Sends "product.like" when the state is selected and "product.dislike" otherwise,
            // with the current selection as the click finds it.
            Tracker.send(new CustomEvent(actionState.getEventName(actionState.selected), dataModel.getName(),
                    new TrackerParams.Builder()
                            .add("productId", recommendation.getItemId())
                            .add("name", dataModel.getName())
                            .add("campaignId", campaignId)
                            .add("campaignHash", campaignHash)
                            .build()));
        }

        // The click listener is called for every action, whether or not an event was sent, and
        // must be set on the action or this throws NullPointerException.
        actionState.action.listener.onReceiveClickAction(recommendation, actionState.selected, actionButton);
    }

    @Override
    public void attachAction(ImageButtonCustomAction action) {
        // A new state replaces any earlier one, and the action's selectable flag decides whether
        // the listener is asked for the initial selection.
        this.actionState = new ItemActionState(action);
        actionState.updateState(this, action.isSelectable());
    }
}
