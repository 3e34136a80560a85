package com.mobile.bizo.videolibrary;

import java.util.List;

/** Outcome of one ffmpeg run: its command line, output, time in seconds, exit code and parsed data. */
public class FFmpegCallResult {
	public final List<String> commandLine;
	/**
	 * output and log hold the same string.
	 */
	public final String output, log;
	public final float executionTime;
	public final int exitCode;
	/**
	 * Null unless given or set later, so getResult can return null.
	 */
	public FFmpegManager.FFmpegResult result;
	public VideoInfo videoInfo;

	/**
	 * Leaves result null; a comparison with SUCCESS then fails.
	 */
	public FFmpegCallResult(List<String> commandLine, String output, float duration, int exitCode) {
		this(commandLine, output, duration, exitCode, null);
	}

	public FFmpegCallResult(List<String> commandLine, String output, float duration, int exitCode, FFmpegManager.FFmpegResult result) {
		this.commandLine = commandLine;
		this.output = this.log = output;
		// The duration argument is the run's execution time in seconds.
		this.executionTime = duration;
		this.exitCode = exitCode;
		this.result = result;
	}

	public void setResult(FFmpegManager.FFmpegResult result) {
		this.result = result;
	}

	public FFmpegManager.FFmpegResult getResult() {
		return result;
	}

	public void setVideoInfo(VideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}

	public VideoInfo getData() {
		return videoInfo;
	}

	@Override
	public String toString() {
		// Includes the whole ffmpeg output, which can be long.
		return commandLine + " result=" + result + ", exitCode=" + exitCode + ", time=" + executionTime + "\n" + output;
	}
}
