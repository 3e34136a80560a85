package com.mobile.bizo.key;

/**
 * Outcome of an unlock-key check.
 */
public enum KeyModuleTask$KeyModuleResult {
	/**
	 * KeyActivity gives connection and key errors their own messages; every other non-OK value
	 * gets the server one.
	 */
	OK, CONNECTION_ERROR, KEY_ERROR, SERVER_ERROR
}
