package com.mobile.bizo.videolibrary;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.greenapp.slowmotion.R;

import java.util.Locale;

/**
 * Play/pause, position, seek bar, duration, share and delete over the player's video; it ticks
 * every half second while shown and hides when its time is up.
 */
final class VideoControllerView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Runnable {
	private final VideoPlayer player;
	private final Button playPause;
	private final TextView position, duration;
	private final SeekBar seekBar;
	/**
	 * Uptime at which run hides the controller; 0 keeps it shown.
	 */
	private long hideTime;

	VideoControllerView(VideoPlayer player) {
		super(player);
		this.player = player;
		LayoutInflater.from(player).inflate(R.layout.player_controller, this);
		playPause = (Button) findViewById(R.id.controller_play_pause);
		position = (TextView) findViewById(R.id.controller_position);
		duration = (TextView) findViewById(R.id.controller_duration);
		seekBar = (SeekBar) findViewById(R.id.controller_seek);
		playPause.setOnClickListener(this);
		findViewById(R.id.controller_share).setOnClickListener(this);
		findViewById(R.id.controller_delete).setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		setVisibility(GONE);
		player.controllerContainer.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	final void show() {
		showFor(3000);
	}

	/** Shows the controller for timeoutMs, or until hidden by a later call when timeoutMs is 0. */
	final void showFor(int timeoutMs) {
		// Uses the uptime clock, the same one postDelayed runs on.
		hideTime = timeoutMs != 0 ? SystemClock.uptimeMillis() + timeoutMs : 0;
		setVisibility(VISIBLE);
		// Drops a queued tick so only one tick chain runs.
		removeCallbacks(this);
		run();
	}

	@Override
	public final void run() {
		// Returning without posting ends the ticking until the next show.
		if (hideTime != 0 && SystemClock.uptimeMillis() >= hideTime) {
			setVisibility(GONE);
			return;
		}
		int durationMs = player.getDuration();
		int positionMs = player.getCurrentPosition();
		if (durationMs > 0) {
			// Progress in thousandths of the duration; long math avoids int overflow past about 35
			// minutes. E.g. 30000 of 60000 ms gives 500.
			seekBar.setProgress((int) (1000L * positionMs / durationMs));
		}
		position.setText(formatTime(positionMs));
		duration.setText(formatTime(durationMs));
		playPause.setText(player.isPlaying() ? R.string.controller_pause : R.string.controller_play);
		postDelayed(this, 500);
	}

	private static String formatTime(int ms) {
		// Negative times show as 0:00; minutes are not split into hours, so 3725000 ms shows
		// 62:05.
		int seconds = Math.max(0, ms) / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public final void onClick(View v) {
		if (v == playPause) {
			if (player.isPlaying()) {
				player.pause();
			} else {
				player.startPlayback();
			}
			// Restarts the three-second timeout after a tap.
			show();
		} else if (v.getId() == R.id.controller_share) {
			player.shareVideo();
		} else {
			player.showDeleteDialog();
		}
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Only user drags seek, not the ticks that set the progress.
		if (fromUser) {
			player.seekTo((int) ((long) player.getDuration() * progress / 1000));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
		// Stays up while the thumb is held, until onStopTrackingTouch.
		showFor(0);
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
		show();
	}
}
