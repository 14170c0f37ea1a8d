package com.ixlera.sdk.promotions.model;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper of the voucher code assigned to the client.
 */
public class AssignVoucherResponse {

    @SerializedName("data")
    private VoucherCodesData data;

    public VoucherCodesData getData() {
        return data;
    }
}
