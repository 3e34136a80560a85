/*
 * Installs a bundled ffmpeg executable into the app's private files directory and runs it as a
 * child process to probe, cut, re-encode, concatenate and extract media. prepare picks raw
 * resources by CPU architecture and PIE support, copies them in turn, and keeps the first one that
 * answers "-version". It then records the bundled version number in the "ffmpeg_preferences"
 * shared preferences. Each operation builds an argument list whose first element is the binary
 * path and passes it to runCommand. runCommand reinstalls only if the file is missing, then
 * execute spawns the process and packs output, elapsed time and exit code into an
 * FFmpegCallResult. Calling the public prepare first also reinstalls when the stored version is
 * older or the binary fails its check.
 */
package com.mobile.bizo.videolibrary;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegManager {
	
	/**
	 * Raw resource whose first line must parse as an integer version; readApkVersion reads it and
	 * compares it with the stored "version" preference.
	 */
	private static int versionResId = R.raw.version_ffmpeg;
	
	/**
	 * SUCCESS and OPERATION_ERROR come from runCommand's exit-code check; INSTALL_ERROR and
	 * ARCHITECTURE_NOT_SUPPORTED come only from a failed install in prepare.
	 */
	public static enum FFmpegResult {
		SUCCESS, INSTALL_ERROR, ARCHITECTURE_NOT_SUPPORTED, OPERATION_ERROR
	}
	
	public static enum Architecture {
		ARM(R.anim.abc_fade_in, R.anim.abc_fade_out),
		X86(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_fade_in, R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_fade_out),
		MIPS(R.anim.abc_fade_in, R.anim.abc_fade_out),
		UNKNOWN(R.anim.abc_fade_in, R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_fade_out, R.anim.abc_grow_fade_in_from_bottom);
		
		public final List<Integer> ffmpegResIds;
		public final List<Integer> ffmpegPieResIds;
		
		// first half: non-PIE binaries, second half: PIE binaries
		private Architecture(Integer... resIds) {
			// Each constant must pass an even count: X86 with four ids yields two non-PIE and two
			// PIE candidates, while ARM with two ids yields one of each.
			List<Integer> ids = Arrays.asList(resIds);
			ffmpegResIds = ids.subList(0, ids.size() / 2);
			ffmpegPieResIds = ids.subList(ids.size() / 2, ids.size());
		}
	}
	
	/**
	 * Wraps a Callback so it can be passed as the listener argument of the operation methods.
	 */
	public static CallbackListener createCallbackListener(Callback callback) {
		return new CallbackListener(callback);
	}
	
	/**
	 * Public entry that also checks the stored version and runs the binary, unlike the cheaper
	 * existence-only check runCommand uses.
	 */
	public static FFmpegResult prepare(Context context) {
		return prepare(context, true);
	}
	
	/**
	 * Reinstalls when the file is missing, or when checkVersion is set and either the binary fails
	 * isBinaryValid or the stored version (default 0) is below the bundled one. If readApkVersion
	 * fails it returns 0, so any stored value passes the version part.
	 */
	private static FFmpegResult prepare(Context context, boolean checkVersion) {
		File file = getBinaryFile(context);
		if (!file.exists() || (checkVersion && !(isBinaryValid(context) && 
				context.getSharedPreferences("ffmpeg_preferences", Context.MODE_PRIVATE).getInt("version", 0) >= readApkVersion(context)))) {
			// read if should use binary as Pie or Non Pie
			boolean usePie = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
			
			// detect CPU architecture
			String arch = System.getProperty("os.arch").toLowerCase(Locale.US);
			Log.i("FFmpegManager", "os.arch=" + arch);
			
			Architecture architecture = null; 
			if (arch.startsWith("arm")) {
				architecture = Architecture.ARM;
			} else if (arch.startsWith("i686") || arch.startsWith("x86") || arch.startsWith("i386")) {
				architecture = Architecture.X86;
			} else if (arch.startsWith("mips")) {
				architecture = Architecture.MIPS;
			} else {
				architecture = Architecture.UNKNOWN;
			}
			
			// Preferred kind first, the other as fallback: on SDK 16 or later an ARM device tries
			// its PIE id, then its non-PIE id.
			List<Integer> candidates = new ArrayList<Integer>(usePie ? architecture.ffmpegPieResIds : architecture.ffmpegResIds);
			candidates.addAll(usePie ? architecture.ffmpegResIds : architecture.ffmpegPieResIds);
			for (Integer resId : candidates) {
				// A failed copy ends the install at once with INSTALL_ERROR, while a copied binary
				// that fails "-version" only moves on to the next candidate.
				if (copyResource(context, resId, file)) {
					if (isBinaryValid(context)) {
						int version = readApkVersion(context);
						// commit writes synchronously, so the version is stored before SUCCESS is
						// returned and the next version check sees it.
						context.getSharedPreferences("ffmpeg_preferences", Context.MODE_PRIVATE).edit().putInt("version", version).commit();
						return FFmpegResult.SUCCESS;
					}
				} else {
					return FFmpegResult.INSTALL_ERROR;
				}
			}
			// No candidate ran, so the last copied file is removed; otherwise a later
			// existence-only check in runCommand would accept it.
			file.delete();
			return FFmpegResult.ARCHITECTURE_NOT_SUPPORTED;
		} else {
			return FFmpegResult.SUCCESS;
		}
	}
	
	private static int readApkVersion(Context context) {
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(versionResId);
			// Only the first line is parsed; a missing or non-numeric line lands in the catch and
			// yields 0.
			return Integer.parseInt(new BufferedReader(new InputStreamReader(in)).readLine());
		} catch (Exception e) {
			Log.e("FFmpegManager", "readApkFFmpegVersion exception", e);
		} finally {
			try {
				// in is null if openRawResource threw; the resulting exception is swallowed here.
				in.close();
			} catch (Exception ignore) {}
		}
		return 0;
	}
	
	private static boolean copyResource(Context context, int resId, File file) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getResources().openRawResource(resId);
			out = new FileOutputStream(file);
			copy(in, out);
		} catch (IOException e) {
			return false;
		} finally {
			try {
				in.close();
			} catch (Exception ignore) {}
			try {
				out.close();
			} catch (Exception ignore) {}
		}
		// Marks the copy runnable so ProcessBuilder can start it; reached only when the copy
		// raised no IOException.
		file.setExecutable(true);
		return true;
	}
	
	private static boolean isBinaryValid(Context context) {
		File file = getBinaryFile(context);
		// File.length is 0 for a missing file too, so empty or absent binaries are rejected
		// without starting a process.
		if (file.length() == 0) {
			return false;
		}
		
		List<String> commandLine = new LinkedList<String>();
		commandLine.add(file.getAbsolutePath());
		commandLine.add("-version");
		// Calls execute directly rather than runCommand, which would call prepare again from
		// inside prepare.
		return execute(commandLine, null).exitCode == 0;
	}
	
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[10240];
		int len;
		// Stops when read returns 0 or -1, so all data is copied before the caller closes the
		// streams.
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
	}
	
	protected static File getBinaryFile(Context context) {
		return new File(context.getFilesDir(), "ffmpeg");
	}
	
	/**
	 * Locale.US keeps a dot as decimal separator whatever the device locale, e.g. 2.5f becomes
	 * "2.5000", which ffmpeg parses.
	 */
	protected static String formatFloat(float value) {
		return String.format(Locale.US, "%.4f", value);
	}
	
	public static FFmpegCallResult getVideoInfo(Context context, String inputFile) {
		List<String> commandLine = new LinkedList<String>();
		commandLine.add(getBinaryFile(context).getAbsolutePath());
		commandLine.add("-hide_banner");
		commandLine.add("-i");
		commandLine.add(inputFile);
		
		// ffmpeg given only an input and no output file exits with an error, so runCommand marks
		// this OPERATION_ERROR; the stream info is still in the captured output.
		FFmpegCallResult result = runCommand(context, commandLine, null);
		if (result.output != null) {
			// search for duration, video stream, size, rotation and audio stream
			Point size = null;
			Integer degrees = null;
			Float duration = null;
			Float startTime = null;
			boolean hasAudio = false;
			boolean hasVideo = false;
			// Stream #0:0(und): Video: h264 (Baseline) (avc1 / 0x31637661), yuv420p, 640x480, 16766 kb/s, 19.96 fps, 30 tbr, 90k tbn, 180k tbc
			Pattern videoRegex = Pattern.compile("\\s*Stream #\\d+:\\d+(\\[\\w+\\])?(\\(\\w+\\)\\s*)*:\\s*Video");
			// Stream #0:1(eng) : Audio: aac (LC) 
			Pattern audioRegex = Pattern.compile("\\s*Stream #\\d+:\\d+(\\[\\w+\\])?(\\(\\w+\\)\\s*)*:\\s*Audio");
			// yuv420p, 640x480, 16766 kb/s
			Pattern sizeRegex = Pattern.compile(",\\s*(\\d+)x(\\d+)\\s*");
			// rotate          : 0
			Pattern rotationRegex = Pattern.compile("\\s*rotate\\s*:\\s*(\\-?\\d+)");
			// displaymatrix: rotation of -90.00 degrees (ffmpeg 5 prints the rotate tag only so; -90 is 270)
			Pattern displayMatrixRegex = Pattern.compile("\\s*displaymatrix:\\s*rotation of\\s*(\\-?\\d+)");
			// Duration: 00:00:18.74, start: 0.000000, bitrate: 18209 kb/s
			Pattern durationRegex = Pattern.compile("\\s*Duration:\\s*(\\d+):(\\d+):(\\d+)(\\.\\d+)?,");
			// Duration: 00:00:18.74, start: 0.000000, bitrate: 18209 kb/s
			Pattern startTimeRegex = Pattern.compile("\\s*start:\\s*(-)?([0-9]+(\\.[0-9]+))");
			try {
				// The else-if chain lets each line feed at most one field, and each field keeps
				// its first match; whichever rotation line comes first wins.
				for (String line : result.output.split("\\r?\\n")) {
					Matcher matcher;
					if (duration == null && (matcher = durationRegex.matcher(line)).find()) {
						int hours = Integer.parseInt(matcher.group(1));
						int minutes = Integer.parseInt(matcher.group(2));
						int seconds = Integer.parseInt(matcher.group(3));
						float fraction = matcher.group(4) != null ? Float.parseFloat(matcher.group(4)) : 0;
						// Example: "Duration: 01:02:03.50," gives (1*60+2)*60+3 = 3723 plus
						// fraction ".50" parsed as 0.5, so 3723.5.
						duration = ((hours * 60 + minutes) * 60 + seconds) + fraction;
						
						// Start is in duration line
						Matcher startMatcher = startTimeRegex.matcher(line);
						if (startMatcher.find()) {
							// The regex needs a decimal part, so "start: 0" leaves startTime null;
							// "start: -0.023000" gives -0.023.
							startTime = Float.parseFloat(startMatcher.group(2)) * (startMatcher.group(1) != null ? -1 : 1);
						}
					} else if (!hasVideo && videoRegex.matcher(line).find()) {
						// size is on the same line as the video stream
						// Stream #0:0(und): Video: h264 (Baseline) (avc1 / 0x31637661), yuv420p, 640x480, 16766 kb/s, 19.96 fps, 30 tbr, 90k tbn, 180k tbc
						hasVideo = true;
						matcher = sizeRegex.matcher(line);
						if (matcher.find()) {
							// Takes the first comma-preceded WxH on the line: the codec tag
							// "0x31637661" follows "/ " and is skipped, and ", 640x480" gives 640
							// by 480.
							size = new Point(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
						}
					} else if (degrees == null && (matcher = rotationRegex.matcher(line)).find()) {
						degrees = Integer.parseInt(matcher.group(1));
					} else if (degrees == null && (matcher = displayMatrixRegex.matcher(line)).find()) {
						// Only the integer part is captured, so "rotation of 90.00" gives 90 and
						// -180 gives 180.
						degrees = (Integer.parseInt(matcher.group(1)) + 360) % 360;
					} else if (!hasAudio && audioRegex.matcher(line).find()) {
						hasAudio = true;
					}
				}
				
				// A missing rotate tag means 0 degrees. Size, duration and start stay null if
				// their lines were not found. Without any stream the input wasn't read, so no
				// VideoInfo is built.
				if (hasVideo || hasAudio) {
					result.setVideoInfo(new VideoInfo(size, degrees != null ? degrees.intValue() : 0, duration, startTime, hasAudio));
				}
			} catch (Exception e) {
				Log.e("FFmpegManager", "extractVideoInfo exception", e);
			}
		}
		if (result.videoInfo != null) {
			// A parsed VideoInfo overrides the OPERATION_ERROR caused by the missing output file.
			result.result = FFmpegResult.SUCCESS;
		}
		return result;
	}
	
	public static FFmpegCallResult transcode(Context context, String inputFile, String outputFile, float startTime, float duration, 
			Transpose transpose1, Transpose transpose2, float fps, int bitrate, Point size, String videoFilters, CallbackListener listener) {
		
		List<String> commandLine = new LinkedList<String>();
		commandLine.add(getBinaryFile(context).getAbsolutePath());
		commandLine.add("-y");
		// "-ss" placed before "-i" seeks in the input; "-t" after it limits the output length.
		commandLine.add("-ss");
		commandLine.add(formatFloat(startTime));
		commandLine.add("-i");
		commandLine.add(inputFile);
		commandLine.add("-t");
		commandLine.add(formatFloat(duration));
		
		StringBuilder filters = new StringBuilder();
		if (size != null) {
			// Every filter gets a trailing comma, which serves as the separator when videoFilters
			// is appended.
			filters.append(String.format(Locale.US, "scale=%d:%d,", size.x, size.y));
		}
		if (transpose1 != Transpose.NONE || transpose2 != Transpose.NONE) {
			// With one side NONE, the other's value is used alone; with both set, both transposes
			// are applied in order.
			if (transpose1 == Transpose.NONE || transpose2 == Transpose.NONE) {
				filters.append(String.format(Locale.US, "transpose=%d,", transpose1 != Transpose.NONE ? transpose1.value : transpose2.value));
			} else {
				filters.append(String.format(Locale.US, "transpose=%d,transpose=%d,", transpose1.value, transpose2.value));
			}
		}
		if (videoFilters != null && videoFilters.length() > 0) {
			filters.append(videoFilters);
		} else if (filters.length() > 0){
			// remove last "," character if there aren't any other filters
			filters.deleteCharAt(filters.length()-1);
		}
		
		if (filters.length() > 0) {
			commandLine.add("-vf");
			commandLine.add(filters.toString());
		}
		
		commandLine.add("-metadata:s:v");
		commandLine.add("rotate=0");
		
		commandLine.add("-c:v");
		commandLine.add("mpeg4");
		
		commandLine.add("-r");
		commandLine.add(formatFloat(fps));
		
		commandLine.add("-b:v");
		// The bitrate goes through formatFloat, so 1500 is sent as "1500.0000k".
		commandLine.add(formatFloat(bitrate) + "k");
		
		commandLine.add("-sws_flags");
		commandLine.add("bilinear");
		
		commandLine.add("-c:a");
		commandLine.add("copy");
		commandLine.add("-an");
		commandLine.add("-strict");
		commandLine.add("-2");
		commandLine.add(outputFile);
		return runCommand(context, commandLine, listener);
	}
	
	public static FFmpegCallResult extractImage(Context context, String videoPath, float startTime, float duration, float fps, int width, int height, File outputFolder, String outputFilePrefix, CallbackListener listener) {
		List<String> commandLine = new LinkedList<String>();
		commandLine.add(getBinaryFile(context).getAbsolutePath());
		commandLine.add("-y");
		commandLine.add("-ss");
		commandLine.add(formatFloat(startTime));
		commandLine.add("-i");
		commandLine.add(videoPath);
		commandLine.add("-t");
		commandLine.add(formatFloat(duration));
		commandLine.add("-r");
		commandLine.add(formatFloat(fps));
		commandLine.add("-q:v");
		commandLine.add("4");
		// A scale filter is added unless both sides are -1; in ffmpeg a -1 side keeps the aspect
		// ratio, e.g. "scale=320:-1".
		if (width != -1 || height != -1) {
			commandLine.add("-vf");
			commandLine.add(String.format(Locale.US, "scale=%d:%d", width, height));
			commandLine.add("-sws_flags");
			commandLine.add("bilinear");
		}
		// The prefix becomes the whole output name; no index or extension is added here, so it
		// must carry any numbering pattern ffmpeg should fill.
		File imageFile = new File(outputFolder, outputFilePrefix);
		commandLine.add(imageFile.getAbsolutePath());
		return runCommand(context, commandLine, listener);
	}
	
	public static FFmpegCallResult encodeImageSequence(Context context, String inputPattern, int firstImageIndex, String outputFile, float fps, int bitrate, CallbackListener listener) {
		List<String> commandLine = new LinkedList<String>();
		commandLine.add(getBinaryFile(context).getAbsolutePath());
		commandLine.add("-y");
		// Placed before "-i", so it applies to the input pattern: with "img%04d.jpg" and 5,
		// reading starts at img0005.jpg.
		commandLine.add("-start_number");
		commandLine.add(String.valueOf(firstImageIndex));
		commandLine.add("-i");
		commandLine.add(inputPattern);
		
		commandLine.add("-c:v");
		commandLine.add("mpeg4");

		commandLine.add("-r");
		commandLine.add(formatFloat(fps));

		commandLine.add("-b:v");
		commandLine.add(formatFloat(bitrate) + "k");
		
		commandLine.add(outputFile);
		
		return runCommand(context, commandLine, listener);
	}
	
	public static FFmpegCallResult concatFiles(Context context, File sourceListFile, File audioFile, int degrees, String outputFile, CallbackListener listener) {
		List<String> commandLine = new LinkedList<String>();
		commandLine.add(getBinaryFile(context).getAbsolutePath());
		commandLine.add("-y");
		commandLine.add("-f");
		// The concat demuxer reads a list of files from sourceListFile; "-safe 0" lets that list
		// hold absolute or unusual paths.
		commandLine.addAll(Arrays.asList("concat", "-safe", "0"));
		commandLine.add("-i");
		commandLine.add(sourceListFile.getAbsolutePath());
		// With a separate audio input, video stays copied while audio is re-encoded to AAC at 92k.
		if (audioFile != null) {
			commandLine.add("-i");
			commandLine.add(audioFile.getAbsolutePath());
			
			commandLine.add("-strict");
			commandLine.add("-2");
			
			commandLine.add("-c:a");
			commandLine.add("aac");
			
			commandLine.add("-b:a");
			commandLine.add("92k");
		}
		commandLine.add("-c:v");
		commandLine.add("copy");
		
		// A zero angle writes no rotate tag, leaving the copied stream's tag as ffmpeg carries it
		// over.
		if (degrees != 0) {
			commandLine.add("-metadata:s:v:0");
			commandLine.add(String.format(Locale.US, "rotate=%d", degrees));
		}
		
		commandLine.add(outputFile);
		return runCommand(context, commandLine, listener);
	}
	
	public static FFmpegCallResult concatFiles(Context context, File sourceListFile, File audioFile, String outputFile, CallbackListener listener) {
		// Delegates to the boolean overload with shortest false, not to the degrees overload.
		return concatFiles(context, sourceListFile, audioFile, false, outputFile, listener);
	}
	
	public static FFmpegCallResult concatFiles(Context context, File sourceListFile, File audioFile, boolean shortest, String outputFile, CallbackListener listener) {
		boolean containsAudio = audioFile != null;
		List<String> commandLine = new LinkedList<String>();
		commandLine.add(getBinaryFile(context).getAbsolutePath());
		commandLine.add("-y");
		// The audio file is given before the list, so it is input 0 and the concatenated video is
		// input 1, matching the maps below.
		if (containsAudio) {
			commandLine.add("-i");
			commandLine.add(audioFile.getAbsolutePath());
		}
		commandLine.add("-f");
		commandLine.addAll(Arrays.asList("concat", "-safe", "0"));
		commandLine.add("-i");
		commandLine.add(sourceListFile.getAbsolutePath());
		if (containsAudio) {
			commandLine.add("-map");
			commandLine.add("0:a");
			commandLine.add("-map");
			commandLine.add("1:v");
		}
		commandLine.add("-c:v");
		commandLine.add("copy");
		commandLine.add("-c:a");
		commandLine.add("copy");
		commandLine.add("-strict");
		commandLine.add("-2");
		// With "-shortest" the output ends with the shorter of the mapped streams.
		if (shortest) {
			commandLine.add("-shortest");
		}
		commandLine.add(outputFile);
		return runCommand(context, commandLine, listener);
	}
	
	public static FFmpegCallResult concatFiles(Context context, File sourceListFile, String outputFile, CallbackListener listener) {
		// Passes a null audioFile, which reaches the boolean overload with no maps and shortest
		// false.
		return concatFiles(context, sourceListFile, null, outputFile, listener);
	}
	
	public static FFmpegCallResult extractAudio(Context context, String inputFile, float startTime, float duration, String outputFile, int sampleRate, CallbackListener listener) {
		List<String> commandLine = new LinkedList<String>();
		commandLine.add(getBinaryFile(context).getAbsolutePath());
		commandLine.add("-y");
		commandLine.add("-ss");
		commandLine.add(formatFloat(startTime));
		// Both "-ss" and "-t" come before "-i", so both apply to the input.
		commandLine.add("-t");
		commandLine.add(formatFloat(duration));
		commandLine.add("-i");
		commandLine.add(inputFile);
		commandLine.add("-vn");
		// Zero or a negative rate adds no "-ar", so ffmpeg picks the rate itself.
		if (sampleRate > 0) {
			commandLine.add("-ar");
			commandLine.add(String.valueOf(sampleRate));
		}
		commandLine.add("-strict");
		commandLine.add("-2");
		commandLine.add(outputFile);
		return runCommand(context, commandLine, listener);
	}
	
	public static FFmpegCallResult encodeVideo(Context context, String inputFile, String outputFile, Point size, Transpose transpose1, Transpose transpose2, float fps, int bitrate, CallbackListener listener) {
		List<String> commandLine = new LinkedList<String>();
		commandLine.add(getBinaryFile(context).getAbsolutePath());
		commandLine.add("-y");
		commandLine.add("-i");
		commandLine.add(inputFile);
		
		if (transpose1 != Transpose.NONE || transpose2 != Transpose.NONE) {
			commandLine.add("-vf");
			if (transpose1 == Transpose.NONE || transpose2 == Transpose.NONE) {
				commandLine.add(String.format(Locale.US, "transpose=%d", transpose1 != Transpose.NONE ? transpose1.value : transpose2.value));
			} else {
				commandLine.add(String.format(Locale.US, "transpose=%d,transpose=%d", transpose1.value, transpose2.value));
			}
		}
		
		commandLine.add("-c:v");
		commandLine.add("mpeg4");
		
		commandLine.add("-s");
		// size must be non-null; it is dereferenced here with no check.
		commandLine.add(String.format(Locale.US, "%dx%d", size.x, size.y));
		
		commandLine.add("-r");
		commandLine.add(formatFloat(fps));

		commandLine.add("-b:v");
		commandLine.add(formatFloat(bitrate) + "k");
		
		commandLine.add("-strict");
		commandLine.add("-2");
		commandLine.add(outputFile);
		return runCommand(context, commandLine, listener);
	}
	
	public static FFmpegCallResult encodeAac(Context context, String inputFile, Float start, Float duration, String outputFile, CallbackListener listener) {
		List<String> commandLine = new LinkedList<String>();
		commandLine.add(getBinaryFile(context).getAbsolutePath());
		commandLine.add("-y");
		// A null start or duration leaves the option out, encoding from the beginning or to the
		// end.
		if (start != null) {
			commandLine.add("-ss");
			commandLine.add(formatFloat(start));
		}

		commandLine.add("-i");
		commandLine.add(inputFile);
		
		if (duration != null) {
			commandLine.add("-t");
			commandLine.add(formatFloat(duration));
		}
		
		commandLine.add("-c:a");
		commandLine.add("aac");
		
		commandLine.add("-b:a");
		commandLine.add(formatFloat(92.0f) + "k");

		commandLine.add("-strict");
		commandLine.add("-2");
		commandLine.add(outputFile);
		return runCommand(context, commandLine, listener);
	}
	
	protected static FFmpegCallResult runCommand(Context context, List<String> commandLine, CallbackListener listener) {
		FFmpegCallResult result;
		// Passes checkVersion false, so an existing file is used as is and a missing one is
		// installed again.
		FFmpegResult check = prepare(context, false);
		if (check == FFmpegResult.SUCCESS) {
			result = execute(commandLine, listener);
			result.setResult(result.exitCode == 0 ? FFmpegResult.SUCCESS : FFmpegResult.OPERATION_ERROR);
		} else {
			// No process ran; the failed prepare result is kept and a nonzero exit code is passed,
			// so the caller sees why.
			result = new FFmpegCallResult(commandLine, "", 0, 1, check);
		}
		return result;
	}
	
	private static FFmpegCallResult execute(List<String> commandLine, CallbackListener listener) {
		long start = System.nanoTime();
		StringBuilder outputBuffer = new StringBuilder();
		
		ProcessBuilder processBuilder = new ProcessBuilder(commandLine);
		Process process;
		
		try {
			process = processBuilder.start();
		} catch (IOException e) {
			Log.e("FFmpegManager", "IOException starting process", e);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String stackTrace = sw.toString();
			// The stack trace stands in for the output, with zero duration and a nonzero exit
			// code.
			return new FFmpegCallResult(commandLine, stackTrace, 0, 31);
		}
		
		// The process, listener and shared buffer go to an OutputReader on its own thread; join
		// below waits for that thread before the buffer is read.
		OutputReader outputReader = new OutputReader(process, listener, outputBuffer);
		Thread outputReaderThread = new Thread(outputReader);
		outputReaderThread.start();

		// wait for process completion
		int exitCode = 15;
		try {
			exitCode = process.waitFor();
			outputReaderThread.join();
		} catch (InterruptedException e) {
			Log.e("FFmpegManager", "Process interrupted!", e);
		} finally {
			// destroy runs on every path, including after an interrupt skipped waitFor or join.
			process.destroy();
		}
		String output = outputBuffer.toString();
		// Wall-clock seconds from just before process start, e.g. 2500000000 ns gives 2.5.
		float duration = (System.nanoTime() - start) / 1E9f;
		return new FFmpegCallResult(commandLine, output, duration, exitCode);
	}
}
