/*
 * Gates messages to Android's logcat by two static settings, an on/off status and a numeric level,
 * and keeps a plain text file that lines can be appended to. Class loading deletes and recreates
 * that text file, so it starts empty for each load. init reads status and level from a properties
 * file, writing a default entry for any missing key; until init runs, status 1 and level 3 apply.
 * Most log methods print only when status is 1 and the level reaches that method's own threshold.
 */
package com.huawei.iptv.stb.dlna.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public final class Log {
    private Log() {

    }

    private final static String Log_TAG = "DLNAAPP";

    private static final String DlnaAppBasePath = "com.huawei.iptv.stb.dlna";

    private static final String Log_LEVEL_KEY = "logLevel";

    private static final String LOG_STATUS_KEY = "logStatus";

    private static final String DLNA_DB_STORE_MODE = "DLNADataBaseStoreMode";

    /**
     * 1 lets the gated methods print; any other value silences them.
     */
    private static int LOG_STATUS_VALUE = 1;

    /**
     * Compared against each method's threshold; with the default 3, D, I, V and E print but W,
     * which needs 4, does not.
     */
    private static int Log_LEVEL_VALUE = 3;

    private final static String Log_PATH = "/data/data/" + DlnaAppBasePath
            + "/log.txt";

    static {
        createLogFile();

    }

    public static void init() {

        android.util.Log.d(Log_TAG, "Logger.init start");
        String mLogStatus = loadLogProperty(LOG_STATUS_KEY);
        String mLogLevel = loadLogProperty(Log_LEVEL_KEY);
        // Called only so that a missing store-mode entry gets written to the file as "0"; the
        // returned value is discarded.
        loadLogProperty(DLNA_DB_STORE_MODE);
        try {

            if (mLogStatus != null) {
                // A non-numeric value throws, is caught below and leaves that setting unchanged;
                // if status parses but level does not, status is already updated.
                LOG_STATUS_VALUE = Integer.valueOf(mLogStatus);
            }
            if (mLogLevel != null) {
                Log_LEVEL_VALUE = Integer.valueOf(mLogLevel);
            }
            android.util.Log.d(Log_TAG, "Logger.init end");
        } catch (Exception e) {
            android.util.Log.e(Log_TAG, "Logger.init exception", e);
        }

    }

    private static String loadLogProperty(String key) {

        String filePath = Environment.getDataDirectory().getAbsolutePath()
                + "/data/" + DlnaAppBasePath + "/log.properties";
        File f = new File(filePath);
        String value = null;
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            FileInputStream fileInputStream = new FileInputStream(f);
            Properties prop = new Properties();
            prop.load(fileInputStream);
            value = prop.getProperty(key);
            // An absent key gets its default added and the whole file rewritten, so each call
            // fills in at most one key; a present key leaves the file untouched.
            if (value == null) {
                if (key.equals(LOG_STATUS_KEY)) {
                    prop.setProperty(LOG_STATUS_KEY,
                            String.valueOf(LOG_STATUS_VALUE));
                }
                if (key.equals(Log_LEVEL_KEY)) {
                    prop.setProperty(Log_LEVEL_KEY,
                            String.valueOf(Log_LEVEL_VALUE));
                }
                if (key.equals(DLNA_DB_STORE_MODE)) {
                    prop.setProperty(DLNA_DB_STORE_MODE, "0");
                }

                FileOutputStream fileOutputStream = new FileOutputStream(f);
                prop.store(
                        fileOutputStream,
                        "logStatus: 0- close 1- open ;logLevel: 0- ERROR 1- INFO 2- TRACE;DLNADataBaseStoreMode: 1 - Local 0 - Memory");

            }

        } catch (Exception e) {
            android.util.Log.e(Log_TAG, "Logger.loadLogProperty exception", e);
        }
        // Null comes back for a missing key even after its default is written, and also when any
        // step fails, so init keeps its current values.
        return value;
    }

    public static void D(String msg) {
        D(Log_TAG, msg);
    }

    public static void D(String tab, String msg) {
        if (LOG_STATUS_VALUE == 1) {
            if (Log_LEVEL_VALUE >= 2) {
                android.util.Log.d(tab, msg);
            }
        }

    }

    public static void I(String msg) {
        // Unlike the other log methods, this one prints regardless of status and level.
        android.util.Log.i(Log_TAG, msg);
    }

    public static void I(String tag, String msg) {
        if (LOG_STATUS_VALUE == 1) {
            if (Log_LEVEL_VALUE >= 0) {
                android.util.Log.i(tag, msg);
            }
        }

    }

    public static void V(String msg) {
        V(Log_TAG, msg);
    }

    public static void V(String tag, String msg) {
        if (LOG_STATUS_VALUE == 1) {
            if (Log_LEVEL_VALUE >= 1) {
                android.util.Log.v(tag, msg);
            }
        }

    }

    public static void V(String msg, Throwable tr) {
        if (LOG_STATUS_VALUE == 1) {
            if (Log_LEVEL_VALUE >= 1) {
                android.util.Log.v(Log_TAG, msg, tr);
            }
        }

    }

    public static void E(String msg) {
        E(Log_TAG, msg);
    }

    public static void E(String tag, String msg) {
        if (LOG_STATUS_VALUE == 1) {
            if (Log_LEVEL_VALUE >= 3) {
                android.util.Log.e(tag, msg);
            }
        }

    }

    public static void E(String msg, Throwable tr) {
        if (LOG_STATUS_VALUE == 1) {
            if (Log_LEVEL_VALUE >= 3) {
                android.util.Log.e(Log_TAG, msg, tr);
            }
        }

    }

    public static void W(String msg) {
        W(Log_TAG, msg);
    }

    public static void W(String tag, String msg) {
        if (LOG_STATUS_VALUE == 1) {
            // Needs level 4 or more, above the default 3, so warnings stay silent unless the
            // properties file raises the level.
            if (Log_LEVEL_VALUE >= 4) {
                android.util.Log.w(tag, msg);
            }
        }

    }

    public static void W(String tag, String msg, Throwable thr) {
        if (LOG_STATUS_VALUE == 1) {
            if (Log_LEVEL_VALUE >= 4) {
                android.util.Log.w(tag, msg, thr);
            }
        }

    }

    public static void W(String tag, Throwable thr) {
        if (LOG_STATUS_VALUE == 1) {
            if (Log_LEVEL_VALUE >= 4) {
                // Only the throwable's text is logged, not its stack trace.
                android.util.Log.w(tag, thr.toString());
            }
        }

    }

    // appends the message to the log file if that file exists
    public static void F(String message) {
        try {
            File f = new File(Log_PATH);
            if (f.exists()) {
                // Append mode keeps earlier lines; the text is encoded with the platform default
                // charset.
                FileOutputStream fos = new FileOutputStream(f, true);
                try {
                    fos.write((message + "\n").getBytes());
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {
            android.util.Log.v(Log_TAG, "", e);
        }

    }

    private static void createLogFile() {
        File f = new File(Log_PATH);
        try {
            if (f.exists()) {
                // Deleting first discards lines from an earlier run, so appended output starts
                // from an empty file.
                f.delete();
            }

            f.createNewFile();

        } catch (Exception e) {
            android.util.Log.d(Log_TAG, "", e);
        }

    }
}
