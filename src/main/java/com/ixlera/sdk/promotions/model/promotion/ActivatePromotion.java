package com.ixlera.sdk.promotions.model.promotion;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a promotion's activation or deactivation: the promotion and a message that goes with it.
 */
public class ActivatePromotion {

    @SerializedName("uuid")
    private final String uuid;

    @SerializedName("message")
    private final String message;

    public ActivatePromotion(String uuid, String message) {
        this.uuid = uuid;
        this.message = message;
    }
}
