/*
 * Gson reads the response's "data" object into one promotion; getData returns null when the field
 * is absent.
 */
package com.ixlera.sdk.promotions.model.promotion;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper of one promotion.
 */
public class SinglePromotionResponse {

    @SerializedName("data")
    private Promotion data;

    public Promotion getData() {
        return data;
    }
}
