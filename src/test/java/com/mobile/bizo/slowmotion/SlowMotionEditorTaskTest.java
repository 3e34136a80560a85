package com.mobile.bizo.slowmotion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.greenapp.slowmotion.R;
import com.mobile.bizo.videolibrary.BatchFrameDumper;
import com.mobile.bizo.videolibrary.FFmpegManager;
import com.mobile.bizo.videolibrary.FrameChooserTest;
import com.mobile.bizo.videolibrary.Util;
import com.mobile.bizo.videolibrary.VideoInfo;

import java.io.File;
import java.nio.file.Files;

import org.acra.ACRA;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** From the frame chooser, through the speed dialog, to the slowed video made by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class SlowMotionEditorTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();

	/** Opens the chooser on a 4 s movie, picks 1 s to 3 s and the speed at the seek bar's progress, presses OK and waits for the task's end. */
	private SlowMotionFrameChooser makeVideo(File source, int progress, String speed) throws Exception {
		// MediaMetadataRetriever does not read real files here, so the 4000 ms length and one
		// preview frame are registered for the path.
		ShadowMediaMetadataRetriever.addMetadata(source.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		ShadowMediaMetadataRetriever.addFrame(source.getPath(), 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		Intent intent = new Intent(context, SlowMotionFrameChooser.class).putExtra("source_video_filepath", source.getPath());
		SlowMotionFrameChooser chooser = Robolectric.buildActivity(SlowMotionFrameChooser.class, intent).setup().get();
		View bar = chooser.findViewById(123456);
		// On the 4 s movie, touches at 25% and 75% of the track select 1 s to 3 s.
		touch(bar, 0.25f);
		touch(bar, 0.75f);
		chooser.findViewById(R.id.chooser_start).performClick();
		AlertDialog speedDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) speedDialog.findViewById(R.id.seek_bar)).setProgress(progress);
		// The seek bar's progress maps to the shown speed, for example 63 to "0.50" and 375 to
		// "2.00".
		assertEquals(speed, ((TextView) speedDialog.findViewById(R.id.current_value)).getText().toString());
		speedDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits up to 600 × 100 ms = 60 s, idling the main looper so results posted by the task
		// run. The loop stops once the player is started or another dialog, such as an error,
		// replaces the speed dialog.
		for (int i = 0; i < 600 && shadowOf(chooser).peekNextStartedActivity() == null && ShadowDialog.getLatestDialog() == speedDialog; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return chooser;
	}

	private static void touch(View bar, float fraction) {
		// The track is inset 12 dp at each side. For example, with a width of 400 px at density 1,
		// fraction 0.25 gives x = 12 + 0.25 × 376 = 106.
		float radius = 12 * bar.getResources().getDisplayMetrics().density, x = radius + fraction * (bar.getWidth() - 2 * radius);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0));
		}
	}

	private File[] gallery() {
		return Util.getGalleryDirectory(context).listFiles();
	}

	@Test
	public void halfSpeedRangeLandsInGalleryAndOpensPlayer() throws Exception {
		// A 4 s test pattern with a sine tone. -shortest makes both streams end together.
		File source = FrameChooserTest.ffmpeg(tmp.newFile("in.mp4"), "-f", "lavfi", "-i", "testsrc=d=4:s=320x240:r=25", "-f", "lavfi", "-i", "sine=d=4",
				"-c:v", "mpeg4", "-c:a", "aac", "-shortest");
		SlowMotionFrameChooser chooser = makeVideo(source, 63, "0.50");

		Intent player = shadowOf(chooser).getNextStartedActivity();
		File video = new File(player.getStringExtra("videopath"));
		assertEquals(1, gallery().length);
		assertEquals(gallery()[0], video);
		assertTrue(video.getName().matches("video_.*\\.mp4"));
		assertTrue(new File(Util.getThumbsDirectory(context), video.getName().replace(".mp4", ".jpg")).length() > 0);
		// The 2 s range at half speed lasts 4 s, and a 1 s trailer brings it to 5 s, within 0.2 s.
		float trailer = 1;
		assertEquals(2 / 0.5f + trailer, FFmpegManager.getVideoInfo(context, video.getPath()).getData().duration, 0.2);
		assertTrue(FFmpegManager.getVideoInfo(context, video.getPath()).getData().hasAudio);
		ProgressBar progress = chooser.findViewById(R.id.chooser_loadingProgress);
		// The progress bar must be full once the task has ended.
		assertEquals(progress.getMax(), progress.getProgress());
		assertEquals(1, BatchFrameDumper.getProcessedMoviesCount(context));
	}

	/** A phone's turned movie keeps its stored frames and its tag, and a speed above 1 reaches the range's end. */
	@Test
	public void turnedSourceAtDoubleSpeedKeepsItsFramesAndTheRangeEnd() throws Exception {
		// Stored frames black, but for their left half from 2.84 s on, just before the range's end.
		File plain = FrameChooserTest.ffmpeg(tmp.newFile("plain.mp4"), "-f", "lavfi", "-i",
				"color=s=320x240:d=4:r=25,format=yuv420p,geq=lum='if(gte(T,2.84)*lt(X,W/2),235,16)':cb=128:cr=128", "-c:v", "mpeg4");
		// The streams are copied unchanged, and only the video gains a rotate=90 tag.
		File source = FrameChooserTest.ffmpeg(tmp.newFile("in.mp4"), "-i", plain.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=90");
		SlowMotionFrameChooser chooser = makeVideo(source, 375, "2.00");

		String video = shadowOf(chooser).getNextStartedActivity().getStringExtra("videopath");
		VideoInfo info = FFmpegManager.getVideoInfo(context, video).getData();
		assertEquals(90, info.rotation);
		// The stored size stays 320×240, with the turn kept only as the tag.
		assertEquals(new Point(320, 240), info.resolution);
		// -noautorotate reads the stored frames. Each left half is shrunk to one gray pixel, so
		// every frame gives one luma byte.
		Process leftHalves = new ProcessBuilder("ffmpeg", "-v", "error", "-noautorotate", "-i", video, "-vf", "crop=iw/2:ih:0:0,scale=1:1,format=gray",
				"-f", "rawvideo", "-").start();
		byte[] lumas = leftHalves.getInputStream().readAllBytes();
		assertEquals(0, leftHalves.waitFor());
		int brightest = 0;
		for (byte luma : lumas) {
			// Java bytes are signed, so the mask gives 0 to 255.
			brightest = Math.max(brightest, luma & 0xff);
		}
		// White (235) appears only from 2.84 s on, just before the 3 s end of the range. A value
		// above 200 proves those last frames were kept at double speed.
		assertTrue("no stored frame with a white left half: " + brightest, brightest > 200);
	}

	@Test
	public void unreadableSourceEndsInErrorDialog() throws Exception {
		File source = tmp.newFile("broken.mp4");
		Files.write(source.toPath(), "not a movie".getBytes());
		// The failure is reported with ACRA; its collector is a server of the maker's, not reached from tests.
		ACRA.getErrorReporter().setEnabled(false);
		SlowMotionFrameChooser chooser = makeVideo(source, 63, "0.50");

		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals(chooser.getString(R.string.reversing_error), shadowOf((AlertDialog) error).getMessage().toString());
		assertNull(shadowOf(chooser).getNextStartedActivity());
		// A failed task must leave nothing in the gallery.
		assertEquals(0, gallery().length);
	}
}
