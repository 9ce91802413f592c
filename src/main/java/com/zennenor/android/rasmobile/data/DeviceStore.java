/*
 * Loads the stored sites by reading sites.txt from the app's files directory and passing its text
 * to SiteInfo's exporter, which returns one object per site section. Nothing is cached: every
 * lookup reads and parses the file again.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.util.Log;

import com.zennenor.android.rasmobile.util.ContextUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's device sites, kept in the app's files directory as SiteInfo export sections.
 */
public class DeviceStore {
    public static final String FILE_NAME = "sites.txt";
    private static final String TAG = DeviceStore.class.getSimpleName();

    private static final class Holder {
        private static final DeviceStore instance = new DeviceStore();
    }

    public static DeviceStore getInstance() {
        return Holder.instance;
    }

    public static File getFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Read anew on each call; a missing or unreadable file gives no sites.
     */
    public List<SiteInfo> getDevices() {
        List<SiteInfo> sites = new ArrayList<SiteInfo>();
        Context context = ContextUtil.getContext();
        File file = getFile(context);
        if (!file.exists()) {
            return sites;
        }
        try {
            // The whole file is read as UTF-8 into one string, because the exporter parses the
            // whole text at once.
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            for (Object site : SiteInfo.SiteInfoExporter.getInstance().parse(context, text)) {
                sites.add((SiteInfo) site);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read " + file, e);
        }
        return sites;
    }

    public SiteInfo findDevice(String siteKey) {
        for (SiteInfo site : getDevices()) {
            // Returns the first site whose key is equal, or null when none matches.
            if (site.getSiteKey().equals(siteKey)) {
                return site;
            }
        }
        return null;
    }
}
