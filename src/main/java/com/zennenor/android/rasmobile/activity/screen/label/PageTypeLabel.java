/*
 * Builds a page type's display name by formatting a string resource with the type's column count,
 * so QUAD formats the resource with 2.
 */
package com.zennenor.android.rasmobile.activity.screen.label;

import android.content.Context;

import com.pacom.android.apdrmobile.R;
import com.zennenor.android.rasmobile.activity.screen.PageController;

public class PageTypeLabel {
    public static String getName(Context context, int pageType) {
        return context.getString(R.string.RS_PAGE_TYPE_NAME, PageController.getColumns(pageType));
    }
}
