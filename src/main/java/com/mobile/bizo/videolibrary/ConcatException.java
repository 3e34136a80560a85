package com.mobile.bizo.videolibrary;

/** Joining the parts of the result failed with the given ffmpeg exit code. */
public class ConcatException extends RuntimeException {
	public ConcatException(int exitCode) {
		super("ffmpeg exit code " + exitCode);
	}
}
