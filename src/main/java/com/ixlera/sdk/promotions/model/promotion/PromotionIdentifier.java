package com.ixlera.sdk.promotions.model.promotion;

import com.google.gson.annotations.SerializedName;

/**
 * Names one promotion in a batch activation or deactivation.
 */
public class PromotionIdentifier {

    @SerializedName("uuid")
    private final String uuid;

    public PromotionIdentifier(String uuid) {
        this.uuid = uuid;
    }
}
