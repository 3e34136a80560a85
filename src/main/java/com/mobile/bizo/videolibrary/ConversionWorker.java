package com.mobile.bizo.videolibrary;

import android.graphics.Point;

/** Encodes one slice (start and length as fractions of the movie) of an EditorTask's range. */
final class ConversionWorker implements Runnable {
	private final EditorTask task;
	private final int threadID;
	private final float start, length, movieDuration;
	private final Point scaledSize;

	ConversionWorker(EditorTask task, int threadID, float start, float length, float rangeStart, float rangeEnd, Point scaledSize, float movieDuration) {
		this.task = task;
		this.threadID = threadID;
		this.start = start;
		this.length = length;
		this.scaledSize = scaledSize;
		this.movieDuration = movieDuration;
	}

	@Override
	public final void run() {
		// Runs on the worker's thread; exceptions from the task leave run uncaught.
		task.dumpAndEncodeFrames(threadID, start, length, scaledSize, movieDuration);
	}
}
