package com.mobile.bizo.videolibrary;

/** One batch of dumped frames: the path pattern of its files (numbered from 1) and a line about it for the data log. */
final class FrameBatch {
	/**
	 * A printf-style pattern such as .../frame_%05d.jpg.
	 */
	final String framesPath;
	final String info;

	FrameBatch(String framesPath, String info) {
		this.framesPath = framesPath;
		this.info = info;
	}
}
