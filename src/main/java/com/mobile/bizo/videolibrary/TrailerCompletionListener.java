package com.mobile.bizo.videolibrary;

import android.media.MediaPlayer;
import android.widget.VideoView;

/** Loops the trailer while the encoding runs. */
final class TrailerCompletionListener implements MediaPlayer.OnCompletionListener {
	private FrameChooser chooser;
	private VideoView video;

	TrailerCompletionListener(FrameChooser chooser, VideoView video) {
		this.chooser = chooser;
		this.video = video;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		// Stops looping once the editor is no longer running.
		if (FrameChooser.isEditorRunning()) {
			video.seekTo(0);
			video.start();
		}
	}
}
