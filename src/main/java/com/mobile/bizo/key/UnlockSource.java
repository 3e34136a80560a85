package com.mobile.bizo.key;

/**
 * Where an unlock came from.
 */
public enum UnlockSource {
	/**
	 * UnlockSourceBatch marks features granted by a redeemed Batch code.
	 */
	UnlockSourceBilling, UnlockSourceBatch
}
