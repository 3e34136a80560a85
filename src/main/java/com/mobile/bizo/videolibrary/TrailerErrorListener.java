package com.mobile.bizo.videolibrary;

import android.media.MediaPlayer;

/** The trailer is only shown while encoding, so its errors are swallowed. */
final class TrailerErrorListener implements MediaPlayer.OnErrorListener {
	private FrameChooser chooser;

	TrailerErrorListener(FrameChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		// True means handled, so VideoView shows no error dialog and no completion follows.
		return true;
	}
}
