package com.nativemob.client.helper;

import android.content.Context;

/**
 * Stand-in for the nativemob crash reporter: reports nothing.
 */
public final class CrashReporter {
    private CrashReporter() {
    }

    public static void report(Context context) {
    }
}
