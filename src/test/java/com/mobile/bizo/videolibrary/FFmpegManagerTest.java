package com.mobile.bizo.videolibrary;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Point;

import com.mobile.bizo.videolibrary.FFmpegManager.FFmpegResult;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each FFmpegManager call, through the installed stand-in, on real ffmpeg and real files. */
@RunWith(RobolectricTestRunner.class)
public class FFmpegManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();
	private File dir, movie;

	@Before
	public void makeInput() throws Exception {
		dir = tmp.getRoot();
		// A 2 s, 320×240, 25 fps movie with audio, the input for every call below.
		movie = FrameChooserTest.ffmpeg(new File(dir, "in.mp4"), "-f", "lavfi", "-i", "testsrc=d=2:s=320x240:r=25", "-f", "lavfi", "-i", "sine=d=2",
				"-c:v", "mpeg4", "-c:a", "aac", "-shortest");
	}

	/**
	 * The ffmpeg log is the failure message, so a failed call shows its output.
	 */
	private String made(FFmpegCallResult result, String name) {
		assertEquals(result.log, FFmpegResult.SUCCESS, result.getResult());
		assertTrue(name, new File(dir, name).length() > 0);
		return new File(dir, name).getPath();
	}

	private VideoInfo info(String path) {
		return FFmpegManager.getVideoInfo(context, path).getData();
	}

	@Test
	public void everyCallMakesItsFile() throws Exception {
		assertEquals(FFmpegResult.SUCCESS, FFmpegManager.prepare(context));
		VideoInfo info = info(movie.getPath());
		assertEquals(new Point(320, 240), info.resolution);
		assertEquals(2, info.duration, 0.05);
		assertTrue(info.hasAudio);

		List<Float> progress = new ArrayList<>();
		// The second transpose, CLOCK, swaps width and height, so the 160×120 size comes out as
		// 120×160.
		String transcoded = made(FFmpegManager.transcode(context, movie.getPath(), dir + "/t.mp4", 0.5f, 1, Transpose.NONE, Transpose.CLOCK, 25, 2500,
				new Point(160, 120), "setpts=PTS/0.5", FFmpegManager.createCallbackListener((seconds, duration) -> progress.add(seconds))), "t.mp4");
		assertEquals(new Point(120, 160), info(transcoded).resolution);
		// The last progress callback must report about 1 s.
		assertEquals(1, progress.get(progress.size() - 1), 0.1);

		// One second at 25 fps makes frames 00001 to 00025, so f_00025.jpg is the last one.
		made(FFmpegManager.extractImage(context, movie.getPath(), 0, 1, 25, 160, 120, dir, "f_%05d.jpg", null), "f_00025.jpg");
		// 25 frames from number 1 at 25 fps last 1 s.
		String frames = made(FFmpegManager.encodeImageSequence(context, dir + "/f_%05d.jpg", 1, dir + "/seq.mp4", 25, 2500, null), "seq.mp4");
		assertEquals(1, info(frames).duration, 0.05);
		// Starting at frame 13 leaves frames 13 to 25, which is 13 frames = 0.52 s.
		assertEquals(0.52, info(made(FFmpegManager.encodeImageSequence(context, dir + "/f_%05d.jpg", 13, dir + "/late.mp4", 25, 2500, null), "late.mp4")).duration, 0.05);
		String wav = made(FFmpegManager.extractAudio(context, movie.getPath(), 0.5f, 1, dir + "/a.wav", 16000, null), "a.wav");
		String aac = made(FFmpegManager.encodeAac(context, wav, 0f, 0.5f, dir + "/a.m4a", null), "a.m4a");
		made(FFmpegManager.encodeVideo(context, movie.getPath(), dir + "/e.mp4", new Point(160, 120), Transpose.NONE, Transpose.NONE, 25, 500, null), "e.mp4");

		File list = new File(dir, "list.txt");
		// The same 1 s file is listed twice, which gives 2 s.
		Files.write(list.toPath(), (EditorTask.toConcatLine(frames) + EditorTask.toConcatLine(frames)).getBytes());
		VideoInfo turned = info(made(FFmpegManager.concatFiles(context, list, new File(wav), 270, dir + "/c1.mp4", null), "c1.mp4"));
		assertEquals(2, turned.duration, 0.1);
		assertEquals(270, turned.rotation);
		// With the 0.5 s AAC track and true, the result lasts about as long as the audio.
		assertEquals(0.5, info(made(FFmpegManager.concatFiles(context, list, new File(aac), true, dir + "/c2.mp4", null), "c2.mp4")).duration, 0.2);
		assertEquals(2, info(made(FFmpegManager.concatFiles(context, list, dir + "/c3.mp4", null), "c3.mp4")).duration, 0.1);
	}

	@Test
	public void unreadableInputFailsWithoutOutput() throws Exception {
		File junk = tmp.newFile("junk.mp4");
		Files.write(junk.toPath(), "not a movie".getBytes());
		FFmpegCallResult probe = FFmpegManager.getVideoInfo(context, junk.getPath());
		assertEquals(FFmpegResult.OPERATION_ERROR, probe.getResult());
		assertNull(probe.getData());
		FFmpegCallResult result = FFmpegManager.transcode(context, junk.getPath(), dir + "/out.mp4", 0, 1, Transpose.NONE, Transpose.NONE, 25, 2500,
				null, null, null);
		assertEquals(FFmpegResult.OPERATION_ERROR, result.getResult());
		// A failed call must report a nonzero exit code and leave no output file.
		assertNotEquals(0, result.exitCode);
		assertFalse(new File(dir, "out.mp4").exists());
	}

	@Test
	public void prepareReplacesABrokenBinary() throws Exception {
		File binary = FFmpegManager.getBinaryFile(context);
		// The binary is overwritten with junk. prepare must replace it, and that is proved by
		// -version exiting with 0.
		Files.write(binary.toPath(), "broken".getBytes());
		assertEquals(FFmpegResult.SUCCESS, FFmpegManager.prepare(context));
		assertEquals(0, new ProcessBuilder(binary.getPath(), "-version").start().waitFor());
	}
}
