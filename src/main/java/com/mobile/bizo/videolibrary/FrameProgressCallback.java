package com.mobile.bizo.videolibrary;

/** Feeds a worker's encoding share of an EditorTask's progress; one per part, adding to the parts before it. */
final class FrameProgressCallback implements Callback {
	private final EditorTask task;
	private final int threadID;
	private final float totalDuration, done;

	FrameProgressCallback(EditorTask task, int threadID, float totalDuration) {
		this.task = task;
		this.threadID = threadID;
		this.totalDuration = totalDuration;
		// This thread's progress from earlier parts, so each new part adds its share on top; with
		// none yet it starts at 0.
		Object progress = task.secondPassProgress.get(threadID);
		this.done = progress != null ? (Float) progress : 0;
	}

	@Override
	public final void onProgress(float seconds, float duration) {
		// Capped at 1, since seconds can run past totalDuration.
		task.secondPassProgress.put(threadID, Math.min(1, done + seconds / totalDuration));
		task.publishProgressUpdate();
	}
}
