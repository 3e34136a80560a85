package com.mobile.bizo.billing;

import com.android.vending.billing.util.c;
import com.android.vending.billing.util.e;

/**
 * Turns billing on when the helper's setup succeeds, then restores owned items if wanted.
 */
final class BillingSetupListener implements e {
    private final BillingActivity activity;

    BillingSetupListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(c result) {
        if (!result.a()) return;
        activity.billingSupported = true;
        if (activity.isBillingRestoreNeeded()) activity.restorePurchasesAsync();
    }
}
