package com.mobile.bizo.videolibrary;

import android.content.DialogInterface;

final class LongMovieWarningListener implements DialogInterface.OnClickListener {
	private FrameChooser chooser;

	LongMovieWarningListener(FrameChooser chooser) {
		this.chooser = chooser;
	}

	/**
	 * Does not check which button; whichever one it is set on starts editing.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		chooser.beginEditing();
	}
}
