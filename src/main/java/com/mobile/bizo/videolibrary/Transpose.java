package com.mobile.bizo.videolibrary;

/** Values of ffmpeg's transpose filter; NONE applies no filter. */
public enum Transpose {
	/**
	 * The numbers are the filter's transpose values; -1 only marks NONE.
	 */
	NONE(-1), CCLOCK_FLIP(0), CLOCK(1), CCLOCK(2), CLOCK_FLIP(3);

	public final int value;

	private Transpose(int value) {
		this.value = value;
	}
}
