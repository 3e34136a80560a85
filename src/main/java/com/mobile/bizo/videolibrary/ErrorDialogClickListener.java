package com.mobile.bizo.videolibrary;

import android.content.DialogInterface;

/**
 * Closing the error dialog closes the frame chooser.
 */
final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
	private FrameChooser chooser;

	ErrorDialogClickListener(FrameChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		chooser.finish();
	}
}
