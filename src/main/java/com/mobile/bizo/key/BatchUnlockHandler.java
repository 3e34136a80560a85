package com.mobile.bizo.key;

import com.batch.android.BatchUnlockListener;
import com.batch.android.Offer;

/**
 * Unlocks the features of offers Batch redeems without a code.
 */
final class BatchUnlockHandler implements BatchUnlockListener {
	private final BatchActivity activity;

	BatchUnlockHandler(BatchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRedeemAutomaticOffer(Offer offer) {
		// false marks a fresh redeem, as with a typed code, not a restore.
		activity.handleUnlockedFeatures(offer.getFeatures(), false);
	}
}
