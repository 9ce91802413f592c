/*
 * Stand-in for the recorders and cameras that the native core talks to: one plain data file, a
 * recorder a line of key=value pairs split by ';'. Keys: address, port (live), searchPort and
 * adminPort (a recorder answers only on the ports it has, any when the file gives none), user,
 * password, cameras, names (a,b,..), ptz (bits per camera), features (SessionInfo bits), audioIn
 * and audioOut (0/1 per camera), audioFormat (sample rate,channels,bits), alarmOut (output
 * numbers), beep, satellites (names of the fisheye views of camera 0), pir, recording
 * (yyyy-MM-dd HH:mm:ss), recordingChannels (the channels recording now), auth (id:password of
 * the login server), resolution (WxH), fps (frames a second of a selected channel). Lines
 * starting with # are skipped. The file is the one that load() is given, or the system property
 * "recorders".
 */
package com.zennenor.android.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Recorders {
    public static final int ERROR_UNKNOWN_ADDRESS = -1;
    public static final int ERROR_LOGIN = -2;

    /**
     * One recorder: what the file says of it, and what it was told since.
     */
    public static final class Recorder {
        public final Map<String, String> values;
        public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
        public final Map<Integer, Boolean> alarmOutState = new TreeMap<Integer, Boolean>();
        public final List<Integer> zoomed = Collections.synchronizedList(new ArrayList<Integer>());
        public volatile boolean beep = false;
        public volatile boolean pir;
        public volatile long bytesSent = 0;
        public volatile long audioBytesReceived = 0;
        public volatile int satellite = 0;

        Recorder(Map<String, String> values) {
            this.values = values;
            pir = getInt("pir", 0) != 0;
        }

        public String get(String key, String fallback) {
            String value = values.get(key);
            return value == null ? fallback : value;
        }

        public int getInt(String key, int fallback) {
            String value = values.get(key);
            return value == null || value.isEmpty() ? fallback : Integer.decode(value.trim());
        }

        public int[] getInts(String key, int length) {
            String[] parts = get(key, "").isEmpty() ? new String[0] : get(key, "").split(",");
            int[] result = new int[length < 0 ? parts.length : length];
            for (int index = 0; index < parts.length && index < result.length; ++index) {
                result[index] = Integer.decode(parts[index].trim());
            }
            return result;
        }

        public String[] getStrings(String key) {
            return get(key, "").isEmpty() ? new String[0] : get(key, "").split(",");
        }

        public int cameras() {
            return getInt("cameras", 1);
        }

        /**
         * 0 when the login is right, otherwise the error the recorder answers.
         */
        public int login(String user, String password) {
            return get("user", "admin").equals(user) && get("password", "").equals(password) ? 0 : ERROR_LOGIN;
        }

        public int[] resolution() {
            String[] size = get("resolution", "640x480").split("x");
            return new int[]{Integer.parseInt(size[0]), Integer.parseInt(size[1])};
        }
    }

    private static final List<Recorder> recorders = new ArrayList<Recorder>();
    private static boolean loaded = false;

    private Recorders() {
    }

    public static synchronized void load(String path) {
        recorders.clear();
        loaded = true;
        try {
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                Map<String, String> values = new HashMap<String, String>();
                for (String pair : line.split(";")) {
                    int split = pair.indexOf('=');
                    if (split > 0) {
                        values.put(pair.substring(0, split).trim(), pair.substring(split + 1).trim());
                    }
                }
                recorders.add(new Recorder(values));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the recorders file " + path, e);
        }
    }

    /**
     * 0 when a recorder answers at the address and port (under the key of the port's service) and
     * the login is right, otherwise the error it answers.
     */
    public static int check(String address, String portKey, int port, String user, String password) {
        Recorder found = find(address);
        return found == null || found.getInt(portKey, port) != port ? ERROR_UNKNOWN_ADDRESS : found.login(user, password);
    }

    /**
     * The recorder at this address, or null as an unknown address.
     */
    public static synchronized Recorder find(String address) {
        if (!loaded && System.getProperty("recorders") != null) {
            load(System.getProperty("recorders"));
        }
        for (Recorder recorder : recorders) {
            if (recorder.get("address", "").equals(address)) {
                return recorder;
            }
        }
        return null;
    }

    public static synchronized List<Recorder> all() {
        find("");
        return new ArrayList<Recorder>(recorders);
    }
}
