package com.mobile.bizo.videolibrary;

import android.content.DialogInterface;

final class ResolutionInfoListener implements DialogInterface.OnClickListener {
	private VideoEditor editor;

	ResolutionInfoListener(VideoEditor ed) {
		this.editor = ed;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		editor.launchCameraRecorder();
	}
}
