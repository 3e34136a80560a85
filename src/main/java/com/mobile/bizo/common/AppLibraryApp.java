package com.mobile.bizo.common;

import android.app.Application;

/**
 * An application of the maker's library that names where its more-apps config is downloaded from.
 */
public abstract class AppLibraryApp extends Application {
    /**
     * Addresses are tried in order, and the first that answers supplies the config.
     */
    public abstract String[] getMoreAppsConfigAddresses();
}
