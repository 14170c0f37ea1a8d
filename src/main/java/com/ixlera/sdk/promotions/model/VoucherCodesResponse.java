package com.ixlera.sdk.promotions.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wrapper of the voucher codes assigned to the client.
 */
public class VoucherCodesResponse {

    @SerializedName("data")
    private List<VoucherCodesData> data;

    public List<VoucherCodesData> getData() {
        return data;
    }
}
