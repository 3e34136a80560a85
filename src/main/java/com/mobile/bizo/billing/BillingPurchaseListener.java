package com.mobile.bizo.billing;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.greenapp.slowmotion.R;

/**
 * A finished purchase hands its item to onItemBought; a failed or canceled one shows the billing
 * message.
 */
final class BillingPurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {
    private final BillingActivity activity;

    BillingPurchaseListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // A success without a purchase object counts as a failure. false marks a new purchase, not
        // a restored one.
        if (result.isSuccess() && purchase != null) {
            activity.onItemBought(purchase.getSku(), false);
        } else {
            activity.showToastOnUI(activity.getString(R.string.billing_purchase_failed));
        }
    }
}
