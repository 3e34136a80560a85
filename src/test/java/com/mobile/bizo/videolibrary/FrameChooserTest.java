package com.mobile.bizo.videolibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.greenapp.slowmotion.R;
import com.mobile.bizo.slowmotion.SlowMotionFrameChooser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The frame chooser on a video made by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class FrameChooserTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs ffmpeg with the given arguments and the output file last. */
	public static File ffmpeg(File out, String... args) throws Exception {
		out.getParentFile().mkdirs();
		// -v error keeps ffmpeg silent apart from errors, and -y overwrites an existing output so
		// a rerun never stops at the overwrite prompt.
		List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
		command.addAll(Arrays.asList(args));
		command.add(out.getPath());
		// The test fails unless ffmpeg exits with 0. waitFor blocks until the file is fully
		// written.
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
		return out;
	}

	static File video(File out) throws Exception {
		// Four seconds at 25 fps and 320x240. The duration and resolution asserted in the frame
		// chooser test come from these values.
		return ffmpeg(out, "-f", "lavfi", "-i", "testsrc=duration=4:size=320x240:rate=25", "-pix_fmt", "yuv420p");
	}

	private ActivityController<SlowMotionFrameChooser> open(File file) {
		FFmpegManager.prepare(app);
		return Robolectric.buildActivity(SlowMotionFrameChooser.class, ((VideoLibraryApp) app).createFrameChooserIntent()
				.putExtra("source_video_filepath", file.getPath())).setup();
	}

	private static void drag(RangeSeekBar bar, float from, float to) {
		// Maps a fraction from 0 to 1 onto the bar, leaving a 12 dp margin at each end. For
		// example, a 400 px bar at density 1 gives radius 12 and span 376, so 0.25 lands at x = 12
		// + 94 = 106.
		float radius = 12 * bar.getResources().getDisplayMetrics().density, span = bar.getWidth() - 2 * radius;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] xs = { from, to, to };
		for (int i = 0; i < 3; i++) {
			// Down at the start point, then move and up at the end point, all with the same
			// timestamp.
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], radius + xs[i] * span, bar.getHeight() / 2f, 0));
		}
	}

	@Test
	public void opensProbedVideoAndHandlesSetRangeThatSurvivesRecreation() throws Exception {
		File file = video(new File(app.getCacheDir(), "in.mp4"));
		// What the device's retriever would read from this file.
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		ActivityController<SlowMotionFrameChooser> controller = open(file);
		// Runs work posted to the main looper before anything is asserted.
		shadowOf(Looper.getMainLooper()).idle();
		FrameChooser chooser = controller.get();
		assertFalse(chooser.isFinishing());
		assertEquals(new Point(320, 240), chooser.sourceResolution);
		assertEquals(4000, chooser.durationMs);
		assertEquals(4000, chooser.endTimeMs);
		assertEquals(file.getPath(), shadowOf(chooser.previewVideo).getVideoPath());

		// The test relies on the chooser giving its seek bar the id 123456. A zero width here
		// would put every drag at the same x.
		RangeSeekBar bar = chooser.findViewById(123456);
		assertTrue(bar.getWidth() > 0);
		drag(bar, 0, 0.25f);
		// 0.25 of the 4000 ms video is 1000 ms, with a tolerance of 2 ms.
		assertEquals(1000, chooser.startTimeMs, 2);
		assertEquals(chooser.startTimeMs, chooser.previewVideo.getCurrentPosition());
		// The end handle pulled to 0.1 (400 ms) would cross the start, so the end is expected at
		// the start plus 950 ms. The range never gets shorter than 950 ms.
		drag(bar, 1, 0.1f);
		assertEquals(chooser.startTimeMs + 950, chooser.endTimeMs, 2);
		assertTrue(chooser.endTimeMs - chooser.startTimeMs >= 950);
		assertEquals(chooser.endTimeMs, chooser.previewVideo.getCurrentPosition());
		// Whichever handle this drag moves, the 950 ms minimum must still hold.
		drag(bar, 0.2f, 0.9f);
		assertTrue(chooser.endTimeMs - chooser.startTimeMs >= 950);

		int start = chooser.startTimeMs, end = chooser.endTimeMs;
		// Recreation goes through saved state, so the range and the resolution must survive it.
		FrameChooser recreated = controller.recreate().get();
		assertNotSame(chooser, recreated);
		assertEquals(start, recreated.startTimeMs);
		assertEquals(end, recreated.endTimeMs);
		assertEquals(new Point(320, 240), recreated.sourceResolution);
	}

	@Test
	public void fileThatIsNotAVideoClosesWithValidationError() throws Exception {
		File file = new File(app.getCacheDir(), "notes.mp4");
		// Named like a video but holding plain text, so validation has to reject it by its
		// content.
		Files.write(file.toPath(), "not a movie".getBytes());
		FrameChooser chooser = open(file).get();
		assertTrue(chooser.isFinishing());
		assertEquals(app.getString(R.string.movie_validating_error), ShadowToast.getTextOfLatestToast());
	}
}
