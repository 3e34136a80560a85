// Stand-in for Google Analytics' Tracker (shrunk name `k`): sends nothing, keeps the last hit for a test to read.
package com.google.android.gms.analytics;

import java.util.Map;

public class k {
	public Map<String, String> lastHit;

	public void a(Map<String, String> hit) {
		lastHit = hit;
	}
}
