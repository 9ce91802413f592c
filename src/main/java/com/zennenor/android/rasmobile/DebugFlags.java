/*
 * Holds process-wide debug switches as mutable static booleans, logs a fixed list of feature names
 * with their values, and supplies factories for Hint objects. applyFlags only writes log lines; it
 * neither reads the context nor changes any field. Each nested Hints class either pairs a Runnable
 * or HintAction with a fixed phrase, or holds one ready-made Hint whose runnable changes flags.
 * Those changes are one-way: nothing in this file restores a flag's starting value once such a
 * hint has run.
 */
package com.zennenor.android.rasmobile;

import android.content.Context;
import android.util.Log;

import com.zennenor.android.rasmobile.activity.debug.hint.Hint;
import com.zennenor.android.rasmobile.activity.debug.hint.HintAction;

public class DebugFlags {
    public static final String logTag = DebugFlags.class.getSimpleName();

    /**
     * Only defaultWatchMode and measureBandwidth start as true. Within this file, testFlag,
     * debugFlag, extraFlag and measureBandwidth are never assigned after this.
     */
    public static boolean testFlag = false;
    public static boolean debugFlag = false;
    public static boolean multiDeviceEnabled = false;
    public static boolean channelSearchEnabled = false;
    public static boolean multiCameraEnabled = false;
    public static boolean defaultWatchMode = true;
    public static boolean extraFlag = false;
    public static boolean uriSchemeEnabled = false;
    public static boolean measureBandwidth = true;

    public static void applyFlags(Context context) {

        // Each name is paired with a literal value, so the log shows the same list on every run
        // regardless of any field above.
        logFlag("TEST_PREREGISTERED_SITE_FOR_EVENT_PUSH", false);
        logFlag("TEST_ADD_PREDEFINED_SITE", false);
        logFlag("TEST_PUSH_SERVER", false);
        logFlag("TEST_EXPORT_SITE_PASSWORD_ENCRYPTION", false);
        logFlag("TEST_EXPORT_SITE_PASSWORD_DECRYPTION", false);
        
        logFlag("LOAD_NATIVE_AV_LIBRARY", false);

        logFlag("ENABLE_DEVICE_SCANNING", true);
        logFlag("ENABLE_DEVICE_AUTHENTIFICATION", true);
        logFlag("ENABLE_IMAGE_FRAME_CAPTURE", true);
        logFlag("ENABLE_SEARCH_SPEED", false);
        logFlag("ENABLE_EXPORT_SITE_PASWORD_ENCRYPTED", true);
        logFlag("ENABLE_EDIT_PUSH_SERVER", true);
        logFlag("ENABLE_TOP_MOST_LIST_ITEM", true);
        logFlag("ENABLE_EXCLUDING_DEMO_SITE_IN_DELETE_SITE_LIST", false);
        logFlag("ENABLE_WATCH_CONNECTION_TO_PUSH_NOTIFICATION_SITE", true);
        logFlag("ENABLE_SEARCH_REQUEST_MOVE_TO_HOUR_UNTIL_FRAME_LOADED", true);
        logFlag("DEPRECATION_3G_NETWORK_WARNING", true);

        logFlag("ENABLE_PUSH_DEVICE_SYNC", true);

        logFlag("ANIMATION_ON_WATCH_SUB_TOOLBAR_FOR_LANDSCAPE", true);
        logFlag("ANIMATION_ON_WATCH_SUB_TOOLBAR_FOR_PORTRAIT", true);
        logFlag("ANIMATION_ON_WATCH_PTZ_BUTTONS", true);
    }

    /**
     * True values log at info level and false ones at verbose, so with verbose filtered out only
     * enabled names, such as "* ENABLE_DEVICE_SCANNING = true", appear.
     */
    private static void logFlag(String flag, boolean value) {
        if (value) {
            Log.i(logTag, "* " + flag + " = " + value);
        } else {
            Log.v(logTag, "* " + flag + " = " + value);
        }
    }

    /**
     * Groups the Hint factories. Classes with a create method build a new Hint per call, while
     * classes with a static hint field share one instance, built when that class is first used.
     */
    public static final class Hints {

        /**
         * Both this class and PlainRunnableHint wrap the runnable with no phrase, so their hints
         * are built the same way.
         */
        public static final class WrappedRunnableHint {
            public static final String logTag = WrappedRunnableHint.class.getName();

            public static final Hint create(Runnable r) {
                return new Hint(r);
            }
        }
        
        public static final class PlainRunnableHint {
            public static final String logTag = PlainRunnableHint.class.getName();

            public static final Hint create(Runnable r) {
                return new Hint(r);
            }
        }

        public static final class PimpRedHint {
            public static final String logTag = PimpRedHint.class.getName();

            /**
             * The only factory taking a HintAction instead of a Runnable.
             */
            public static final Hint create(HintAction action) {
                return new Hint("pimp my red", action);
            }
        }

        public static final class QueryHint {
            public static final String logTag = QueryHint.class.getName();

            public static final Hint create(Runnable runnable) {
                return new Hint("show me the query", runnable);
            }
        }

        public static final class HowAmIHint {
            public static final String logTag = HowAmIHint.class.getName();

            public static final Hint create(Runnable runnable) {
                return new Hint("how am i", runnable);
            }
        }
        
        public static final class ScannerHint {
            public static final String logTag = ScannerHint.class.getName();

            public static final Hint create(Runnable runnable) {
                return new Hint("show me the scanner", runnable);
            }
        }

        public static final class IpsHint {
            public static final String logTag = IpsHint.class.getName();

            public static final Hint create(Runnable runnable) {
                return new Hint("ips please", runnable);
            }
        }

        public static final class MultiDeviceFlagHint {
            public static final String logTag = MultiDeviceFlagHint.class.getName();

            /**
             * Unlike the other prebuilt hints, this one is built without a phrase; running it sets
             * multiDeviceEnabled.
             */
            public static final Hint hint = new Hint(new Runnable() {
                @Override
                public void run() {
                    multiDeviceEnabled = true;
                }
            });

        }

        public static final class MultiChannelSearchHint {
            public static final String logTag = MultiChannelSearchHint.class.getName();

            public static final Hint hint = new Hint("multi channel search please", new Runnable() {
                @Override
                public void run() {
                    channelSearchEnabled = true;
                }
            });
        }

        public static final class MultiCameraWatchHint {
            public static final String logTag = MultiCameraWatchHint.class.getName();

            public static final Hint hint = new Hint("multi camera watch please", new Runnable() {
                @Override
                public void run() {
                    multiCameraEnabled = true;
                }
            });
        }

        public static final class MultiDeviceWatchHint {
            public static final String logTag = MultiDeviceWatchHint.class.getName();

            /**
             * Running this changes two fields: it turns multiCameraEnabled on and defaultWatchMode
             * off. This is the only change in this file that turns a flag to false.
             */
            public static final Hint hint = new Hint("multi device watch please", new Runnable() {
                @Override
                public void run() {
                    multiCameraEnabled = true;
                    defaultWatchMode = false;
                }
            });

        }

        public static final class UriSchemeHint {
            public static final String logTag = UriSchemeHint.class.getName();

            public static final Hint hint = new Hint("create uri scheme", new Runnable() {
                @Override
                public void run() {
                    uriSchemeEnabled = true;
                }
            });
        }

        public static final class ConnectionTypeHint {
            public static final String logTag = ConnectionTypeHint.class.getName();

            /**
             * Same shape as the other phrase-based factories: the caller's runnable is what the
             * hint runs.
             */
            public static final Hint create(Runnable runnable) {
                return new Hint("fen connection type please", runnable);
            }
        }

    }

}
