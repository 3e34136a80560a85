package com.mobile.bizo.videolibrary;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns ffmpeg's output lines ("Duration: ..." and "time=...") into progress calls. */
public final class CallbackListener {
	private static final Pattern TIME = Pattern.compile("(Duration: |time=)(\\d+):(\\d+):(\\d+(\\.\\d+)?)");
	private final Callback callback;
	private float duration;

	CallbackListener(Callback callback) {
		this.callback = callback;
	}

	final void onLine(String line) {
		Matcher matcher = TIME.matcher(line);
		if (matcher.find()) {
			// "00:01:02.50" gives (0 * 60 + 1) * 60 + 2.5 = 62.5 s.
			float seconds = (Integer.parseInt(matcher.group(2)) * 60 + Integer.parseInt(matcher.group(3))) * 60 + Float.parseFloat(matcher.group(4));
			// Only the first match per line counts. Progress before any Duration line reports
			// duration 0.
			if (matcher.group(1).startsWith("D")) {
				duration = seconds;
			} else {
				callback.onProgress(seconds, duration);
			}
		}
	}
}
