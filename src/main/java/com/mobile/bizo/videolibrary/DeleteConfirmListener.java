package com.mobile.bizo.videolibrary;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.File;

/** Deletes the played video and its thumbnail, then returns to the caller. */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private VideoPlayer player;

	DeleteConfirmListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		File video = new File(player.videoPath);
		video.delete();
		// "clip.mp4" maps to thumbs/clip.jpg; a name without .mp4 gets .jpg appended whole.
		new File(Util.getThumbsDirectory(player), video.getName().replaceFirst("\\.mp4$", "") + ".jpg").delete();
		// RESULT_OK tells the caller the video was deleted.
		player.setResult(Activity.RESULT_OK);
		player.finish();
	}
}
