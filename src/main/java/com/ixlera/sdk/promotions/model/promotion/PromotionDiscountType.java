package com.ixlera.sdk.promotions.model.promotion;

/**
 * This enum class holds information about available promotion discount types.
 */

public enum PromotionDiscountType {

    /**
     * When discount is not specified.
     */
    NONE("NONE"),

    /**
     * When discount value is expressed in percent.
     */
    PERCENT("PERCENT"),

    /**
     * When discount value is expressed in particular amount of money.
     */
    AMOUNT("AMOUNT"),

    /**
     * Multiple discounts.
     */
    MULTIBUY("MULTIBUY"),

    /**
     * 2 for 1.
     */
    TWO_FOR_ONE("2_FOR_1"),

    /**
     * TWO_FOR_ONE's API name "2_FOR_1" differs from its constant name, so valueOf cannot parse API
     * values. Use getByApiName instead.
     */
    POINTS("POINTS"),

    /**
     * Unknown discount.
     */
    UNKNOWN("UNKNOWN");

    private final String apiName;

    PromotionDiscountType(String apiName) {
        this.apiName = apiName;
    }

    /**
     * Check if promotion discount is contains in enum.
     * @param apiName promotion discount.
     * @return true if the promotion discount is known, false otherwise.
     */
    public static boolean contains(String apiName) {
        // This returns false for null, unmatched strings and the literal "UNKNOWN", because all
        // three resolve to UNKNOWN.
        return !getByApiName(apiName).equals(PromotionDiscountType.UNKNOWN);
    }


    /**
     * Returns parsed promotion discount from string.
     * @param apiName promotion discount.
     * @return parsed promotion discount or unknown.
     */
    public static PromotionDiscountType getByApiName(String apiName) {
        for (PromotionDiscountType discountType : PromotionDiscountType.values()) {
            // The match is exact and case-sensitive. A null apiName never matches, so it falls
            // through to UNKNOWN instead of throwing.
            if (discountType.getApiName().equals(apiName)) {
                return discountType;
            }
        }
        return PromotionDiscountType.UNKNOWN;
    }

    /**
     * Get API name of promotion discount.
     *
     * @return API name of promotion discount.
     */
    public String getApiName() {
        return apiName;
    }
}
