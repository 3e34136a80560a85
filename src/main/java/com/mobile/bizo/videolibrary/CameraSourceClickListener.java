package com.mobile.bizo.videolibrary;

import android.view.View;

final class CameraSourceClickListener implements View.OnClickListener {
	private VideoEditor editor;

	CameraSourceClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		editor.chooseVideoSource();
		// The id must match the one the editor showed the dialog with.
		editor.dismissDialog(739323);
	}
}
