package com.mobile.bizo.key;

import com.batch.android.BatchCodeListener;
import com.batch.android.FailReason;
import com.batch.android.Feature;
import com.batch.android.Offer;

/**
 * Result of redeeming a promo code: hides the verifying dialog, then unlocks the offer's features
 * or reports the failure.
 */
final class BatchCodeHandler implements BatchCodeListener {
	private final BatchActivity activity;
	private final UnlockListener listener;

	BatchCodeHandler(BatchActivity activity, UnlockListener listener, boolean showDialog) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onRedeemCodeSuccess(String code, Offer offer) {
		// The dialog is hidden first on both the success and the failure path.
		activity.hideBatchVeryfingDialog();
		// false marks a fresh redeem, not a restore. The listener, if present, then hears each
		// feature's reference with the Batch source.
		activity.handleUnlockedFeatures(offer.getFeatures(), false);
		if (listener != null) {
			for (Feature feature : offer.getFeatures()) {
				listener.unlock(feature.getReference(), UnlockSource.UnlockSourceBatch);
			}
		}
	}

	@Override
	public void onRedeemCodeFailed(String code, FailReason reason) {
		activity.hideBatchVeryfingDialog();
		activity.handleBatchError(reason);
	}
}
