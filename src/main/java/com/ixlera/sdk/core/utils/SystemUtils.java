package com.ixlera.sdk.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SystemUtils {

    /**
     * @return the host of the URL, e.g. "https://api.example.com/v4/" gives "api.example.com"
     */
    public static String cutUrl(String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * Opens the URL in the application that handles it, also from a non-activity context.
     */
    public static void openURL(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * A deep link opens like a URL, in the screen of the application that handles it.
     */
    public static void openDeepLink(Context context, String deepLink) {
        openURL(context, deepLink);
    }
}
