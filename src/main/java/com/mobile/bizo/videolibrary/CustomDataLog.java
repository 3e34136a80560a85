package com.mobile.bizo.videolibrary;

import android.content.Context;
import android.graphics.Point;

import org.acra.ACRA;
import org.acra.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Data gathered while editing, sent with the crash report; also the device facts and the extra movie cache the editor reads. */
public final class CustomDataLog {
	private final String prefix;
	/**
	 * Kept in insertion order; iteration must hold the map's lock, as reportError does.
	 */
	private final Map<String, Object> data = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

	public CustomDataLog(String prefix) {
		this.prefix = prefix;
	}

	public final void addData(String key, Object value) {
		data.put(key, value);
	}

	public final void reportError(Throwable error) {
		ErrorReporter reporter = ACRA.getErrorReporter();
		synchronized (data) {
			for (Map.Entry<String, Object> entry : data.entrySet()) {
				// Keys get the prefix; values go through String.valueOf, so null shows as "null".
				reporter.putCustomData(prefix + entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		// Reports without crashing the app.
		reporter.handleSilentException(error);
	}

	public static long getAvailableSpace(File dir) {
		// Gives 0 when the path names no partition.
		return dir.getUsableSpace();
	}

	public static int getCoresCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	private static File getExtraMovieFile(Context context, Point size, int rotation) {
		// One cached file per size and rotation, e.g. extra_1280x720_90.mp4.
		return new File(Util.getInternalDirectory(context), String.format(Locale.US, "extra_%dx%d_%d.mp4", size.x, size.y, rotation));
	}

	public static File getConvertedExtraMovie(Context context, Point size, int rotation) {
		File file = getExtraMovieFile(context, size, rotation);
		return file.exists() ? file : null;
	}

	/** Encodes R.raw.trailer at the size, and turned against the rotation the result will be tagged with; null on failure. */
	public static File convertExtraMovie(Context context, Point size, int rotation, float fps, int bitrate, Callback callback) {
		File file = getExtraMovieFile(context, size, rotation);
		// The raw resource is copied to a file for ffmpeg. Encoding goes to a temp file, so the
		// cached name only ever holds a finished encode.
		File trailer = new File(file.getParentFile(), "trailer.mp4"), temp = new File(file.getParentFile(), "extra_temp.mp4");
		InputStream in = context.getResources().openRawResource(R.raw.trailer);
		OutputStream out = null;
		try {
			out = new FileOutputStream(trailer);
			FFmpegManager.copy(in, out);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				// The input is closed even when the output could not be opened.
				in.close();
			} catch (IOException ignore) {}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ignore) {}
		}
		// 90 gives one counter-clockwise turn, 270 one clockwise turn, and 180 two clockwise turns
		// via transpose2.
		Transpose transpose1 = rotation == 90 ? Transpose.CCLOCK : rotation == 180 || rotation == 270 ? Transpose.CLOCK : Transpose.NONE;
		Transpose transpose2 = rotation == 180 ? Transpose.CLOCK : Transpose.NONE;
		FFmpegCallResult result = FFmpegManager.encodeVideo(context, trailer.getAbsolutePath(), temp.getAbsolutePath(), size, transpose1, transpose2,
				fps, bitrate, FFmpegManager.createCallbackListener(callback));
		// The trailer copy is removed whether or not encoding succeeded.
		trailer.delete();
		// A failed rename also yields null.
		return result.getResult() == FFmpegManager.FFmpegResult.SUCCESS && temp.renameTo(file) ? file : null;
	}
}
