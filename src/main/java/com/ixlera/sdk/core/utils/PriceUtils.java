package com.ixlera.sdk.core.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class PriceUtils {

    /**
     * Formats a decimal price with two decimals and the given separators, e.g. "1234.5" with ' '
     * and ',' gives "1 234,50".
     */
    public static String format(String price, char groupSeparator, char decimalSeparator) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(groupSeparator);
        symbols.setDecimalSeparator(decimalSeparator);
        return new DecimalFormat("#,##0.00", symbols).format(new BigDecimal(price));
    }
}
