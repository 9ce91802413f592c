/*
 * Static arithmetic for paging a grid of panes. A page type fixes the column count, the panes per
 * page and the page count, and these map a pane index to its page and back. The Listener interface
 * is how the video screen reports taps, long presses and page changes.
 */
package com.zennenor.android.rasmobile.activity.screen;

/**
 * The pages of a video screen: page type t shows (t+1) x (t+1) panes, and page p of it shows the
 * panes from p times that count on.
 */
public class PageController {

    public interface Listener {
        void onDoubleTap(int pane);

        void onAspectRatioToggle(int pageType, int pane);

        void onPageChanged(int pageType, int pane, boolean someSectionOnly);

        void onLongPress(int selected);
    }

    public static final class PageType {
        public static final int SINGLE = 0;
        public static final int QUAD = 1;
        public static final int NINE = 2;
        public static final int SIXTEEN = 3;

        public static boolean isValid(int pageType) {
            return pageType >= SINGLE && pageType <= SIXTEEN;
        }
    }

    public static int getColumns(int pageType) {
        return pageType + 1;
    }

    public static int getPaneCapacity(int pageType) {
        return getColumns(pageType) * getColumns(pageType);
    }

    public static int getPageCount(int pageType, int paneCount) {
        // Ceiling division with a floor of one page: 5 panes on QUAD (capacity 4) give (5+3)/4 = 2
        // pages, and 0 panes still give 1.
        return Math.max(1, (paneCount + getPaneCapacity(pageType) - 1) / getPaneCapacity(pageType));
    }

    public static int getPageForPane(int pageType, int pane) {
        // A negative pane maps to page 0; pane 9 on NINE (capacity 9) is on page 1.
        return pane < 0 ? 0 : pane / getPaneCapacity(pageType);
    }

    public static int getFirstPane(int pageType, int page) {
        return page * getPaneCapacity(pageType);
    }

    /**
     * A page type is offered when the cameras do not all fit on a page of the type before it.
     */
    public static boolean isAvailable(int pageType, int paneCount) {
        // For NINE the type before holds 4 panes, so NINE is offered from 5 cameras on; an invalid
        // type gives false, and pageType - 1 is only read after isValid passes.
        return pageType == PageType.SINGLE || (PageType.isValid(pageType) && paneCount > getPaneCapacity(pageType - 1));
    }
}
