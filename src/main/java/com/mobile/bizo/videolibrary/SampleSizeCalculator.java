package com.mobile.bizo.videolibrary;

interface SampleSizeCalculator {
	/**
	 * Returns a decode sample size for an image of the given pixel size.
	 */
	int calculateSampleSize(int width, int height);
}
