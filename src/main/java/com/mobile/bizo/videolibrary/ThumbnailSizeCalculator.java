package com.mobile.bizo.videolibrary;

/** Halves the image while it stays at least the thumbnail width, or while it is bigger than maxBytes. */
final class ThumbnailSizeCalculator implements SampleSizeCalculator {
	private final int thumbWidth;
	private final float maxBytes;

	ThumbnailSizeCalculator(GalleryActivity gallery, int thumbWidth, float maxBytes) {
		this.thumbWidth = thumbWidth;
		this.maxBytes = maxBytes;
	}

	@Override
	public final int calculateSampleSize(int width, int height) {
		int sampleSize = 1;
		// Counts 4 bytes per pixel. E.g. width 1920, thumbWidth 300: sizes 2 and 4 pass, 8 would
		// give 240, so 4 (480 wide) unless that still exceeds maxBytes.
		while (width / (sampleSize * 2) >= thumbWidth || 4.0f * (width / sampleSize) * (height / sampleSize) > maxBytes) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
