package com.mobile.bizo.slowmotion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.mobile.bizo.videolibrary.FFmpegManagerTest;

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

/** Job 4: from the frame chooser, through the speed dialog, to the slowed video made by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class SlowMotionEditorTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();

	/** Opens the chooser on a 4 s movie, picks 1 s to 3 s and speed 0.50, presses OK and waits for the task's end. */
	private SlowMotionFrameChooser makeHalfSpeedVideo(File source) throws Exception {
		ShadowMediaMetadataRetriever.addMetadata(source.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		ShadowMediaMetadataRetriever.addFrame(source.getPath(), 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		Intent intent = new Intent(context, SlowMotionFrameChooser.class).putExtra("source_video_filepath", source.getPath());
		SlowMotionFrameChooser chooser = Robolectric.buildActivity(SlowMotionFrameChooser.class, intent).setup().get();
		View bar = chooser.findViewById(123456);
		touch(bar, 0.25f);
		touch(bar, 0.75f);
		chooser.findViewById(R.id.chooser_start).performClick();
		AlertDialog speedDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) speedDialog.findViewById(R.id.seek_bar)).setProgress(63);
		assertEquals("0.50", ((TextView) speedDialog.findViewById(R.id.current_value)).getText().toString());
		speedDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 600 && shadowOf(chooser).peekNextStartedActivity() == null && ShadowDialog.getLatestDialog() == speedDialog; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return chooser;
	}

	private static void touch(View bar, float fraction) {
		float radius = 12 * bar.getResources().getDisplayMetrics().density, x = radius + fraction * (bar.getWidth() - 2 * radius);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0));
		}
	}

	private File[] gallery() {
		return android.support.v4.content.a.getGalleryDirectory(context).listFiles();
	}

	@Test
	public void halfSpeedRangeLandsInGalleryAndOpensPlayer() throws Exception {
		File source = FFmpegManagerTest.lavfi(tmp.newFile("in.mp4"), "-f", "lavfi", "-i", "testsrc=d=4:s=320x240:r=25", "-f", "lavfi", "-i", "sine=d=4",
				"-c:v", "mpeg4", "-c:a", "aac", "-shortest");
		SlowMotionFrameChooser chooser = makeHalfSpeedVideo(source);

		Intent player = shadowOf(chooser).getNextStartedActivity();
		File video = new File(player.getStringExtra("videopath"));
		assertEquals(1, gallery().length);
		assertEquals(gallery()[0], video);
		assertTrue(video.getName().matches("video_.*\\.mp4"));
		assertTrue(new File(android.support.v4.content.a.getThumbsDirectory(context), video.getName().replace(".mp4", ".jpg")).length() > 0);
		float trailer = 1;
		assertEquals(2 / 0.5f + trailer, FFmpegManager.readVideoInfo(context, video.getPath()).getData().duration, 0.2);
		assertTrue(FFmpegManager.readVideoInfo(context, video.getPath()).getData().hasAudio);
		ProgressBar progress = chooser.findViewById(R.id.chooser_loadingProgress);
		assertEquals(progress.getMax(), progress.getProgress());
		assertEquals(1, BatchFrameDumper.getProcessedMoviesCount(context));
	}

	@Test
	public void unreadableSourceEndsInErrorDialog() throws Exception {
		File source = tmp.newFile("broken.mp4");
		Files.write(source.toPath(), "not a movie".getBytes());
		// The failure is reported with ACRA; its collector is a server of the maker's, not reached from tests.
		ACRA.getErrorReporter().setEnabled(false);
		SlowMotionFrameChooser chooser = makeHalfSpeedVideo(source);

		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals(chooser.getString(R.string.reversing_error), shadowOf((AlertDialog) error).getMessage().toString());
		assertNull(shadowOf(chooser).getNextStartedActivity());
		assertEquals(0, gallery().length);
	}
}
