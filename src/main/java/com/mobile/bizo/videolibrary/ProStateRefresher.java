package com.mobile.bizo.videolibrary;

/**
 * After an unlock that did not come from a sync: refreshes the pro views on the UI thread and shows
 * the unlock confirmation dialog.
 */
final class ProStateRefresher implements Runnable {
	private final VideoEditor activity;

	ProStateRefresher(VideoEditor activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Does nothing unless the full version is now owned, so no confirmation appears for a
		// failed unlock.
		if (!BatchFrameDumper.isFullVersion(activity)) return;
		activity.onItemBought(VideoLibraryApp.getProProductId(), true);
		activity.showDialog(739325);
	}
}
