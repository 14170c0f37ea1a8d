/*
 * Gson reads the campaign's id and hash and the list of recommendations into fields that have
 * getters only.
 */
package com.ixlera.sdk.content.model.recommendation;

import com.google.gson.annotations.SerializedName;
import com.ixlera.sdk.content.widgets.dataModel.Recommendation;

import java.util.List;

/**
 * Recommendations of a campaign, in the order the platform ranks them.
 */
public class RecommendationResponse {

    @SerializedName("campaignId")
    private String campaignId;

    @SerializedName("campaignHash")
    private String campaignHash;

    /**
     * ContentWidgetLoader.load walks this list in order, making one widget item per entry and
     * giving each one the campaign hash and id.
     */
    @SerializedName("data")
    private List<Recommendation> data;

    public String getCampaignId() {
        return campaignId;
    }

    public String getCampaignHash() {
        return campaignHash;
    }

    public List<Recommendation> getData() {
        return data;
    }
}
