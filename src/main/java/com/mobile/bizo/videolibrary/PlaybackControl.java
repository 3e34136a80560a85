package com.mobile.bizo.videolibrary;

/** What the player's controller drives. */
interface PlaybackControl {
	void startPlayback();

	void pause();

	int getDuration();

	int getCurrentPosition();

	void seekTo(int position);

	boolean isPlaying();

	int getBufferPercentage();

	boolean canPause();

	boolean canSeekBackward();

	boolean canSeekForward();

	/**
	 * Besides playback, the controller's share and delete buttons call these.
	 */
	void showDeleteDialog();

	void shareVideo();
}
