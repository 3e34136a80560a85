package com.mobile.bizo.billing;

import com.android.vending.billing.util.c;
import com.android.vending.billing.util.f;
import com.android.vending.billing.util.g;
import com.greenapp.slowmotion.R;

/**
 * A finished purchase hands its item to onItemBought; a failed or canceled one shows the billing
 * message.
 */
final class BillingPurchaseListener implements f {
    private final BillingActivity activity;

    BillingPurchaseListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(c result, g purchase) {
        if (result.a() && purchase != null) {
            activity.onItemBought(purchase.a(), false);
        } else {
            activity.showToastOnUI(activity.getString(R.string.billing_purchase_failed));
        }
    }
}
