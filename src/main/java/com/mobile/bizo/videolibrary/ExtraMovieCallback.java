package com.mobile.bizo.videolibrary;

/** Feeds the extra movie conversion's share of an EditorTask's progress. */
final class ExtraMovieCallback implements Callback {
	private final EditorTask task;

	ExtraMovieCallback(EditorTask task) {
		this.task = task;
	}

	@Override
	public final void onProgress(float seconds, float duration) {
		// Skips updates until a duration is known, avoiding a division by 0; the fraction is
		// capped at 1.
		if (duration > 0) {
			task.extraMovieProgress = Math.min(1, seconds / duration);
			task.publishProgressUpdate();
		}
	}
}
