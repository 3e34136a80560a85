package com.mobile.bizo.videolibrary;

/** Feeds a worker's frame-dumping share of an EditorTask's progress. */
final class FrameBatchListener implements Callback {
	private final EditorTask task;
	private final int threadID;

	FrameBatchListener(EditorTask task, int threadID) {
		this.task = task;
		this.threadID = threadID;
	}

	@Override
	public final void onProgress(float seconds, float duration) {
		// Stores this worker's fraction and keeps the other workers' entries.
		task.firstPassProgress.put(threadID, seconds / duration);
		task.publishProgressUpdate();
	}
}
