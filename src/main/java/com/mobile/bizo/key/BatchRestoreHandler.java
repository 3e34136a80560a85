package com.mobile.bizo.key;

import com.batch.android.BatchRestoreListener;
import com.batch.android.Feature;

import java.util.List;

/**
 * Unlocks the features a Batch restore finds.
 */
final class BatchRestoreHandler implements BatchRestoreListener {
	private final BatchActivity activity;

	BatchRestoreHandler(BatchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRestoreSucceed(List<Feature> features) {
		// true marks these features as restored rather than newly redeemed.
		activity.handleUnlockedFeatures(features, true);
	}
}
