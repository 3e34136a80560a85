/*
 * When playback ends, marks the player complete so that position queries return the full duration,
 * calls showFor(0) on the controller, and sets adShowed unless an error occurred.
 */
package com.mobile.bizo.videolibrary;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements
		MediaPlayer.OnCompletionListener {
			private VideoPlayer player;

	PlaybackCompletionListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		player.playbackComplete = true;
		player.controllerView.showFor(0);
		if (!player.adShowed && !player.errorOccurred) {
			player.adShowed = true;
		}
	}
}
