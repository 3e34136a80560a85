package com.mobile.bizo.videolibrary;

/** How an EditorTask ended. */
public enum Result {
	/**
	 * A worker failure replaces only SUCCESS, so an error already recorded is kept.
	 */
	SUCCESS, FFMPEG_ERROR, NOT_ENOUGH_MEMORY, UNKNOWN_ERROR
}
