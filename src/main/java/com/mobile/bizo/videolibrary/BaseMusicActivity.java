package com.mobile.bizo.videolibrary;

/**
 * A screen that keeps the background music going.
 */
public abstract class BaseMusicActivity extends BaseActivity {
	/**
	 * Music starts in onStart and carries over to child screens.
	 */
	@Override
	protected boolean playsMusic() {
		return true;
	}
}
