/*
 * Base activity for in-app purchases through IabHelper, with hooks that subclasses override to
 * supply the key and to react to results. initBilling creates the helper and starts its
 * asynchronous setup through a BillingSetupListener. purchaseItem launches the purchase flow, and
 * the result comes back through onActivityResult to mPurchaseFinishedListener. billingSupported
 * starts false, and purchaseItem refuses to buy until it is true.
 */
package com.mobile.bizo.billing;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.greenapp.slowmotion.R;
import com.mobile.bizo.key.KeyActivity;

public abstract class BillingActivity extends KeyActivity {
    protected static final String TAG = "BillingActivity";

    /**
     * Request code passed to launchPurchaseFlow, which lets the helper's handleActivityResult
     * recognise the purchase result when it returns.
     */
    protected static final int BILLING_REQUEST_CODE = 1527;

    protected com.android.vending.billing.util.IabHelper mHelper;
    protected boolean billingSupported = false;

    /**
     * The default key is null, so billing stays off unless a subclass overrides
     * getBillingEncodedPublicKey.
     */
    protected boolean isBillingEnabled() {
        return getBillingEncodedPublicKey() != null;
    }

    protected String getBillingEncodedPublicKey() {
        return null;
    }

    protected boolean isBillingRestoreNeeded() {
        return true;
    }

    /**
     * Default hook only shows a toast; subclasses override it to grant the item.
     */
    protected void onItemBought(String itemId, boolean restored) {
        showToastOnUI(getString(R.string.billing_item_bought) + " itemId=" + itemId + ", restored=" + restored);
    }

    protected void onBillingNotSupported() {
        showToastOnUI(getString(com.facebook.ads.R.dimen.abc_text_size_medium_material));
    }

    protected void onLaunchPurchaseException(Throwable t) {
        showToastOnUI(getString(R.string.billing_launch_purchase_error));
    }

    public void purchaseItem(String itemId) {
        // The billingSupported check comes before any use of mHelper, so an early call only
        // triggers onBillingNotSupported.
        if (!billingSupported) {
            onBillingNotSupported();
            return;
        }

        // Skipped when the helper reports an operation in progress or the activity is finishing, so
        // a second tap during a purchase does nothing.
        if (!mHelper.isAsyncInProgress() && !isFinishing()) {
            mHelper.flagEndAsync();
            // Any Throwable from the launch, runtime errors included, goes to
            // onLaunchPurchaseException instead of propagating out of the click handler.
            try {
                // Launches a one-off "inapp" item with an empty developer payload.
                mHelper.launchPurchaseFlow(this, itemId, "inapp", BILLING_REQUEST_CODE, mPurchaseFinishedListener, "");
            } catch (Throwable t) {
                onLaunchPurchaseException(t);
            }
        }
    }

    protected void initBilling() {
        mHelper = new com.android.vending.billing.util.IabHelper(this, getBillingEncodedPublicKey());
        mHelper.enableDebugLogging(false);
        // Setup runs asynchronously, and its outcome is delivered to a BillingSetupListener that
        // holds this activity.
        mHelper.startSetup(new BillingSetupListener(this));
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the UI thread. The restore itself runs on a separate BillingThread.
     */
    protected void restorePurchasesAsync() {
        BillingThreadGroup threadGroup = new BillingThreadGroup("restorePurchasesThreadGroup");
        Handler handler = new Handler();

        new BillingThread(threadGroup, new RestorePurchasesRunnable(this, handler)).start();
    }

    /**
     * One listener instance is created with the activity and reused for every purchase launch.
     */
    private com.android.vending.billing.util.IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new BillingPurchaseListener(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the helper before the activity is torn down; the null check covers the case
        // where initBilling never ran.
        if (mHelper != null) mHelper.dispose();

        super.onDestroy();
    }

    /**
     * Posts through runOnUiThread, so billing callbacks on background threads can call this
     * directly.
     */
    protected void showToastOnUI(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BillingActivity.this, s, Toast.LENGTH_LONG).show();
            }
        });
    }

}
