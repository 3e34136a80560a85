package com.mobile.bizo.slowmotion;

import android.widget.SeekBar;

/** Shows the speed the seek bar (0..max) picks on the span 0.20..5.00. */
final class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
	private final SlowMotionFrameChooser frameChooser;

	SpeedSeekListener(SlowMotionFrameChooser frameChooser) {
		this.frameChooser = frameChooser;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The division is done in float. With max 100, progress 0 gives 0.20, 50 gives 2.60 and
		// 100 gives 5.00.
		frameChooser.currentValueView.setText(SlowMotionFrameChooser.formatSpeed(0.2f + 4.8f * progress / seekBar.getMax()));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
