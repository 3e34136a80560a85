package com.mobile.bizo.videolibrary;

/** Told how far an ffmpeg run has got: seconds written and the input's duration (0 when not known). */
public interface Callback {
	void onProgress(float seconds, float duration);
}
