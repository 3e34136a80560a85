package com.mobile.bizo.videolibrary;

final class FrameChooserRangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener {
	private FrameChooser chooser;

	FrameChooserRangeListener(FrameChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue) {
		// Only one handle moves per drag, so a changed start wins, and the preview seeks to
		// whichever end moved.
		if (minValue != chooser.startTimeMs) {
			chooser.startTimeMs = minValue;
			chooser.seekPreviewTo(minValue);
		} else if (maxValue != chooser.endTimeMs) {
			chooser.endTimeMs = maxValue;
			chooser.seekPreviewTo(maxValue);
		}
	}
}
