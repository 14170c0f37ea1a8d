package com.ixlera.sdk.core.utils;

import android.content.Context;

public class ViewUtils {

    /**
     * Puts the alpha (0 to 1) in front of a "#RRGGBB" colour, e.g. "#FF0000" and 0.5 give
     * "#80FF0000". An alpha already in the colour is replaced.
     */
    public static String addAlpha(String color, float alpha) {
        return String.format("#%02X%s", Math.round(alpha * 255), color.substring(color.length() - 6));
    }

    public static float dp2px(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
