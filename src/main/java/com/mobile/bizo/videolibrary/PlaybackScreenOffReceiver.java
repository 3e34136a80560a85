/*
 * On any broadcast it receives, clears VideoPlayer.screenOn; VideoPlayer registers it for
 * screen-off, which makes onPause skip saving and onStart skip resuming.
 */
package com.mobile.bizo.videolibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PlaybackScreenOffReceiver extends BroadcastReceiver {
	private VideoPlayer player;

	PlaybackScreenOffReceiver(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		player.screenOn = false;
	}
}
