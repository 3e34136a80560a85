package com.mobile.bizo.videolibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenOffReceiver extends BroadcastReceiver {
	private FrameChooser chooser;

	ScreenOffReceiver(FrameChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Cleared on screen off; nothing here sets it back.
		chooser.screenOn = false;
	}
}
