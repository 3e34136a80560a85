package com.mobile.bizo.videolibrary;

/**
 * Gives the same sample size for every width and height.
 */
final class FixedSizeCalculator implements SampleSizeCalculator {
	private final int sampleSize;

	FixedSizeCalculator(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	@Override
	public final int calculateSampleSize(int width, int height) {
		return sampleSize;
	}
}
