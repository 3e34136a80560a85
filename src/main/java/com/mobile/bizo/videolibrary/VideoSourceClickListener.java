package com.mobile.bizo.videolibrary;

import android.view.View;

final class VideoSourceClickListener implements View.OnClickListener {
	private VideoEditor editor;

	VideoSourceClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		// 739323 is the editor's dialog id for choosing a video source.
		editor.showDialog(739323);
	}
}
