package com.mobile.bizo.videolibrary;

/** Marks the task failed when one of its worker threads dies. */
final class WorkerExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final EditorTask task;
	private final int threadID;

	WorkerExceptionHandler(EditorTask task, int threadID) {
		this.task = task;
		this.threadID = threadID;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable error) {
		task.customDataLog.addData("workerException" + threadID, EditorTask.stackTraceToString(error));
		// Only replaces SUCCESS, so a failure another worker already set stays.
		if (task.result == Result.SUCCESS) {
			task.result = Result.UNKNOWN_ERROR;
		}
		task.recordError(error);
	}
}
