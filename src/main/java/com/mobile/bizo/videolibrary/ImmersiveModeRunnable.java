package com.mobile.bizo.videolibrary;

import android.os.Build;
import android.view.View;

final class ImmersiveModeRunnable implements Runnable {
	private VideoEditor editor;

	ImmersiveModeRunnable(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public void run() {
		// Sticky immersive mode exists from KitKat on; older versions keep their system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The layout flags keep the content laid out full-size as the bars come and go.
			editor.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
}
