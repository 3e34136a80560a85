package com.mobile.bizo.common;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the user's country.
 */
public final class LocaleHelper {
    private LocaleHelper() {
    }

    /**
     * The SIM's country code, else the network's; null when neither is known.
     */
    public static String getUserCountryFromTelephony(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) return null;
        String country = telephonyManager.getSimCountryIso();
        // An empty SIM code counts as unknown, just like no SIM, and falls back to the network's
        // code.
        if (country == null || country.length() == 0) country = telephonyManager.getNetworkCountryIso();
        return country == null || country.length() == 0 ? null : country;
    }
}
