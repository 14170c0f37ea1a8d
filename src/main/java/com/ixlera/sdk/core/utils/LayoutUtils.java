package com.ixlera.sdk.core.utils;

public class LayoutUtils {

    /**
     * How many cards fit side by side in the width, with the spacing between them; at least one.
     * For example cards of 100 with spacing 10 in a width of 320 give 2.
     */
    public static int calculateItemsPerRow(int cardWidth, float width, int spacing) {
        return Math.max(1, (int) ((width + spacing) / (cardWidth + spacing)));
    }
}
