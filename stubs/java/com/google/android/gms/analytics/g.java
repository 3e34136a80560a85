// Stand-in for Google Analytics' event hit builder (HitBuilders.EventBuilder, shrunk name `g`): only the members the app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class g {
	private final Map<String, String> hit = new HashMap<String, String>();

	public g a(String category) {
		hit.put("&ec", category);
		return this;
	}

	public g b(String action) {
		hit.put("&ea", action);
		return this;
	}

	public g c(String label) {
		hit.put("&el", label);
		return this;
	}

	public g a(long value) {
		hit.put("&ev", Long.toString(value));
		return this;
	}

	public Map<String, String> a() {
		return new HashMap<String, String>(hit);
	}
}
