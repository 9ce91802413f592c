/*
 * Provides static helpers that write sections and a parse loop that reads them back. For each
 * section of its name, the loop calls a subclass's createObject and then its section and key
 * callbacks. The context given to parse is held only during parsing, so subclasses may call
 * getContext from their callbacks but not afterwards.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes records as sections of KEY=value lines between [NAME] and [/NAME], and reads them back
 * into the objects that createObject makes.
 */
public abstract class InfoSerializer {
    private Context context = null;

    public static void beginSection(StringBuffer buffer, String name) {
        buffer.append('[').append(name).append("]\n");
    }

    public static void endSection(StringBuffer buffer, String name) {
        buffer.append("[/").append(name).append("]\n");
    }

    public static void appendValue(StringBuffer buffer, String key, String value) {
        // A null value is written as an empty one, for example "KEY=" followed by a newline.
        buffer.append(key).append('=').append(value == null ? "" : value).append('\n');
    }

    public static void appendValue(StringBuffer buffer, String key, int value) {
        appendValue(buffer, key, String.valueOf(value));
    }

    public static void appendValue(StringBuffer buffer, String key, boolean value) {
        // Booleans are written as 1 and 0.
        appendValue(buffer, key, value ? "1" : "0");
    }

    protected Context getContext() {
        return context;
    }

    protected abstract String getSectionName();

    protected abstract Object createObject();

    protected abstract void onSectionStart(Object receiver, String sectionName);

    protected abstract void onSectionEnd(Object receiver, String sectionName);

    protected abstract void onKeyValue(Object receiver, String key, String value);

    /**
     * Every complete section of this serializer's name becomes one object; lines outside such a
     * section and lines without '=' are skipped. A value is all after the first '='.
     */
    public synchronized List<Object> parse(Context context, String text) {
        this.context = context;
        List<Object> result = new ArrayList<Object>();
        String name = getSectionName();
        Object current = null;
        for (String raw : text.split("\r?\n")) {
            String line = raw.trim();
            if (line.equalsIgnoreCase("[" + name + "]")) {
                // A new header starts a fresh object, and a section of the same name that was
                // still open is dropped.
                current = createObject();
                onSectionStart(current, name);
            } else if (line.equalsIgnoreCase("[/" + name + "]")) {
                // A closing tag with no open section is ignored.
                if (current != null) {
                    onSectionEnd(current, name);
                    result.add(current);
                }
                current = null;
            } else if (current != null && line.indexOf('=') > 0) {
                int split = line.indexOf('=');
                onKeyValue(current, line.substring(0, split).trim(), line.substring(split + 1));
            }
        }
        // A section still open at the end of the text is not returned.
        this.context = null;
        return result;
    }
}
