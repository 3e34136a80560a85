package com.mobile.bizo.rating;

/**
 * Hears how the user answered the rate dialog.
 */
public interface OnRateListener {
	/**
	 * Returning true means the listener shows its own dialog instead of the built-in handling.
	 */
	boolean showCustomDialog();

	/**
	 * Receives the stars chosen in the rate dialog.
	 */
	void onRated(float rating);

	void onDontShowRate();
}
