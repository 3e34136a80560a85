package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play billing helper (IabHelper). Setup succeeds and a restore finds nothing; a
 * purchase never completes (the listener hears of a cancel) unless a test calls
 * {@link #grantNextPurchase()}.
 */
public class IabHelper {
    private static boolean grantNextPurchase;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test hook: the next purchase completes. */
    public static void grantNextPurchase() {
        grantNextPurchase = true;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0));
    }

    public boolean isAsyncInProgress() {
        return false;
    }

    public void flagEndAsync() {
    }

    /**
     * Answers at once; the real helper answers only after the purchase screen returns through
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (grantNextPurchase) {
            grantNextPurchase = false;
            listener.onIabPurchaseFinished(new IabResult(0), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(-1005), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        return new Inventory(new ArrayList<String>());
    }

    public void dispose() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /** purchase is null when the purchase failed. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
