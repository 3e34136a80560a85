package com.mobile.bizo.videolibrary;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Start-up work done off the UI thread: installs the ffmpeg binary.
 */
final class PreloadTask extends AsyncTask<Void, Void, Void> {
	private final Context context;

	PreloadTask(VideoEditor editor) {
		// The application context, so the background task does not hold on to the editor activity.
		this.context = editor.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		FFmpegManager.prepare(context);
		return null;
	}
}
