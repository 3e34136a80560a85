package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play billing helper (IabHelper, shrunk to b). Setup succeeds and a restore finds
 * nothing; a purchase never completes (the listener hears of a cancel) unless a test calls
 * {@link #grantNextPurchase()}.
 */
public class b {
    private static boolean grantNextPurchase;

    public b(Context context, String base64PublicKey) {
    }

    /** Test hook: the next purchase completes. */
    public static void grantNextPurchase() {
        grantNextPurchase = true;
    }

    public void a(boolean debugLogging) {
    }

    public void a(e setupListener) {
        setupListener.a(new c(0));
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }

    public void a(Activity activity, String sku, String itemType, int requestCode, f listener, String payload) {
        if (grantNextPurchase) {
            grantNextPurchase = false;
            listener.a(new c(0), new g(sku));
        } else {
            listener.a(new c(-1005), null);
        }
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public d a(boolean querySkuDetails, List<String> moreSkus) {
        return new d(new ArrayList<String>());
    }

    public void a() {
    }
}
