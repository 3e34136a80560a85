package com.mobile.bizo.common;

/**
 * Told whether a config download succeeded; false means every address failed and the old data stays.
 */
public interface ConfigDataManager$ConfigDataListener {
    /**
     * Called on the download thread, not the UI thread.
     */
    void onConfigDataDownloaded(boolean success);
}
