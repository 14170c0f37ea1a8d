package com.ixlera.sdk.promotions.model;

/**
 * Status of a voucher code, by its API name.
 */
public enum VoucherCodeStatus {
    ASSIGNED,
    REDEEMED,
    EXPIRED,
    UNKNOWN;

    /**
     * @return the status of that API name; UNKNOWN for null or a name this SDK does not know
     */
    public static VoucherCodeStatus getStatus(String status) {
        for (VoucherCodeStatus value : values()) {
            if (value.name().equals(status)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
