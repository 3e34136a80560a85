package com.mobile.bizo.videolibrary;

import android.view.View;

final class StartClickListener implements View.OnClickListener {
	private FrameChooser chooser;

	StartClickListener(FrameChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onClick(View v) {
		// Starts editing, or first warns when the movie is long.
		chooser.startEditOrWarn();
	}
}
