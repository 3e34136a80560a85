package com.mobile.bizo.key;

/**
 * Told of each feature an unlock grants.
 */
public interface UnlockListener {
	/**
	 * Called once per feature, so an offer with several features calls it several times.
	 */
	void unlock(String feature, UnlockSource source);
}
