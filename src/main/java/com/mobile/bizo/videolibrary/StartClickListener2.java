package com.mobile.bizo.videolibrary;

import android.view.View;

final class StartClickListener2 implements View.OnClickListener {
	private VideoEditor editor;

	StartClickListener2(VideoEditor ed) {
		this.editor = ed;
	}

	@Override
	public void onClick(View v) {
		editor.showDialog(739323);
	}
}
