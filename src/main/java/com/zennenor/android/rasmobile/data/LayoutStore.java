/*
 * Loads layouts from layouts.txt in the app's files directory through a private InfoSerializer
 * whose callbacks fill LayoutInfo objects. Each LayoutInfo is a SiteRecordBase with origin LAYOUT,
 * so its title also serves as its key. It also holds an ordered list of site-key and channel
 * pairs. The file is read again on every call and nothing is cached.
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
 * The user's layouts, kept in the app's files directory as LAYOUT sections: a TITLE and one
 * CAMERA=siteKey:channel line per camera shown, in order.
 */
public class LayoutStore {
    public static final String FILE_NAME = "layouts.txt";
    private static final String TAG = LayoutStore.class.getSimpleName();

    public static final class LayoutInfo extends SiteRecordBase {
        /**
         * Parallel lists: index i of siteKeys and index i of channels describe the same camera,
         * and addCamera keeps them in step.
         */
        private final List<String> siteKeys = new ArrayList<String>();
        private final List<Integer> channels = new ArrayList<Integer>();

        public LayoutInfo() {
            super(RecordOrigin.LAYOUT);
        }

        public void addCamera(String siteKey, int channel) {
            siteKeys.add(siteKey);
            channels.add(channel);
        }

        public int getCameraCount() {
            return channels.size();
        }

        public String getSiteKey(int index) {
            return siteKeys.get(index);
        }

        public int getChannel(int index) {
            return channels.get(index);
        }

        @Override
        public int getItemType() {
            return 2;
        }
    }

    /**
     * One static serializer is shared by all loads; its parse is synchronized, so concurrent loads
     * run one after another.
     */
    private static final InfoSerializer serializer = new InfoSerializer() {
        @Override
        protected String getSectionName() {
            return "LAYOUT";
        }

        @Override
        protected Object createObject() {
            return new LayoutInfo();
        }

        @Override
        protected void onSectionStart(Object receiver, String sectionName) {
        }

        @Override
        protected void onSectionEnd(Object receiver, String sectionName) {
        }

        @Override
        protected void onKeyValue(Object receiver, String key, String value) {
            LayoutInfo layout = (LayoutInfo) receiver;
            if (key.equalsIgnoreCase("TITLE")) {
                layout.setTitle(value);
            } else if (key.equalsIgnoreCase("CAMERA") && value.lastIndexOf(':') > 0) {
                int split = value.lastIndexOf(':');
                // A channel that is not a number throws out of parse; getLayouts catches the
                // exception and then returns no layouts at all.
                layout.addCamera(value.substring(0, split), Integer.parseInt(value.substring(split + 1).trim()));
            }
        }
    };

    private static final class Holder {
        private static final LayoutStore instance = new LayoutStore();
    }

    public static LayoutStore getInstance() {
        return Holder.instance;
    }

    public List<LayoutInfo> getLayouts() {
        List<LayoutInfo> layouts = new ArrayList<LayoutInfo>();
        Context context = ContextUtil.getContext();
        File file = new File(context.getFilesDir(), FILE_NAME);
        // A missing file means no layouts, and nothing is logged.
        if (!file.exists()) {
            return layouts;
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            for (Object layout : serializer.parse(context, text)) {
                layouts.add((LayoutInfo) layout);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read " + file, e);
        }
        return layouts;
    }

    public LayoutInfo findLayout(String siteKey) {
        for (LayoutInfo layout : getLayouts()) {
            // Matches on the layout's title, which is its site key, and returns the first equal
            // layout or null.
            if (layout.getSiteKey().equals(siteKey)) {
                return layout;
            }
        }
        return null;
    }
}
