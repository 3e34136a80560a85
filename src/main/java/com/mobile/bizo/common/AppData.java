package com.mobile.bizo.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One advertised app: its address and its banner, downloaded from the config
 * (columns package, type, address, banner).
 */
public class AppData {
    private static final String BANNER_KEY = "banner";

    protected final int id;
    protected final String packageName;
    protected final AppData$Type type;
    protected final String address;
    private final File bannerFile;

    protected AppData(int id, String packageName, AppData$Type type, String address, File bannerFile) {
        this.id = id;
        this.packageName = packageName;
        this.type = type;
        this.address = address;
        this.bannerFile = bannerFile;
    }

    public String getAddress() {
        return address;
    }

    public Drawable getBannerDrawable(Context context) {
        // Decodes the banner file on every call; nothing is cached.
        return new BitmapDrawable(context.getResources(), bannerFile.getPath());
    }

    /**
     * The manager's stored entries, leaving out those whose package is in filterPackages.
     */
    public static List<AppData> fromConfigDataManager(ConfigDataManager manager, Set<String> filterPackages) {
        File bannersDir = null;
        // If several configurations use the "banner" key, the last one gives the banner directory.
        for (AdditionalDownloadConfiguration download : manager.getAdditionalDownloadConfigurations()) {
            if (BANNER_KEY.equals(download.key)) {
                bannersDir = download.dir;
            }
        }
        List<AppData> apps = new ArrayList<AppData>();
        List<Map<String, String>> entries = manager.getEntries();
        // The id is the entry's index in the full stored list, counted before filtering. Ids can
        // therefore have gaps, e.g. 0 and 2 when entry 1 is filtered out.
        for (int i = 0; i < entries.size(); i++) {
            Map<String, String> entry = entries.get(i);
            if (!filterPackages.contains(entry.get("package"))) {
                // A type value that names no constant makes valueOf throw
                // IllegalArgumentException.
                apps.add(new AppData(i, entry.get("package"), AppData$Type.valueOf(entry.get("type")), entry.get("address"),
                        new File(bannersDir, entry.get(BANNER_KEY))));
            }
        }
        return apps;
    }
}
