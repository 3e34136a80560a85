package com.mobile.bizo.ads;

import android.app.Activity;
import android.app.Application;

import com.mobile.bizo.common.AdditionalDownloadConfiguration;
import com.mobile.bizo.common.ConfigDataManager;
import com.mobile.bizo.common.ConfigDataManager$ConfigDataListener;

import java.io.File;

/**
 * The maker's ads window. This app starts no such screen; it only keeps the window's config and
 * banners downloaded, the same way as the more-apps ones.
 */
public class AdsWindowActivity extends Activity {
    public static final String[] DEFAULT_CONFIG_ADDRESSES = new String[] { "http://moreapps.example/ads_window/config.txt" };

    private static final String ADS_WINDOW_BANNERS_DIRECTORY_NAME = "ads_window";
    protected static final String ADS_WINDOW_PREFERENCES_NAME = "ads_window_preferences";
    protected static ConfigDataManager adsDataManager;

    /**
     * Returns false without starting anything while a download is running.
     */
    public static boolean downloadAdsAsync(Application application, ConfigDataManager$ConfigDataListener listener) {
        // Created on the first call and kept in a static field. Later calls reuse it, along with
        // the first application's context.
        if (adsDataManager == null) {
            adsDataManager = new ConfigDataManager(application.getApplicationContext(), DEFAULT_CONFIG_ADDRESSES, ADS_WINDOW_PREFERENCES_NAME);
            // Banners go into files/ads_window. Because overwrite is true, they are fetched again
            // on every download.
            adsDataManager.getAdditionalDownloadConfigurations().add(
                    new AdditionalDownloadConfiguration("banner", new File(application.getFilesDir(), ADS_WINDOW_BANNERS_DIRECTORY_NAME), true));
        }
        // The flag is set before the download thread starts, so a call made right after a started
        // one returns false here.
        if (adsDataManager.isDownloadInProgress()) {
            return false;
        }
        adsDataManager.downloadConfigurationAsync(listener);
        return true;
    }
}
