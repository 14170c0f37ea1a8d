package com.ixlera.sdk.content.widgets.loader;

import com.ixlera.sdk.content.Content;
import com.ixlera.sdk.content.model.recommendation.RecommendationRequestBody;
import com.ixlera.sdk.content.model.recommendation.RecommendationResponse;
import com.ixlera.sdk.content.widgets.dataModel.Recommendation;
import com.ixlera.sdk.content.widgets.item.RecommendationWidgetItem;
import com.ixlera.sdk.content.widgets.item.WidgetItem;
import com.ixlera.sdk.content.widgets.model.ContentWidgetOptions;
import com.ixlera.sdk.core.net.IDataApiCall;

import java.util.ArrayList;

/**
 * Fetches the recommendations that a widget's options name and turns them into widget items.
 */
public class ContentWidgetLoader {

    private final ContentWidgetOptions options;
    private IDataApiCall<RecommendationResponse> call;
    private ContentWidgetLoadCallback callback;

    public ContentWidgetLoader(ContentWidgetOptions options) {
        this.options = options;
    }

    /**
     * Prepares the recommendation request for the options' slug and product.
     */
    public ContentWidgetLoader initialize() {
        call = Content.getRecommendations(options.slug, new RecommendationRequestBody().setProductId(options.productId));
        return this;
    }

    public void setCallback(ContentWidgetLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Each call sends the request again. The callback receives one item per recommendation, on the
     * main thread.
     */
    public void load() {
        call.execute(response -> {
            ArrayList<WidgetItem> items = new ArrayList<>();
            for (Recommendation recommendation : response.getData()) {
                items.add(new RecommendationWidgetItem(recommendation, recommendation, response.getCampaignHash(), response.getCampaignId()));
            }
            callback.onSuccess(items);
        }, apiError -> callback.onError(apiError));
    }
}
