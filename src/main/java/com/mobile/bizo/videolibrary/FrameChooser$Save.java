package com.mobile.bizo.videolibrary;

import java.io.Serializable;

/** FrameChooser's state kept across recreation. */
final class FrameChooser$Save implements Serializable {
	/**
	 * Serializable, so changing these fields changes its serialized form.
	 */
	int moviePosition;
	int durationMs, startTimeMs, endTimeMs, showedFrameTimeMs;
	Integer sourceVideoResolutionWidth, sourceVideoResolutionHeight;
	int sourceVideoRotation;
	boolean videoValidated;
}
