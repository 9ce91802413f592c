/*
 * Maps locales to the character set the native core decodes device strings with. The language
 * comes from one locale and the country from another, so the two can come from different settings;
 * current() just returns the JVM default locale.
 */
package com.zennenor.android.rasmobile.util;

import com.zennenor.android.redx.RCharSet;

import java.util.Locale;

/**
 * Picks the character set that device strings of this region and language are written in.
 */
public class CharSetUtil {
    public static Locale current() {
        return Locale.getDefault();
    }

    /**
     * The language decides, except that Chinese is traditional in Taiwan, Hong Kong and Macau.
     */
    public static RCharSet toCharSet(Locale region, Locale language) {
        String lang = language.getLanguage();
        String country = region.getCountry();
        // Java locales may report Hebrew by its legacy code "iw", so both codes are matched; any
        // language not listed, including an empty one, falls back to WESTERN, e.g. "de".
        switch (lang) {
            case "ko": return RCharSet.KOREAN;
            case "ja": return RCharSet.JAPANESE;
            case "zh":
                return ("TW".equals(country) || "HK".equals(country) || "MO".equals(country))
                        ? RCharSet.CHINESE_TRADITIONAL : RCharSet.CHINESE_SIMPLIFIED;
            case "ru": case "uk": case "bg": case "sr": return RCharSet.CYRILLIC;
            case "el": return RCharSet.GREEK;
            case "tr": return RCharSet.TURKISH;
            case "he": case "iw": return RCharSet.HEBREW;
            case "ar": case "fa": return RCharSet.ARABIC;
            case "lt": case "lv": case "et": return RCharSet.BALTIC;
            case "pl": case "cs": case "sk": case "hu": case "ro": case "sl": case "hr": return RCharSet.CENTRAL_EUROPEAN;
            case "th": return RCharSet.THAI;
            case "vi": return RCharSet.VIETNAMESE;
            default: return RCharSet.WESTERN;
        }
    }
}
