package com.ixlera.sdk.core.utils;

import java.util.Currency;

public class CurrencyUtils {

    /**
     * @return the symbol of an ISO 4217 code in the default locale (e.g. "USD" gives "$" in the
     * US); a code that is no currency is returned as it is
     */
    public static String getCurrencySymbol(String currencyCode) {
        try {
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (IllegalArgumentException | NullPointerException e) {
            return currencyCode;
        }
    }
}
