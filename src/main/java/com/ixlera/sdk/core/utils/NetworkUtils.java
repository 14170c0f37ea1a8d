package com.ixlera.sdk.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixlera.sdk.core.Ixlera;

/**
 * Facts about the device's network.
 */
public class NetworkUtils {

    /**
     * Read once, when the class is first used.
     */
    public static final ConnectionInfo networkInfo = new ConnectionInfo();

    /**
     * A value that cannot be had is null. The cell values are set only on a mobile network.
     */
    public static class ConnectionInfo {
        /**
         * "WIFI", "MOBILE", … or "NONE" without a connection.
         */
        public final String networkType;
        public final String networkCountry;
        public String cellType;
        public String cellCarrier;
        public final String cellCountry;
        public Boolean cellRoaming;

        @SuppressWarnings("deprecation")
        private ConnectionInfo() {
            Context context = Ixlera.getApplicationContext();
            NetworkInfo active = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkType = active == null ? "NONE" : active.getTypeName();
            networkCountry = orNull(telephony.getNetworkCountryIso());
            cellCountry = orNull(telephony.getSimCountryIso());
            if (active != null && active.getType() == ConnectivityManager.TYPE_MOBILE) {
                cellType = orNull(active.getSubtypeName());
                cellCarrier = orNull(telephony.getNetworkOperatorName());
                cellRoaming = telephony.isNetworkRoaming();
            }
        }

        private static String orNull(String value) {
            return value == null || value.isEmpty() ? null : value;
        }
    }
}
