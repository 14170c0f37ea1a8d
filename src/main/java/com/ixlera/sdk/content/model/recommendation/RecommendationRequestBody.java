/*
 * Serializable request body holding one product id, written to JSON under
 * "product:retailer_part_no"; the setter returns this so calls can chain.
 */
package com.ixlera.sdk.content.model.recommendation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class RecommendationRequestBody implements Serializable {

    @Expose
    @SerializedName("product:retailer_part_no")
    String productId;

    public RecommendationRequestBody setProductId(String productId) {
        this.productId = productId;
        return this;
    }

}
