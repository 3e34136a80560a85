package com.mobile.bizo.billing;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;

/**
 * Turns billing on when the helper's setup succeeds, then restores owned items if wanted.
 */
final class BillingSetupListener implements IabHelper.OnIabSetupFinishedListener {
    private final BillingActivity activity;

    BillingSetupListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // On failure, billingSupported keeps its old value and no restore runs.
        if (!result.isSuccess()) return;
        activity.billingSupported = true;
        if (activity.isBillingRestoreNeeded()) activity.restorePurchasesAsync();
    }
}
