package com.mobile.bizo.videolibrary;

import android.media.MediaPlayer;

final class PreviewPreparedListener implements MediaPlayer.OnPreparedListener {
	private FrameChooser chooser;

	PreviewPreparedListener(FrameChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		// Once ready, the preview shows the frame chosen last.
		chooser.seekPreviewTo(chooser.showedFrameTimeMs);
	}
}
