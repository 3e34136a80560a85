package com.mobile.bizo.common;

import java.io.File;

/**
 * A file to fetch for each config entry: the column {@code key} names it, it goes into {@code dir},
 * and an existing copy is fetched again only when {@code overwrite} is set.
 */
public class AdditionalDownloadConfiguration {
    public final String key;
    public final File dir;
    /**
     * With false, a file already on disk is kept and never fetched again.
     */
    public final boolean overwrite;

    public AdditionalDownloadConfiguration(String key, File dir, boolean overwrite) {
        this.key = key;
        this.dir = dir;
        this.overwrite = overwrite;
    }
}
