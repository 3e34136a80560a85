package com.mobile.bizo.videolibrary;

import android.media.MediaPlayer;

/**
 * Only records the error; what happens next is left to the framework and the completion listener.
 */
final class PlaybackErrorListener implements
		MediaPlayer.OnErrorListener {
	private VideoPlayer player;

	PlaybackErrorListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		// Recorded so the completion handler can tell an error-ended playback apart. Returning
		// false lets the framework run its default error handling, which also fires the completion
		// listener.
		player.errorOccurred = true;
		return false;
	}
}
