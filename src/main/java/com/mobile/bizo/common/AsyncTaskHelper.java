package com.mobile.bizo.common;

import android.os.AsyncTask;

public final class AsyncTaskHelper {
    private AsyncTaskHelper() {
    }

    /**
     * Runs the task on the shared thread pool, in parallel with other tasks.
     */
    public static <Params> void executeAsyncTaskParallel(AsyncTask<Params, ?, ?> task, Params... params) {
        // Unlike execute, which runs tasks one after another on a serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
