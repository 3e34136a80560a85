/*
 * Runs a video-editing job as an AsyncTask: it trims a source video to a start–end range and
 * re-encodes that range at a bounded resolution in up to three parallel worker threads, while the
 * task thread extracts the audio and converts an optional extra movie. It then joins all the
 * encoded parts, the audio and the extra movie into one MP4. The workers and the task thread share
 * the result code, the first recorded error and synchronized per-thread progress maps.
 * publishProgressUpdate folds those maps into a 0–1000 progress value, using weights set by
 * computeWeights. Output goes to the gallery file first, then falls back to an internal file that
 * is copied out or, if every copy fails, kept internally. onPostExecute calls the callback and
 * reports failures, skipping no-space failures and the first FFmpeg exit code 9, whose persisted
 * count also limits threads on later runs.
 */
package com.mobile.bizo.videolibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Takes no parameters and returns no value; progress is published as pairs (done, total), always
 * with total 1000, and all outcome state lives in fields that onPostExecute reads.
 */
public class EditorTask extends AsyncTask<Void, Integer, Void> {
	/**
	 * Bounding box for output frames: a source is shrunk by one uniform factor until it fits 960
	 * by 540, and is never enlarged.
	 */
	private static Point maxResolution = new Point(960, 540);

	private Point scaledSize; // size of frames used for generating the result movie (frame is scaled down if it does not fit maxResolution)
	private EditorCallback callback;
	private ProgressBar progressBar;
	public final Activity activity;
	protected File sourceFile;
	private Point sourceSize;
	private int rotation;
	private int startMillis;
	private int endMillis;
	private int durationMillis;
	private File outputFile;
	private File thumbFile;
	/**
	 * Set only when every copy out of internal storage failed in concatToGallery; outputFile then
	 * points at the internal movie, and thumbnail creation and media scanning are skipped.
	 */
	private boolean movieInInternalStorage;
	private File videosDir;
	/**
	 * Guards lastError so that concurrent workers keep only the first error recorded.
	 */
	private Object errorLock = new Object();
	private Throwable lastError;
	/**
	 * Guards the once-per-task increment of the persisted exit code 9 counter.
	 */
	private Object ffmpegLock = new Object();
	/**
	 * Starts as SUCCESS; worker threads and the task thread overwrite it on failure, and later
	 * steps run only while it is still SUCCESS.
	 */
	protected Result result = Result.SUCCESS;
	/**
	 * Marks a failure caused by full storage, which onPostExecute does not report as an error.
	 */
	private boolean noSpaceLeft = false;
	/**
	 * True once this task has added its exit code 9 to the persisted count, so the counter rises
	 * at most once per run.
	 */
	private boolean exitCode9Counted = false;

	// variables used for progress calculation
	private Thread[] workerThreads;
	/**
	 * Share of the bar held back from the stage weights; the computed progress tops out at 950 of
	 * 1000 until doInBackground publishes 1000.
	 */
	protected float progressReserve = 0.05f;
	protected float extraMovieWeight;
	protected float audioWeight;
	protected float firstPartsWeight;
	protected float extraMovieProgress;
	protected float audioProgress;
	protected float secondPartsWeight;

	/**
	 * Number of encoded parts per worker, keyed by thread index; an entry appears only after that
	 * worker has encoded all its batches, and writeListEntries needs one for every index.
	 */
	protected final Map videoPartCounts = Collections.synchronizedMap(new HashMap()); // Map<Integer, Integer>
	/**
	 * Per-thread progress fractions; averageProgress divides their sum by threadCount, so a thread
	 * with no entry yet counts as zero.
	 */
	protected final Map firstPassProgress = Collections.synchronizedMap(new HashMap()); // Map<Integer, Float>
	protected final Map secondPassProgress = Collections.synchronizedMap(new HashMap()); // Map<Integer, Float>

	/**
	 * Stays 1 until encodeAndConcat picks the worker count; it sizes workerThreads, the concat
	 * list loop and the progress averages.
	 */
	private int threadCount = 1;

	/**
	 * Collects key/value diagnostics from each stage; onPostExecute passes the recorded error to
	 * its reportError.
	 */
	protected final CustomDataLog customDataLog = new CustomDataLog("\nCUSTOMDATA_");

	/**
	 * Audio sample rate in Hz, passed to FFmpegManager.extractAudio.
	 */
	protected static int audioSampleRate = 16000;

	public EditorTask(FrameChooser frameChooser, File sourceFile, int startMillis, int endMillis, int durationMillis,
			Point sourceSize, int rotation) {
		// frameChooser must also be an Activity, otherwise the cast throws ClassCastException.
		this((Activity) frameChooser, sourceFile, startMillis, endMillis, durationMillis, sourceSize, rotation);
	}

	public EditorTask(Activity activity, File sourceFile, int startMillis, int endMillis, int durationMillis, Point sourceSize,
			int rotation) {
		super();
		this.startMillis = startMillis;
		this.endMillis = endMillis;
		this.durationMillis = durationMillis;

		this.activity = activity;
		this.sourceFile = sourceFile;
		this.sourceSize = sourceSize;
		this.rotation = rotation;

		// Wipes the whole internal processing temp directory, then recreates only the videos
		// subdirectory, where the encoded parts and the concat list are written.
		deleteRecursively(Util.getInternalProcessingTempDirectory(this.activity));

		File videosDir = new File(Util.getInternalProcessingTempDirectory(this.activity), "videos");
		deleteRecursively(videosDir);
		videosDir.mkdirs();
		this.videosDir = videosDir;

		// One timestamp names both the output and the thumbnail, video_<timestamp>.mp4 and
		// video_<timestamp>.jpg, so the two pair up.
		String timestamp = createTimestamp();
		outputFile = new File(Util.getGalleryDirectory(this.activity), "video_" + timestamp + ".mp4");
		thumbFile = new File(Util.getThumbsDirectory(this.activity), "video_" + timestamp + ".jpg");

		logMessage("constructor called");
	}

	/**
	 * Formats the current time with Locale.US and dots between hour, minute and second, so the
	 * file names contain no colons.
	 */
	private static String createTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH.mm.ss", Locale.US).format(new Date());
	}

	@Override
	protected Void doInBackground(Void... unused) {
		// Runs on the AsyncTask background thread; every failure ends in the result field rather
		// than an exception, and the temp directory is deleted on both the success and failure
		// paths.
		logMessage("doInBackground started");
		long startTime = System.nanoTime();
		try {
			String spaceAvailableForOutput;
			try {
				// Free space next to the gallery is only logged; a failure to read it is recorded
				// as text and does not stop the job.
				long availableSpace = CustomDataLog.getAvailableSpace(outputFile.getParentFile());
				spaceAvailableForOutput = String.valueOf(availableSpace);
			} catch (Throwable e) {
				spaceAvailableForOutput = "info not available";
			}
			customDataLog.addData("spaceAvailableForOutput", spaceAvailableForOutput);

			// Clamps the trim points to fractions of the movie, startPerc to 0..1 and endPerc to
			// startPerc..1. For example, 2000 and 7000 of 10000 ms give 0.2 and 0.7, and an end
			// past the duration gives 1.
			float startPerc = Math.max(0, Math.min(1, startMillis / (float) durationMillis));
			float endPerc = Math.max(startPerc, Math.min(1, endMillis / (float) durationMillis));
			customDataLog.addData("startPerc", startPerc);
			customDataLog.addData("endPerc", endPerc);

			float movieDuration = durationMillis / 1000.0f;
			customDataLog.addData("movieDuration", movieDuration);

			// Length of the trimmed range in seconds, e.g. 10 s times (0.7 - 0.2) = 5 s; it drives
			// the weights, the space estimate and the thread choice.
			float encodedDuration = movieDuration * (endPerc - startPerc);

			// FFmpeg must be prepared before any encoding; any result other than SUCCESS ends the
			// job early with FFMPEG_ERROR, and the temp directory is still cleaned.
			FFmpegManager.FFmpegResult installResult = FFmpegManager.prepare(activity);
			customDataLog.addData("installInfo", installResult);
			if (installResult != FFmpegManager.FFmpegResult.SUCCESS) {
				Log.e("install", String.valueOf(installResult));
				result = Result.FFMPEG_ERROR;
				return null;
			}

			scaledSize = new Point(sourceSize);
			// Scales by the smaller ratio so the aspect ratio is kept: 1920x1080 gives 0.5 and
			// 960x540, and portrait 1080x1920 gives 0.28125 and 303x540 after truncation. 640x480
			// gives 1.125, so it stays unchanged.
			float scaleX = maxResolution.x / (float) sourceSize.x, scaleY = maxResolution.y / (float) sourceSize.y, scale = Math.min(
					scaleX, scaleY);
			if (scale < 1) {
				scaledSize.set((int) (sourceSize.x * scale), (int) (sourceSize.y * scale));
			}
			customDataLog.addData("sourceResolution",
					"width=" + sourceSize.x + ", height=" + sourceSize.y + ", rotation=" + rotation);

			customDataLog.addData("outputResolution", "width=" + scaledSize.x + ", height=" + scaledSize.y);

			Log.i("EditorTask", "width=" + scaledSize.x + ", height=" + scaledSize.y);

			// A converted extra movie for this size and rotation may already exist; null means it
			// still has to be converted, which adds its weight to the progress and its size to the
			// space estimate.
			File extraMovieFile = CustomDataLog.getConvertedExtraMovie(activity, scaledSize, rotation);
			customDataLog.addData("getConvertedExtraMovie", extraMovieFile);

			computeWeights(encodedDuration, extraMovieFile == null);

			encodeAndConcat(movieDuration, startPerc, endPerc, encodedDuration, scaledSize, rotation, extraMovieFile);

			// On success the gallery file gets a thumbnail, falling back to the bundled default
			// image, plus a media scanner broadcast so the media store indexes it; a movie kept in
			// internal storage gets neither.
			if (result == Result.SUCCESS) {
				if (!movieInInternalStorage) {
					Boolean videoThumbCreated = createThumbnail(outputFile, thumbFile);
					if (videoThumbCreated == null || !videoThumbCreated) {
						copyDefaultThumb(thumbFile);
					}

					// Notify the media scanner about a new video file
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					mediaScanIntent.setData(Uri.fromFile(outputFile));
					activity.sendBroadcast(mediaScanIntent);
				}
			} else {
				// A failed run removes any partial output.
				outputFile.delete();
			}

			// Fills the bar to the end, including the reserve that publishProgressUpdate never
			// adds; this also runs when result holds a failure.
			publishProgress(1000, 1000);
		} catch (Throwable e) {
			customDataLog.addData("doInBackgroundThrowable", stackTraceToString(e));
			// Any unexpected throwable becomes UNKNOWN_ERROR and is kept as lastError for the
			// report.
			result = Result.UNKNOWN_ERROR;
			Log.e("EditorTask", "Exception caught in method doInBackground", e);
			recordError(e);
		}
		long time = (System.nanoTime() - startTime) / 1000000;
		Log.i("EditorTask", "processing time=" + time + " ms");

		deleteRecursively(Util.getInternalProcessingTempDirectory(activity));
		logMessage("doInBackground ended");
		return null;
	}

	protected void encodeAndConcat(float movieDuration, float startPerc, float endPerc, float encodedDuration,
			Point scaledSize, int rotation, File extraMovieFile) {
		// extraMovieFile == null means the extra movie is still to be converted, so its 2 MiB is
		// included in the estimate.
		long neededSpace = estimateNeededSpace(encodedDuration, extraMovieFile == null);
		customDataLog.addData("neededSpace", neededSpace);
		long spaceAvailable = CustomDataLog.getAvailableSpace(Util.getInternalDirectory(activity));
		customDataLog.addData("spaceAvailable", spaceAvailable);

		int cores = CustomDataLog.getCoresCount();
		customDataLog.addData("cores", cores);

		// Uses one thread if the estimate exceeds free internal space or less than 1 s is encoded.
		// Otherwise it uses up to 3, treats an unknown core count as 2, and caps at 2 once exit
		// code 9 has ever been recorded. For example, 8 cores give 3 threads, or 2 after an exit
		// code 9.
		if (neededSpace > spaceAvailable || encodedDuration < 1) {
			// a single thread when space is short or the encoded part is short
			threadCount = 1;
		} else {
			if (cores <= 0)
				cores = 2;
			int maxCores = cores;
			if (getExitCode9Occurrences() > 0) {
				maxCores = Math.min(cores, 2);
			}
			threadCount = Math.min(maxCores, 3);
		}

		customDataLog.addData("threadsNum", threadCount);

		workerThreads = new Thread[threadCount];

		// Splits the range into equal slices, e.g. 0.2..0.8 with 3 threads gives slices of 0.2
		// starting at 0.2, 0.4 and 0.6; each worker also receives the full range bounds.
		float leadingPerc = (endPerc - startPerc) / threadCount;
		for (int i = 0; i < threadCount; ++i) {
			ConversionWorker conversionWorker = new ConversionWorker(this, i, startPerc + (i * leadingPerc), leadingPerc,
					startPerc, endPerc, scaledSize, movieDuration);

			workerThreads[i] = new Thread(conversionWorker);

			// Each thread gets a WorkerExceptionHandler built with this task and its own index
			// before it starts.
			workerThreads[i].setUncaughtExceptionHandler(new WorkerExceptionHandler(this, i));
			workerThreads[i].start();
		}

		// Audio extraction runs on the task thread while the workers encode video, so the two
		// overlap.
		long audioStart = System.nanoTime();

		String sourcePath = sourceFile.getAbsolutePath();
		File audioFile = getAudioFile();
		FFmpegCallResult extractAudioResult = extractAudio(sourcePath, startPerc * movieDuration, encodedDuration, audioFile);
		Log.i("extractAudio", "extractAudioResult=" + extractAudioResult.getResult());
		customDataLog.addData("extractAudio", extractAudioResult);
		// A failed extraction is not fatal: audioFile becomes null, no reversal is attempted and
		// the concat gets no audio file, while audio progress stays at zero.
		if (extractAudioResult.getResult() != FFmpegManager.FFmpegResult.SUCCESS) {
			Log.e("extractAudio", "extractAudioError, log=" + extractAudioResult.log);
			audioFile = null;
		} else {
			finishAudioProgress();
		}

		File reversedAudio = null;
		if (audioFile != null) {
			// First reversal attempt, made before the workers are joined; the base implementation
			// returns the file unchanged.
			reversedAudio = reverseAudioFile(audioFile, false);
		}
		long audioEnd = System.nanoTime();
		long audioTime = (audioEnd - audioStart) / 1000000;
		Log.e("time", "audioTime=" + audioTime);

		long extraMovieStart = System.nanoTime();
		// Converts the extra movie here only when no earlier conversion was found, using the same
		// 25.0 and 2500 values passed for part encoding.
		if (extraMovieFile == null) {
			extraMovieFile = CustomDataLog.convertExtraMovie(activity, scaledSize, rotation, 25.0f,
					2500, new ExtraMovieCallback(this));
			customDataLog.addData("convertExtraMovie", extraMovieFile);
			// Marks the extra movie stage complete even if the conversion returned null; a null
			// file is simply left out of the concat list.
			extraMovieProgress = 1;
			publishProgressUpdate();
		}
		long extraMovieEnd = System.nanoTime();
		long extraMovieTime = (extraMovieEnd - extraMovieStart) / 1000000;
		Log.e("time", "extraMovieTime=" + extraMovieTime);

		// Waits for every worker, since the part counts and result must be final before the list
		// is written; an interruption is only logged and the next thread is joined.
		for (Thread thread : workerThreads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Log.e("EditorTask", "Thread interrupted", e);
			}
		}

		// If the first reversal returned null while audio exists, it is retried with secondTime
		// true once all workers are done.
		if (result == Result.SUCCESS && reversedAudio == null && audioFile != null) {
			long secondReverseStart = System.nanoTime();
			reversedAudio = reverseAudioFile(audioFile, true);
			long secondReverseEnd = System.nanoTime();
			long secondReverseTime = (secondReverseEnd - secondReverseStart) / 1000000;
			Log.e("time", "secondReverseTime=" + secondReverseTime);
		}
		// Concatenation runs only if no worker or earlier step set a failure; the parts directory
		// and the list are deleted afterwards.
		if (result == Result.SUCCESS) {
			File videosPartsListFile = writeConcatList(extraMovieFile);
			long concatStart = System.nanoTime();
			concatToGallery(videosPartsListFile, reversedAudio, rotation);
			long concatEnd = System.nanoTime();
			long concatTime = (concatEnd - concatStart) / 1000000;
			Log.e("time", "concatTime=" + concatTime);

			deleteRecursively(videosDir);
			if (videosPartsListFile != null) {
				videosPartsListFile.delete();
			}
		}
	}

	/**
	 * Rough byte estimate scaled by the encoded seconds: 102400 bytes per frame at 25 fps,
	 * 2500*1024/8 bytes per second of output, and 100000 bytes per second of audio. It adds 2 MiB
	 * when the extra movie must be converted, then 15 % on top. For 10 s with conversion: 25600000
	 * + 3200000 + 1000000 + 2097152 = 31897152, times 1.15 is about 36.7 million bytes.
	 */
	protected long estimateNeededSpace(float encodedMovieDuration, boolean extraMovieAdded) {
		long neededSpace = (long) (25.0f * encodedMovieDuration * 102400.0f); // frames
		neededSpace += (long) (2500.0f * encodedMovieDuration * 1024 / 8); // output
		neededSpace += (long) (100000.0f * encodedMovieDuration); // audio
		if (extraMovieAdded) {
			neededSpace += 2 * 1024 * 1024; // +2 M bytes for converting the extra movie
		}
		// The compound assignment multiplies in float and truncates the result back to long.
		neededSpace *= 1.15f; // add 15 % additional space on top
		return neededSpace;
	}

	/**
	 * Deletes the children before the directory itself, because File.delete removes only empty
	 * directories; failed deletes are ignored.
	 */
	private void deleteRecursively(File existingFile) {
		if (existingFile.isDirectory()) {
			for (File child : existingFile.listFiles()) {
				deleteRecursively(child);
			}
		}
		existingFile.delete();
	}

	/**
	 * Captures the full stack trace as text for the diagnostics log.
	 */
	protected static String stackTraceToString(Throwable throwable) {
		StringWriter sw = new StringWriter();
		throwable.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Encodes one slice of the source; start and encodedDuration are fractions of the movie, and
	 * the end is capped at 1. Frames are dumped in batches at 25 fps into this thread's own
	 * frames_<threadID> directory, and each batch becomes the part video_<threadID>_<n>.mp4.
	 */
	protected void dumpAndEncodeFrames(int threadID, float start, float encodedDuration, Point scaledSize, float movieDuration) {
		float end = Math.min(1, start + encodedDuration);

		File tempFramesDir = new File(Util.getInternalProcessingTempDirectory(activity), "frames_" + threadID);
		tempFramesDir.mkdirs();
		BatchFrameDumper frameDumper = new BatchFrameDumper(activity, sourceFile, tempFramesDir, movieDuration);
		frameDumper.setFps(25.0f);
		frameDumper.setRange(start, end);
		frameDumper.setListener(new FrameBatchListener(this, threadID));
		frameDumper.setFrameSize(scaledSize.x, scaledSize.y);

		// Total seconds this slice covers, used as the denominator for the per-batch progress.
		float allTimeToJoin = frameDumper.getRangeDuration();
		customDataLog.addData("allTimeToJoin" + threadID, allTimeToJoin);

		long partsStart = System.nanoTime();
		int batchNum = 0;
		try {
			FrameBatch batch;
			while ((batch = frameDumper.nextBatch()) != null) {
				customDataLog.addData("batch" + threadID + "_" + batchNum, batch.info);
				String framesPath = batch.framesPath;
				String currentVideoPath = getPartPath(threadID, batchNum);
				FFmpegCallResult makeVideoResult = FFmpegManager.encodeImageSequence(activity, framesPath, 1, currentVideoPath, 25.0f,
						2500, getFrameBatchProgress(threadID, allTimeToJoin));
				Log.e("time", "makeVideoTime=" + 1000.0f * makeVideoResult.executionTime);

				Log.i("makeVideo", "makeVideoResult=" + makeVideoResult.getResult());
				customDataLog.addData("makeVideoFromFrames" + threadID + "_" + batchNum, makeVideoResult);
				// An encode failure sets FFMPEG_ERROR, flags a full-disk log and stops the loop by
				// throwing MakeVideoException with FFmpeg's exit code, so no part count is stored
				// for this thread.
				if (makeVideoResult.getResult() != FFmpegManager.FFmpegResult.SUCCESS) {
					Log.e("makeVideo", "makeVideo error, log=" + makeVideoResult.log);
					result = Result.FFMPEG_ERROR;
					checkNoSpaceError(makeVideoResult.log);
					throw new MakeVideoException(makeVideoResult.exitCode);
				}
				++batchNum;
			}
			// Stored only after the last batch, e.g. 3 batches give the count 3, for parts 0..2.
			videoPartCounts.put(threadID, batchNum);
		} catch (BatchFrameDumper.FFmpegException e) {
			String exceptionName = e.getClass().getName();
			Log.e("EditorTask", exceptionName + ", log=" + e.executionInfo.log);
			customDataLog.addData("extractionThread" + threadID, exceptionName + ", batchInfo: " + e.executionInfo);
			// An exit code 9 from frame extraction is added to the persisted count, at most once
			// per task.
			recordFfmpegResult(e.executionInfo);
			recordError(e);

			// Running out of space while dumping frames maps to NOT_ENOUGH_MEMORY and suppresses
			// the error report.
			if (e instanceof BatchFrameDumper.NotEnoughSpaceException) {
				result = Result.NOT_ENOUGH_MEMORY;
				noSpaceLeft = true;
			} else {
				result = Result.FFMPEG_ERROR;
			}
		} finally {
			// Frames are deleted on every path, including a thrown MakeVideoException.
			frameDumper.deleteFrames();
		}
		long partsEnd = System.nanoTime();
		Log.e("time", "partVideosTime=" + ((partsEnd - partsStart) / 1000000));
	}

	protected FFmpegCallResult encodeFrameBatch(int threadID, float start, float encodedDuration, String currentVideoPath, Point scaledSize) {
		throw new NotImplementedException();
	}

	protected final CallbackListener getFrameBatchProgress(int threadID, float totalDuration) {
		// Wraps a FrameProgressCallback for this thread, so encoding progress is measured against
		// the slice duration.
		return FFmpegManager.createCallbackListener(new FrameProgressCallback(this, threadID, totalDuration));
	}

	protected final String getPartPath(int threadId, int partIndex) {
		// Path of a part inside videosDir, e.g. thread 1 part 2 gives video_1_2.mp4;
		// writeListEntries rebuilds the same names, so both must use this method.
		return new File(videosDir, String.format(Locale.US, "video_%d_%d.mp4", threadId, partIndex)).getAbsolutePath();
	}

	/**
	 * Writes videosDir/list.txt for the concat step; returns null and sets UNKNOWN_ERROR if
	 * writing fails, and always tries to close the writer.
	 */
	private File writeConcatList(File extraMovieFile) {
		BufferedWriter writer = null;
		File writtenListFile = null;
		File listFile = new File(videosDir, "list.txt");
		try {
			writer = new BufferedWriter(new FileWriter(listFile));
			writeListEntries(writer, extraMovieFile);
			writer.flush();
			writtenListFile = listFile;
		} catch (IOException e) {
			Log.e("EditorTask", "making list file has failed", e);
			customDataLog.addData("createVideosPartsListFile", stackTraceToString(e));
			result = Result.UNKNOWN_ERROR;
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e2) {
				// ignore
			}
		}
		return writtenListFile;
	}

	/**
	 * Lists parts in thread order and then batch order, so the slices follow source order, and
	 * appends the extra movie last.
	 */
	private void writeListEntries(BufferedWriter writer, File extraMovieFile) throws IOException {
		for (int i = 0; i < threadCount; i++) {
			// Unboxing throws NullPointerException if a worker stored no count; doInBackground
			// then turns it into UNKNOWN_ERROR.
			int partCount = (Integer) videoPartCounts.get(i);
			for (int j = 0; j < partCount; j++) {
				writer.write(toConcatLine(getPartPath(i, j)));
			}
		}
		if (extraMovieFile != null) {
			writer.write(toConcatLine(extraMovieFile.getAbsolutePath()));
		}
	}

	/**
	 * One entry in FFmpeg concat list syntax, e.g. file '/dir/video_0_0.mp4' followed by a
	 * newline.
	 */
	protected static String toConcatLine(String path) {
		return "file '" + path + "'\n";
	}

	protected void finishAudioProgress() {
		// Sets the audio stage to complete and republishes the combined progress.
		audioProgress = 1;
		publishProgressUpdate();
	}

	protected FFmpegCallResult extractAudio(String input, float extractStartSecond, float extractDuration, File audioFile) {
		// Extracts extractDuration seconds of audio starting at extractStartSecond, at
		// audioSampleRate; progress is measured against extractDuration.
		CallbackListener movieProgress = getMovieProgress(extractDuration);
		return FFmpegManager
				.extractAudio(activity, input, extractStartSecond, extractDuration, audioFile.getAbsolutePath(), audioSampleRate, movieProgress);
	}

	protected final CallbackListener getMovieProgress(float totalSeconds) {
		return FFmpegManager.createCallbackListener(new MovieProgressCallback(this, totalSeconds));
	}

	protected File getAudioFile() {
		return new File(Util.getInternalProcessingTempDirectory(activity), "audio.wav");
	}

	/**
	 * Hook for subclasses; if an override returns null on the first call, encodeAndConcat retries
	 * with secondTime true after the workers finish.
	 */
	protected File reverseAudioFile(File audioFile, boolean secondTime) {
		// base implementation leaves the audio unchanged
		return audioFile;
	}

	/**
	 * Tries three destinations in turn: a direct concat to outputFile, then a concat to an
	 * internal file copied to outputFile, then a copy to a public Movies file named with the app
	 * name, which also renames the thumbnail. If every copy fails, the internal file becomes the
	 * output and is made readable by all. Returns true when a file outside internal storage was
	 * written.
	 */
	private boolean concatToGallery(File videosPartsListFile, File audioFile, int rotation) {
		customDataLog.addData("concatOutputParentExists", outputFile.getParentFile().exists());
		customDataLog.addData("concatOutputParentCanWrite", outputFile.getParentFile().canWrite());
		customDataLog.addData("concatExternalStorageState", Environment.getExternalStorageState());
		
		// The public Movies directory is created, and its state logged, before concatenating.
		File publicMoviesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		if (publicMoviesDirectory != null) {
			publicMoviesDirectory.mkdirs();
			customDataLog.addData("publicMoviesDirectoryExists", publicMoviesDirectory.exists());
			customDataLog.addData("publicMoviesDirectoryCanWrite", publicMoviesDirectory.canWrite());
		}
		
		FFmpegCallResult concatResult = runConcat(videosPartsListFile, audioFile, outputFile, rotation, "concatInfo", false);
		if (concatResult.getResult() == FFmpegManager.FFmpegResult.SUCCESS) {
			return true;
		} else {
			File internalFile = Util.getInternalMovieFile(activity, ".mp4");
			// Removes any stale file first so the internal concat starts from scratch.
			internalFile.delete(); // make sure that file does not exist

			// Only this second attempt counts as final: if it fails, result becomes FFMPEG_ERROR.
			FFmpegCallResult internalConcatResult = runConcat(videosPartsListFile, audioFile, internalFile, rotation, "internalConcatInfo", true);
			if (internalConcatResult.getResult() == FFmpegManager.FFmpegResult.SUCCESS) {
				try {
					copyFile(internalFile, outputFile);
					internalFile.delete();
					return true;
				} catch (IOException e) {
					Log.e("internalConcat", "Copying to gallery has failed", e);
					outputFile.delete();

					String timestamp = createTimestamp();
					String fileNamePrefix = ((VideoLibraryApp) activity.getApplication()).getAppName() + "_";
					outputFile = new File(Util.getPublicMoviesDirectory(), fileNamePrefix + timestamp + ".mp4");
					thumbFile = new File(Util.getThumbsDirectory(activity), fileNamePrefix + timestamp + ".jpg");
					try {
						copyFile(internalFile, outputFile);
						internalFile.delete();
						return true;
					} catch (IOException e2) {
						Log.e("internalConcat", "Copying to public movies directory has failed", e2);
						outputFile.delete();
						outputFile = internalFile; // keep the movie in internal storage
						// setReadable(true, false) grants read access to every user, not just the
						// owner.
						outputFile.setReadable(true, false);
						// result stays SUCCESS here; the flag tells doInBackground and the
						// callback that the movie stayed internal.
						movieInInternalStorage = true;
						return false;
					}
				}
			} else {
				internalFile.delete();
				return false;
			}
		}
	}

	private FFmpegCallResult runConcat(File videosPartsListFile, File audioFile, File outputFile, int rotation, String logId,
			boolean lastOne) {
		// Runs one concat and logs it under logId; error state changes only when lastOne is true,
		// so a failed first attempt can still be rescued by the fallback.
		FFmpegCallResult concatResult = concatVideos(videosPartsListFile, audioFile, outputFile, rotation);
		Log.i(logId, "concatResult=" + concatResult.getResult());
		customDataLog.addData(logId, concatResult);
		if (concatResult.getResult() != FFmpegManager.FFmpegResult.SUCCESS) {
			Log.e(logId, "concat error, log=" + concatResult.log);
			if (lastOne) {
				result = Result.FFMPEG_ERROR;
				checkNoSpaceError(concatResult.log);
				recordError(new ConcatException(concatResult.exitCode));
			}
		}
		return concatResult;
	}

	protected FFmpegCallResult concatVideos(File videosPartsListFile, File audioFile, File outputFile, int rotation) {
		// Overridable concat step; the base passes the list, the optional audio file and the
		// rotation to FFmpegManager.concatFiles with no progress listener.
		return FFmpegManager.concatFiles(activity, videosPartsListFile, audioFile, rotation, outputFile.getAbsolutePath(), null);
	}

	/**
	 * Copies contents of src to dst, replacing dst if necessary. Throws NoSpaceLeftException when there is insufficient space for
	 * copying the file.
	 * 
	 * @throws NoSpaceLeftException
	 */
	private static void copyFile(File source, File dest) throws IOException {
		FileInputStream fromFile = null;
		FileOutputStream toFile = null;
		try {
			fromFile = new FileInputStream(source);
			dest.getParentFile().mkdirs();
			toFile = new FileOutputStream(dest);
			// Copies with a single FileChannel.transferTo call, which may move fewer bytes than
			// requested; any shortfall is treated as a failed copy.
			FileChannel fromChannel = fromFile.getChannel(), toChannel = toFile.getChannel();
			long fromSize = fromChannel.size();
			long toSize = fromChannel.transferTo(0, fromSize, toChannel);
			if (fromSize != toSize) { // sanity check
				throw new NoSpaceLeftException("File not copied properly: input size is " + fromSize + " bytes, while output size is " + toSize + " bytes.");
			}
		} catch (IOException e) {
			String message = e.getMessage() != null ? e.getMessage() : "";
			// IO errors whose message mentions no space left on device, in any letter case, are
			// rethrown as NoSpaceLeftException; all others are rethrown as they are.
			if (message.toLowerCase(Locale.US).contains("no space left on device")) {
				throw new NoSpaceLeftException(e);
			} else {
				throw e; // fallback
			}
		} finally {
			// Each stream is closed in its own try, so a failing close of the input does not skip
			// closing the output.
			try {
				if (fromFile != null) {
					fromFile.close();
				}
			} catch (Exception e) {
				// ignore
			}
			try {
				if (toFile != null) {
					toFile.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Returns null if anything throws, otherwise whether JPEG compression at quality 90 succeeded;
	 * the caller treats null and false alike.
	 */
	private Boolean createThumbnail(File sourceFile, File thumbFile) {
		FileOutputStream out = null;
		Boolean thumbCreated = null;
		MediaMetadataRetriever retriever = null;
		try {
			out = new FileOutputStream(thumbFile);
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(sourceFile.getAbsolutePath());
			// A null bitmap makes compress throw, which also ends as null.
			Bitmap thumb = retriever.getFrameAtTime();

			if (!thumbFile.exists())
				thumbFile.createNewFile();
			boolean compressed = thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);

			// free the bitmap memory
			thumb.recycle();

			thumbCreated = compressed;
		} catch (Throwable t) {
			Log.d("EditorTask", "cannot create thumb for video: " + t);
			customDataLog.addData("createThumb", stackTraceToString(t));
		} finally {
			// The retriever and the stream are released on every path, and errors while closing
			// are ignored.
			if (retriever != null) {
				try {
					retriever.release();
				} catch (IOException e) {
					// ignore
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return thumbCreated;
	}

	/**
	 * Copies the bundled default thumbnail in 10 KB chunks; the loop also stops on a 0-byte read.
	 */
	private boolean copyDefaultThumb(File outThumbFile) {
		InputStream in = null;
		OutputStream out = null;
		boolean thumbCopied = false;
		try {
			in = activity.getResources().openRawResource(com.greenapp.slowmotion.R.drawable.default_thumb);
			out = new FileOutputStream(outThumbFile);

			byte[] buffer = new byte[10240];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			thumbCopied = true;
		} catch (Exception e) {
			Log.e("EditorTask", "Exception while creating default thumb", e);
			thumbCopied = false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
				// ignore
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e2) {
				// ignore
			}
		}
		return thumbCopied;
	}

	@Override
	protected void onPostExecute(Void nothing) {
		// Runs on the UI thread after doInBackground; on success the onSuccess hook runs before
		// the callback.
		super.onPostExecute(nothing);

		Log.d("EditorTask", "OnPostExecute");
		logMessage("onPostExecute");
		if (result == Result.SUCCESS) {
			onSuccess();
			if (callback != null) {
				callback.onEditingFinished(outputFile.getAbsolutePath(), movieInInternalStorage, null);
			}
		} else {
			if (callback != null) {
				callback.onEditingFailed(null);
			}
			// A failure is not reported when storage was full, or when this task recorded the
			// first exit code 9 ever counted; later exit code 9 failures are reported.
			boolean firstExitCode9Error = exitCode9Counted && getExitCode9Occurrences() == 1;
			if (!noSpaceLeft && !firstExitCode9Error) {
				customDataLog.reportError(lastError);
			}
		}
	}

	private boolean logMessage(String message) {
		// Logs only when the activity is a BaseActivity, and returns whether it did.
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).getLogger().log("EditorTask" + ": " + message);
			return true;
		}
		return false;
	}

	/**
	 * Hook run on the UI thread before the callback when processing succeeded; empty here.
	 */
	protected void onSuccess() {
	}

	public final void setCallback(EditorCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (progressBar != null) {
			// Maps the published pair onto the bar's own scale, e.g. 475 of 1000 on a bar with max
			// 100 gives 47; with no bar the update is ignored.
			progressBar.setProgress((int) (progress[0] / (float) progress[1] * progressBar.getMax()));
		}
	}

	public final void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	private SharedPreferences getPreferences() {
		// Private preferences file holding counters that persist across runs.
		return activity.getSharedPreferences("processingPreferences", Context.MODE_PRIVATE);
	}

	private int getExitCode9Occurrences() {
		// How many tasks so far have hit FFmpeg exit code 9; zero if nothing has been stored.
		return getPreferences().getInt("ffmpegExitCode9Occurrences", 0);
	}

	protected final void checkNoSpaceError(String log) {
		// Case-sensitive match on FFmpeg's log text; a null log is ignored.
		if (log != null && log.contains("No space left on device")) {
			noSpaceLeft = true;
		}
	}

	protected final void recordError(Throwable error) {
		// Keeps only the first error from any thread and drops the later ones.
		synchronized (errorLock) {
			if (lastError == null) {
				lastError = error;
			}
		}
	}

	protected final void recordFfmpegResult(FFmpegCallResult ffmpegResult) {
		// Persists one more exit code 9 occurrence, at most once per task; commit writes
		// synchronously, so the new count is stored before the task continues.
		if (ffmpegResult.exitCode == 9) {
			synchronized (ffmpegLock) {
				if (!exitCode9Counted) {
					exitCode9Counted = true;
					int occurrences = getExitCode9Occurrences();
					SharedPreferences.Editor edit = getPreferences().edit();
					edit.putInt("ffmpegExitCode9Occurrences", occurrences + 1);
					edit.commit();
				}
			}
		}
	}

	protected static float averageProgress(Map progressMap, int count) {
		float total = 0;
		// Sums under the map's own lock, since iterating a synchronized map's values needs manual
		// locking, then divides by count rather than by the entries present; e.g. values 1.0 and
		// 0.5 with count 3 give 0.5.
		synchronized (progressMap) {
			for (Object valueObj : progressMap.values()) {
				total += (Float) valueObj;
			}
		}
		return total / count;
	}

	protected final void publishProgressUpdate() {
		// Combines the stages into 0..1000: extra movie, first-pass average times
		// secondPartsWeight, second-pass average times firstPartsWeight, and audio; the reserve
		// term is always zero.
		int allProgress = (int) (1000.0f * (extraMovieWeight * extraMovieProgress
				+ secondPartsWeight * averageProgress(firstPassProgress, threadCount) + firstPartsWeight
				* averageProgress(secondPassProgress, threadCount) + audioWeight * audioProgress + progressReserve * 0));
		publishProgress(allProgress, 1000);
	}

	protected void computeWeights(float movieDuration, boolean convertExtraMovie) {
		// Splits 95 % of the bar by estimated time per stage: 2 units for an extra movie to
		// convert, and 0.51, 0.84 and 0.15 per encoded second for the first pass, the second pass
		// and audio. For 10 s with conversion the total is 17, so firstPartsWeight is 8.4/17*0.95
		// ≈ 0.469, secondPartsWeight ≈ 0.285, extraMovieWeight ≈ 0.112 and audioWeight ≈ 0.084.
		float extraMovieDuration = convertExtraMovie ? 2 : 0;
		float firstPartDuration = 0.51f * movieDuration;
		float secondPartDuration = 0.84f * movieDuration;
		float audioDuration = 0.15f * movieDuration;

		float totalEstimatedDuration = extraMovieDuration + firstPartDuration + secondPartDuration + audioDuration;
		// Because publishProgressUpdate crosses the names too, first-pass progress ends up
		// weighted by the 0.51 share and second-pass progress by the 0.84 share.
		firstPartsWeight = (secondPartDuration / totalEstimatedDuration) * (1 - progressReserve);
		secondPartsWeight = (firstPartDuration / totalEstimatedDuration) * (1 - progressReserve);
		extraMovieWeight = (extraMovieDuration / totalEstimatedDuration) * (1 - progressReserve);
		audioWeight = (audioDuration / totalEstimatedDuration) * (1 - progressReserve);
	}
}
