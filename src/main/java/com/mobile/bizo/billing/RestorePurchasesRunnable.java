package com.mobile.bizo.billing;

import android.os.Handler;

/**
 * Queries the owned items off the UI thread and hands each to onItemBought(sku, true) on the
 * handler's thread.
 */
final class RestorePurchasesRunnable implements Runnable {
    private final BillingActivity activity;
    private final Handler handler;

    RestorePurchasesRunnable(BillingActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        // queryInventory blocks, so this runs off the UI thread. Each owned sku is posted on its
        // own, with true marking it as restored.
        for (final String sku : activity.mHelper.queryInventory(false, null).getAllOwnedSkus()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.onItemBought(sku, true);
                }
            });
        }
    }
}
