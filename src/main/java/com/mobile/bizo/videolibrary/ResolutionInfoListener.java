package com.mobile.bizo.videolibrary;

import android.content.DialogInterface;

final class ResolutionInfoListener implements DialogInterface.OnClickListener {
	private VideoEditor editor;

	ResolutionInfoListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button it is set on goes on to the camera recorder.
		editor.launchCameraRecorder();
	}
}
