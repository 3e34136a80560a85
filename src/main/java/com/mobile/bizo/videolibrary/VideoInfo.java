package com.mobile.bizo.videolibrary;

import android.graphics.Point;

/** Stream facts read from ffmpeg's description of a file; duration and start are in seconds. */
public class VideoInfo {
	public final Point resolution;
	public final int rotation;
	/**
	 * Boxed, so null can stand for a value the description did not give.
	 */
	public final Float duration, startTime;
	public final boolean hasAudio;

	public VideoInfo(Point resolution, int rotation, Float duration, Float startTime, boolean hasAudio) {
		this.resolution = resolution;
		this.rotation = rotation;
		this.duration = duration;
		this.startTime = startTime;
		this.hasAudio = hasAudio;
	}
}
