package com.mobile.bizo.common;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads a config from the first of its addresses that answers, then the files its entries name,
 * and keeps the config in preferences. The config is plain text: a first line of column names and
 * one entry per line after it, columns split by '|'; file names are relative to the config's address.
 */
public class ConfigDataManager {
    private static final String CONFIG_KEY = "config";

    private final Context context;
    private final String[] addresses;
    private final String preferencesName;
    private final List<AdditionalDownloadConfiguration> additionalDownloadConfigurations = new ArrayList<AdditionalDownloadConfiguration>();
    /**
     * volatile because the download thread clears it while other threads poll
     * isDownloadInProgress.
     */
    private volatile boolean downloadInProgress;

    public ConfigDataManager(Context context, String[] addresses, String preferencesName) {
        this.context = context;
        this.addresses = addresses;
        this.preferencesName = preferencesName;
    }

    public boolean isDownloadInProgress() {
        return downloadInProgress;
    }

    public List<AdditionalDownloadConfiguration> getAdditionalDownloadConfigurations() {
        return additionalDownloadConfigurations;
    }

    /**
     * Runs on a background thread; the listener, if any, is told the outcome on that thread.
     */
    public void downloadConfigurationAsync(final ConfigDataManager$ConfigDataListener listener) {
        // Set before the thread starts, so a caller that checks right after sees the download as
        // running.
        downloadInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = download();
                // Cleared before the listener runs, so the listener may start another download.
                downloadInProgress = false;
                if (listener != null) {
                    listener.onConfigDataDownloaded(success);
                }
            }
        }).start();
    }

    /**
     * The config is stored only after all its files arrived, so a failure keeps the old data.
     */
    private boolean download() {
        // Addresses are tried in order. An IOException from the config or from any of its files
        // moves on to the next address.
        for (String address : addresses) {
            try {
                URL configUrl = new URL(address);
                String config = new String(read(configUrl), "UTF-8");
                for (Map<String, String> entry : parse(config)) {
                    for (AdditionalDownloadConfiguration download : additionalDownloadConfigurations) {
                        // The local file keeps the column's value as its name. Its URL is resolved
                        // against the config's address, so the value a.png under .../x/config.txt
                        // is fetched from .../x/a.png.
                        File file = new File(download.dir, entry.get(download.key));
                        if (download.overwrite || !file.exists()) {
                            // Read first, so a file that fails to arrive leaves the one already there whole.
                            byte[] bytes = read(new URL(configUrl, entry.get(download.key)));
                            // The directory is created only when a file is about to be written.
                            download.dir.mkdirs();
                            OutputStream out = new FileOutputStream(file);
                            try {
                                out.write(bytes);
                            } finally {
                                out.close();
                            }
                        }
                    }
                }
                // Stored only after every file of every entry was handled.
                context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().putString(CONFIG_KEY, config).commit();
                return true;
            } catch (IOException e) {
                Log.w("ConfigDataManager", "config download from " + address + " failed", e);
            }
        }
        return false;
    }

    private static byte[] read(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Connecting and reading each give up after 10 seconds. The read timeout applies to each
        // blocking read, not to the whole body.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // An HTTP status of 400 or above makes getInputStream throw an IOException.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The stored entries, each a map from column name to value; empty when nothing was downloaded.
     */
    public List<Map<String, String>> getEntries() {
        // With nothing stored, the text has only a header line, so the list is empty.
        return parse(context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString(CONFIG_KEY, ""));
    }

    private static List<Map<String, String>> parse(String config) {
        List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
        String[] lines = config.split("\n");
        String[] columns = lines[0].trim().split("\\|");
        for (int i = 1; i < lines.length; i++) {
            // trim drops a trailing \r and spaces, and split drops trailing empty values. With
            // columns a|b|c, the line x|y| gives 2 values, not 3, so it is skipped.
            String[] values = lines[i].trim().split("\\|");
            // Blank or malformed lines are skipped.
            if (values.length == columns.length) {
                Map<String, String> entry = new HashMap<String, String>();
                for (int c = 0; c < columns.length; c++) {
                    // If a column name appears twice, the later value wins.
                    entry.put(columns[c], values[c]);
                }
                entries.add(entry);
            }
        }
        return entries;
    }
}
