package com.ixlera.sdk.promotions.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * This model class holds data of how vouchers codes are returned in response from platform.
 */
public class VoucherCodesData {
    /**
     * Each SerializedName must match the platform's JSON key exactly. Gson leaves a field null
     * when its key is absent, so any getter here may return null.
     */
    @SerializedName("code")
    private String code;

    @SerializedName("status")
    private String status;

    @SerializedName("clientUuid")
    private String clientUuid;

    @SerializedName("poolUuid")
    private String poolUuid;

    /**
     * This holds a point in time, as a Date, not a duration.
     */
    @SerializedName("expireIn")
    private Date expireIn;

    @SerializedName("redeemAt")
    private Date redeemAt;

    @SerializedName("assignedAt")
    private Date assignedAt;

    @SerializedName("createdAt")
    private Date createdAt;

    @SerializedName("updatedAt")
    private Date updatedAt;

    /**
     * Returns date of assigning voucher.
     * @return date of assigning voucher
    */
    public Date getAssignedAt() {
        return assignedAt;
    }

    /**
     * Returns client uuid.
     * @return client uuid
    */
    public String getClientUuid() {
        return clientUuid;
    }

    /**
     * Returns voucher code.
     *
     * @return voucher code
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns date of creating voucher.
     * @return date of creating voucher
    */
    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns date of expiring voucher.
     * @return date of expiring voucher
    */
    public Date getExpireIn() {
        return expireIn;
    }

    /**
     * Returns pool uuid.
     * @return pool uuid
     */
    public String getPoolUuid() {
        return poolUuid;
    }

    /**
     * Returns date of redeeming voucher.
     * @return date of redeeming voucher
     */
    public Date getRedeemAt() {
        return redeemAt;
    }

    /**
     * Returns voucher code status {@link VoucherCodeStatus}.
     * @return voucher code status
     */
    public VoucherCodeStatus getStatus() {
        // Status is kept as the raw API string and converted on every call. The mapping from
        // string to enum lives only in VoucherCodeStatus.getStatus.
        return VoucherCodeStatus.getStatus(status);
    }

    /**
     * Returns date of updating voucher.
     * @return date of updating voucher
    */
    public Date getUpdatedAt() {
        return updatedAt;
    }

}
