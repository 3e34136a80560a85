package com.mobile.bizo.videolibrary;

import android.view.MotionEvent;
import android.view.View;

final class ControllerTouchListener implements View.OnTouchListener {
	private VideoPlayer player;

	ControllerTouchListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			player.controllerView.show();
		}
		// Returning true consumes every touch, so views beneath get none.
		return true;
	}
}
