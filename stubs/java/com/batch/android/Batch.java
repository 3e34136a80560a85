package com.batch.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Batch SDK entry point: the lifecycle calls do nothing.
 */
public final class Batch {
    private Batch() {
    }

    public static void setConfig(Config config) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }
}
