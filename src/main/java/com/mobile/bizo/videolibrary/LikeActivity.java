package com.mobile.bizo.videolibrary;

import com.mobile.bizo.common.AppLibraryActivity;

/**
 * The main screen's base: its background, the music and its mute setting.
 */
public abstract class LikeActivity extends AppLibraryActivity {
	protected boolean startFlag;

	/**
	 * Empty by default; subclasses draw the main background here, and applyBackground calls it.
	 */
	protected void applyMainBackground() {
	}

	@Override
	protected void applyBackground() {
		applyMainBackground();
	}

	@Override
	protected boolean playsMusic() {
		return true;
	}

	/**
	 * Read from shared preferences, so the setting survives restarts.
	 */
	protected final boolean isMuted() {
		return Util.isMuted(this);
	}

	protected final void setMuted(boolean muted) {
		Util.setMuted(this, muted);
	}
}
