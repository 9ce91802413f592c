/*
 * Keeps one process-wide slot for a single SiteInfo; setting a new one replaces the last and null
 * clears it. Both methods are locked, so other threads see the latest value.
 */
package com.zennenor.android.rasmobile.data;

/**
 * A site that is opened once without being stored, such as one handed in by a link.
 */
public class TemporalSiteInfo {
    private SiteInfo siteInfo = null;

    private static final class Holder {
        private static final TemporalSiteInfo instance = new TemporalSiteInfo();
    }

    public static TemporalSiteInfo getInstance() {
        return Holder.instance;
    }

    public synchronized SiteInfo getSiteInfo() {
        return siteInfo;
    }

    public synchronized void setSiteInfo(SiteInfo siteInfo) {
        this.siteInfo = siteInfo;
    }
}
