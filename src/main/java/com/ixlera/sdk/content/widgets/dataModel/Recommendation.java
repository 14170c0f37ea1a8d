package com.ixlera.sdk.content.widgets.dataModel;

import com.google.gson.annotations.SerializedName;
import com.ixlera.sdk.content.model.BaseModel;

/**
 * One recommended product: its id beside the data its card shows.
 */
public class Recommendation extends ContentWidgetRecommendationDataModel implements BaseModel {

    @SerializedName("itemId")
    private String itemId;

    public String getItemId() {
        return itemId;
    }
}
