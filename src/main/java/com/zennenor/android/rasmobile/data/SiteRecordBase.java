/*
 * Base for site records. It holds a title that also serves as the lookup key, three flags, and an
 * origin fixed at construction. Subclasses supply getItemType.
 */
package com.zennenor.android.rasmobile.data;

/**
 * What every site the user can open has: a title, the list flags and where it comes from. The
 * title is the site's key.
 */
public abstract class SiteRecordBase {
    public enum RecordOrigin {
        DEVICE, LAYOUT, TEMPORAL_DEVICE
    }

    private final RecordOrigin origin;
    /**
     * Starts empty, so a new record is anonymous until a title is set.
     */
    private String title = "";
    private boolean favorite = false;
    private boolean topMost = false;
    private boolean nonEditable = false;

    protected SiteRecordBase(RecordOrigin origin) {
        this.origin = origin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isTopMost() {
        return topMost;
    }

    public void setTopMost(boolean topMost) {
        this.topMost = topMost;
    }

    public boolean isNonEditable() {
        return nonEditable;
    }

    public void setNonEditable(boolean nonEditable) {
        this.nonEditable = nonEditable;
    }

    public String getSiteKey() {
        // Because the key is the title, renaming a record changes the key that stores and lookups
        // match on.
        return title;
    }

    /**
     * A record without a title has no key, so it cannot be found again.
     */
    public boolean isAnonymous() {
        // The null check covers a null passed to setTitle.
        return title == null || title.isEmpty();
    }

    public RecordOrigin getOrigin() {
        return origin;
    }

    public abstract int getItemType();
}
