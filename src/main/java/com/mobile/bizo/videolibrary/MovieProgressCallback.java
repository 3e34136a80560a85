package com.mobile.bizo.videolibrary;

/** Feeds the audio extraction's share of an EditorTask's progress. */
final class MovieProgressCallback implements Callback {
	private final EditorTask task;
	private final float totalSeconds;

	MovieProgressCallback(EditorTask task, float totalSeconds) {
		this.task = task;
		this.totalSeconds = totalSeconds;
	}

	@Override
	public final void onProgress(float seconds, float duration) {
		// Capped at 1; the callback's own duration is ignored in favour of totalSeconds.
		task.audioProgress = Math.min(1, seconds / totalSeconds);
		task.publishProgressUpdate();
	}
}
