package com.mobile.bizo.videolibrary;

/** Encoding a part of the result failed with the given ffmpeg exit code. */
public class MakeVideoException extends RuntimeException {
	/**
	 * Unchecked, so it can leave a worker's run and reach its uncaught-exception handler.
	 */
	public MakeVideoException(int exitCode) {
		super("ffmpeg exit code " + exitCode);
	}
}
