package com.mobile.bizo.videolibrary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Drains an ffmpeg process's output (stderr, then stdout) into a StringBuilder, line by line to the listener. */
final class OutputReader implements Runnable {
	private final Process process;
	private final CallbackListener listener;
	private final StringBuilder output;

	OutputReader(Process process, CallbackListener listener, StringBuilder output) {
		this.process = process;
		this.listener = listener;
		this.output = output;
	}

	@Override
	public final void run() {
		try {
			// stderr is read to its end first, since ffmpeg writes its log and progress there;
			// stdout comes after.
			for (InputStream in : new InputStream[] {process.getErrorStream(), process.getInputStream()}) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line;
				while ((line = reader.readLine()) != null) {
					output.append(line).append('\n');
					// The listener is optional; the output is collected either way.
					if (listener != null) {
						listener.onLine(line);
					}
				}
			}
		} catch (IOException e) {
			// The exception text goes into the output so the log shows why reading stopped.
			output.append(e);
		}
	}
}
