package com.mobile.bizo.videolibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.greenapp.slowmotion.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** The player on a video made by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs the player through setup (create to resume) and fixes the length at 4000 ms; the seek
	 * and duration checks below depend on it.
	 */
	private VideoPlayer play(Intent intent) {
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
		// The length the device's player would read from the file.
		shadowOf(player.videoView).setDuration(4000);
		return player;
	}

	private Intent intent(File video) {
		return ((VideoLibraryApp) app).createVideoPlayerIntent().putExtra("videopath", video.getPath());
	}

	@Test
	public void controllerPlaysPausesSeeksAndShares() throws Exception {
		File video = GalleryActivityTest.made("2024-02-03T10.00.00", false);
		VideoPlayer player = play(intent(video));
		assertEquals(video.getPath(), shadowOf(player.videoView).getVideoPath());
		assertTrue(player.videoView.isPlaying());

		Button playPause = player.findViewById(R.id.controller_play_pause);
		playPause.performClick();
		assertFalse(player.videoView.isPlaying());
		assertEquals(app.getString(R.string.controller_play), playPause.getText().toString());
		playPause.performClick();
		assertTrue(player.videoView.isPlaying());

		SeekBar seek = player.findViewById(R.id.controller_seek);
		// One right-arrow press moves the bar by 250, and the player is expected to seek the 4000
		// ms video to 1000 ms, a quarter in.
		seek.setKeyProgressIncrement(250);
		seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(1000, player.videoView.getCurrentPosition());
		// Lets the posted label updates run; 4000 ms shows as 0:04.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("0:04", ((TextView) player.findViewById(R.id.controller_duration)).getText().toString());

		player.findViewById(R.id.controller_share).performClick();
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
		// Robolectric's scanner never calls back; the device's would, here without a content URI.
		new ShareScanListener(player).onScanCompleted(video.getPath(), null);
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteRemovesVideoAndThumbAndReturnsToReloadedGallery() throws Exception {
		GalleryActivityTest.made("2024-01-02T10.00.00", false);
		File video = GalleryActivityTest.made("2024-03-04T10.00.00", false);
		GalleryActivity gallery = GalleryActivityTest.open();
		GridView grid = GalleryActivityTest.grid(gallery);
		// Cell 0 holds the newer video (2024-03-04), the one deleted below.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The player is started for a result so the gallery can reload after a deletion.
		Intent played = shadowOf(gallery).getNextStartedActivityForResult().intent;

		VideoPlayer player = play(played);
		player.findViewById(R.id.controller_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the tasks the confirmed delete posted before the files are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(video.exists());
		assertFalse(new File(Util.getThumbsDirectory(app), "video_2024-03-04T10.00.00.jpg").exists());
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());

		// Robolectric does not pass the result back by itself, so it is handed over here; the grid
		// then keeps one video.
		shadowOf(gallery).receiveResult(played, Activity.RESULT_OK, null);
		assertEquals(1, GalleryActivityTest.grid(gallery).getAdapter().getCount());
	}

	@Test
	public void internalVideoShowsInfoDialogAndWaits() throws Exception {
		File video = FrameChooserTest.video(new File(app.getFilesDir(), "internal.mp4"));
		VideoPlayer player = play(intent(video).putExtra("internalVideo", true));
		// An internal video does not start playing; it waits behind the info dialog.
		assertFalse(player.videoView.isPlaying());
		assertEquals(app.getString(R.string.internal_video_dialog_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
