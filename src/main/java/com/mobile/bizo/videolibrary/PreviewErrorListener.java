package com.mobile.bizo.videolibrary;

import android.media.MediaPlayer;

final class PreviewErrorListener implements MediaPlayer.OnErrorListener {
	private FrameChooser chooser;

	PreviewErrorListener(FrameChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		chooser.showValidationError();
		// True marks the error handled, so no completion callback follows.
		return true;
	}
}
