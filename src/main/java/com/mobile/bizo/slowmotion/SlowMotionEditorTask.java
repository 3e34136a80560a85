package com.mobile.bizo.slowmotion;

import android.graphics.Point;

import com.mobile.bizo.videolibrary.EditorTask;
import com.mobile.bizo.videolibrary.FFmpegCallResult;
import com.mobile.bizo.videolibrary.FFmpegManager;
import com.mobile.bizo.videolibrary.FrameChooser;
import com.mobile.bizo.videolibrary.MakeVideoException;
import com.mobile.bizo.videolibrary.Result;
import com.mobile.bizo.videolibrary.Transpose;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * Encodes the range at 1/speed of its pace: each worker transcodes its slice through setpts, and fps picks the frames by
 * their new times (ffmpeg's -r alone goes by the frames' old durations and cuts the slice's end); the audio is restated at
 * the new rate.
 */
final class SlowMotionEditorTask extends EditorTask {
	/**
	 * Playback factor of the range: the output lasts the input's length divided by speed, so 0.5
	 * turns 4 s of source into 8 s.
	 */
	private final float speed;

	SlowMotionEditorTask(FrameChooser frameChooser, File sourceFile, int startMillis, int endMillis, int durationMillis, Point sourceSize,
			int rotation, float speed) {
		super(frameChooser, sourceFile, startMillis, endMillis, durationMillis, sourceSize, rotation);
		this.speed = speed;
	}

	@Override
	protected void computeWeights(float movieDuration, boolean convertExtraMovie) {
		// Progress is weighed on the output's length, since the encoded slice lasts movieDuration
		// / speed seconds.
		super.computeWeights(movieDuration / speed, convertExtraMovie);
		// Each worker's single transcode does all the work, so the second part's weight joins the
		// first and the total weight stays the same.
		firstPartsWeight += secondPartsWeight;
		secondPartsWeight = 0;
	}

	@Override
	protected void dumpAndEncodeFrames(int threadID, float start, float encodedDuration, Point scaledSize, float movieDuration) {
		// The slice end is clamped at the movie's end (1). For example, start 0.8, length 0.3,
		// movie 10 s and speed 0.5 give (1 - 0.8) * 10 / 0.5 = 4 s.
		float outputSeconds = (Math.min(1, start + encodedDuration) - start) * movieDuration / speed;
		// Locale.US keeps a dot as the decimal separator inside the filter string; speed 0.2
		// becomes "setpts=PTS/0.2000".
		FFmpegCallResult encodeResult = FFmpegManager.transcode(activity, sourceFile.getAbsolutePath(), getPartPath(threadID, 0), start * movieDuration,
				outputSeconds, Transpose.NONE, Transpose.NONE, 25.0f, 2500, scaledSize, String.format(Locale.US, "setpts=PTS/%.4f,fps=25", speed),
				getFrameBatchProgress(threadID, outputSeconds));
		customDataLog.addData("transcode" + threadID, encodeResult);
		if (encodeResult.getResult() != FFmpegManager.FFmpegResult.SUCCESS) {
			result = Result.FFMPEG_ERROR;
			checkNoSpaceError(encodeResult.log);
			throw new MakeVideoException(encodeResult.exitCode);
		}
		// Each worker writes exactly one part, part 0.
		videoPartCounts.put(threadID, 1);
	}

	/** Restates the wav's sample rate and byte rate times speed, so the sound keeps pace with the picture (its pitch moves with it). */
	@Override
	protected File reverseAudioFile(File audioFile, boolean secondTime) {
		RandomAccessFile wav = null;
		try {
			wav = new RandomAccessFile(audioFile, "rw");
			// In the canonical wav header the sample rate sits at byte 24 and the byte rate at
			// byte 28, both little-endian ints. For example, 44100 Hz at speed 0.5 becomes 22050.
			ByteBuffer rates = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
			wav.seek(24);
			wav.readFully(rates.array());
			rates.putInt(0, Math.round(rates.getInt(0) * speed)).putInt(4, Math.round(rates.getInt(4) * speed));
			wav.seek(24);
			wav.write(rates.array());
			return audioFile;
		} catch (IOException e) {
			// A read or write failure yields null instead of a file.
			return null;
		} finally {
			try {
				if (wav != null) {
					wav.close();
				}
			} catch (IOException ignore) {}
		}
	}
}
