// Stand-in for Google Analytics' Tracker: sends nothing, keeps the last hit for a test to read.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	public Map<String, String> lastHit;

	public void send(Map<String, String> hit) {
		lastHit = hit;
	}
}
