/*
 * Builds an ordered list of absolute storage root paths with no duplicates, starting with the
 * primary external storage. When a context is given, each further root is derived from the app's
 * own external files dirs. The no-argument form passes no context and no readability check, so it
 * returns at most the primary root.
 */
package com.huawei.android.ttshare.magicbox;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the storage roots: the primary external storage first, then removable cards.
 */
public class SdCardDirUtil {

    private static final String APP_DIR_MARK = "/Android/data/";

    private SdCardDirUtil() {
    }

    public static List<String> getAllExterSdcardPath() {
        return getAllExterSdcardPath(false, null);
    }

    /**
     * With a context (API 19 on) the roots of the app's external files dirs are added after the
     * primary root. readableOnly drops roots that do not exist or cannot be read.
     */
    public static List<String> getAllExterSdcardPath(boolean readableOnly, Context context) {
        List<String> roots = new ArrayList<String>();
        addRoot(roots, Environment.getExternalStorageDirectory(), readableOnly);
        if (context != null && Build.VERSION.SDK_INT >= 19) {
            File[] dirs = context.getExternalFilesDirs(null);
            // The loop guard also covers a null array, and null entries are skipped because a
            // volume that is not available gives null.
            for (int i = 0; dirs != null && i < dirs.length; i++) {
                if (dirs[i] == null) {
                    continue;
                }
                String path = dirs[i].getAbsolutePath();
                int idx = path.indexOf(APP_DIR_MARK);
                // Cutting at the first /Android/data/ gives the volume root, so
                // /storage/card1/Android/data/app/files becomes /storage/card1. An index of -1 (no
                // mark) or 0 (nothing before it) adds nothing.
                if (idx > 0) {
                    addRoot(roots, new File(path.substring(0, idx)), readableOnly);
                }
            }
        }
        return roots;
    }

    private static void addRoot(List<String> roots, File dir, boolean readableOnly) {
        if (dir == null || (readableOnly && !(dir.isDirectory() && dir.canRead()))) {
            return;
        }
        String path = dir.getAbsolutePath();
        // A root reached twice keeps the position where it first appeared.
        if (!roots.contains(path)) {
            roots.add(path);
        }
    }
}
