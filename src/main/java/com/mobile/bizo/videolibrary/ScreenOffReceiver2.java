package com.mobile.bizo.videolibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenOffReceiver2 extends BroadcastReceiver {
	private VideoPlayer player;

	ScreenOffReceiver2(VideoPlayer play) {
		this.player = play;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only ever clears the flag; it is set again only in onCreate, so once the screen goes off
		// this activity keeps treating it as off.
		player.screenOn = false;
	}
}
