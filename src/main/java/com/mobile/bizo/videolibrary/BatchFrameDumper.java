package com.mobile.bizo.videolibrary;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Locale;

/**
 * Dumps the frames of a range of a movie as JPEG files, a few seconds at a time; also keeps the app's
 * full-version and usage preferences.
 */
public class BatchFrameDumper {
	/**
	 * Caps the seconds dumped per batch, so only one batch of frames is on disk at a time.
	 */
	private static final float BATCH_SECONDS = 5;
	/**
	 * Names files frame_00001.jpg and up; a 5 s batch at 25 fps is about 125 files.
	 */
	private static final String FRAME_PATTERN = "frame_%05d.jpg";

	public static class FFmpegException extends Exception {
		public final FFmpegCallResult executionInfo;

		FFmpegException(FFmpegCallResult executionInfo) {
			super("ffmpeg exit code " + executionInfo.exitCode);
			this.executionInfo = executionInfo;
		}
	}

	public static class NotEnoughSpaceException extends FFmpegException {
		NotEnoughSpaceException(FFmpegCallResult executionInfo) {
			super(executionInfo);
		}
	}

	private final Context context;
	private final File sourceFile, framesDir;
	private final float movieDuration;
	/**
	 * The defaults are 25 fps, the whole movie (0..1) and nothing dumped yet, in seconds.
	 */
	private float fps = 25, start, end = 1, dumped;
	private int width = -1, height = -1;
	private Callback listener;

	public BatchFrameDumper(Context context, File sourceFile, File framesDir, float movieDuration) {
		this.context = context;
		this.sourceFile = sourceFile;
		this.framesDir = framesDir;
		this.movieDuration = movieDuration;
	}

	public void setFps(float fps) {
		this.fps = fps;
	}

	/** Start and end are fractions of the movie. */
	public void setRange(float start, float end) {
		this.start = start;
		this.end = end;
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}

	public void setFrameSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public float getRangeDuration() {
		return (end - start) * movieDuration;
	}

	/** Deletes the previous batch and dumps the next one; null once less than half a frame of the range is left. */
	public FrameBatch nextBatch() throws FFmpegException {
		float rangeDuration = getRangeDuration();
		// Half a frame of slack; at 25 fps that is 0.02 s. A 10 s range with 9.99 s dumped returns
		// null.
		if (dumped >= rangeDuration - 0.5f / fps) {
			return null;
		}
		// Every file in framesDir is deleted, so callers must be done with the previous batch
		// before calling again.
		deleteFrames();
		// For example, a 60 s movie with range 0.1..0.3 gives 12 s in batches of 5, 5 and 2 s
		// starting at 6, 11 and 16 s.
		float batchStart = start * movieDuration + dumped, duration = Math.min(BATCH_SECONDS, rangeDuration - dumped);
		FFmpegCallResult result = FFmpegManager.extractImage(context, sourceFile.getAbsolutePath(), batchStart, duration, fps, width, height,
				framesDir, FRAME_PATTERN, null);
		if (result.getResult() != FFmpegManager.FFmpegResult.SUCCESS) {
			// A full disk is told apart from other failures only by ffmpeg's log text.
			throw result.log.contains("No space left on device") ? new NotEnoughSpaceException(result) : new FFmpegException(result);
		}
		dumped += duration;
		if (listener != null) {
			listener.onProgress(dumped, rangeDuration);
		}
		// The path is the numbering pattern, not one file.
		return new FrameBatch(new File(framesDir, FRAME_PATTERN).getAbsolutePath(), String.format(Locale.US, "start=%.3f, duration=%.3f", batchStart, duration));
	}

	public void deleteFrames() {
		// listFiles is null when framesDir is missing or unreadable; then nothing is deleted.
		File[] files = framesDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
	}

	public static boolean isFullVersion(Context context) {
		return getPreferences(context).getBoolean("fullVersion", false);
	}

	public static void setFullVersion(Context context, boolean fullVersion) {
		// commit writes synchronously, so the flag is stored on return.
		getPreferences(context).edit().putBoolean("fullVersion", fullVersion).commit();
	}

	/** Full version is only had by buying it or by a granted code, so it stands for purchased. */
	public static boolean isPurchased(Context context) {
		return isFullVersion(context);
	}

	public static int getProcessedMoviesCount(Context context) {
		return getPreferences(context).getInt("processedMoviesCount", 0);
	}

	public static void incrementProcessedMoviesCount(Context context) {
		// Read, then write: two callers at once can count one movie only once.
		getPreferences(context).edit().putInt("processedMoviesCount", getProcessedMoviesCount(context) + 1).commit();
	}

	public static void saveLastProVersionReminderDate(Context context) {
		getPreferences(context).edit().putLong("lastProVersionReminderDate", System.currentTimeMillis()).commit();
	}
}
