/*
 * Orders FileInfo objects for sorting: entries with a null file name come first, then entries by
 * ascending file type, then by file name in String natural order.
 */
package com.huawei.android.ttshare.util.magicbox.util;

import com.huawei.android.ttshare.util.FileInfo;

import java.util.Comparator;

public class FileListComparator implements Comparator<Object> {
    @Override
    public int compare(Object object1, Object object2) {
        int f = 0;

        // Both arguments must be FileInfo; any other type throws ClassCastException.
        FileInfo f1 = (FileInfo)object1;
        FileInfo f2 = (FileInfo)object2;

        String fileName1 = f1.getFileName();
        String fileName2 = f2.getFileName();

        if (fileName1 == null && fileName2 == null) {
            f = 0;
        } else if (fileName1 == null) {
            f = -1;
        } else if (fileName2 == null) {
            f = 1;
        } else {
            if (f1.getFileType() > f2.getFileType()) {
                f = 1;
            } else if (f1.getFileType() == f2.getFileType()) {
                f = 0;
            } else {
                f = -1;
            }
            if (0 == f) {
                f = fileName1.compareTo(fileName2);
            }
        }
        return f;
    }
}
