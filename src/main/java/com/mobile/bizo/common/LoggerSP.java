package com.mobile.bizo.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * A log kept in SharedPreferences, holding at most maxEntries entries; the oldest entry is
 * overwritten first.
 */
public class LoggerSP {
    private final SharedPreferences preferences;
    private final int maxEntries;

    public LoggerSP(Context context, String preferencesName, int maxEntries) {
        this.preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        this.maxEntries = maxEntries;
    }

    public synchronized void log(String message) {
        int next = preferences.getInt("next", 0);
        // Entries fill the slots next % maxEntries. With maxEntries 3, the fourth message (next 3)
        // overwrites entry0. A maxEntries of 0 throws ArithmeticException.
        preferences.edit().putString("entry" + (next % maxEntries), new Date() + ": " + message)
                .putInt("next", next + 1).apply();
    }
}
