package com.mobile.bizo.videolibrary;

import android.view.View;

/**
 * The pro option opens the upgrade dialog.
 */
final class ProClickListener implements View.OnClickListener {
	private final VideoEditor activity;

	ProClickListener(VideoEditor activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The dialog belongs to VideoEditor; this only forwards the click.
		activity.showProUpgradeDialog();
	}
}
