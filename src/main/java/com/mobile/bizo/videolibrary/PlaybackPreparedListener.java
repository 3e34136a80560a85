package com.mobile.bizo.videolibrary;

import android.media.MediaPlayer;

/** Fits the video to its parent; VideoView itself applies the seek and start asked for before it was prepared. */
final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
	private VideoPlayer player;

	PlaybackPreparedListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		player.fitVideoToSize(mp.getVideoWidth(), mp.getVideoHeight());
		// Shows the controls once the prepared player can report position and duration, for three
		// seconds.
		player.controllerView.show();
	}
}
