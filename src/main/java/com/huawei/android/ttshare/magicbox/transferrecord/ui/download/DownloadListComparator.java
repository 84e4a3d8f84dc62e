/*
 * Orders download items for display through one shared, lazily created instance. Items with
 * different statuses are ranked by status code. Items with the same status, or both at 3 or 4, are
 * ordered by progress or by a number parsed from the end of the date field.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.ui.download;

import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;

import java.util.Comparator;

public class DownloadListComparator implements Comparator<DownloadItem> {
    private static DownloadListComparator comparator;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static DownloadListComparator getInstance() {
        if (comparator == null) {
            comparator = new DownloadListComparator();
        }
        return comparator;
    }

    @Override
    public int compare(DownloadItem item1, DownloadItem item2) {
        int result = 0;
        if (item1.status == item2.status
                || ((item1.status == 3 || item1.status == 4) && (item2.status == 3 || item2.status == 4))) {
            // For status 1 the higher progress comes first.
            if (item1.status == 1) {
                int progress1 = Util.getProgress(item1.downLen, item1.fileSize);
                int progress2 = Util.getProgress(item2.downLen, item2.fileSize);
                result = progress1 < progress2 ? 1 : (progress1 == progress2 ? 0 : -1);
            }
            else if (item1.status == 5
                    || item1.status == 3
                    || item1.status == 4
                    || item1.status == 2) {
                // Statuses 2, 3, 4 and 5 put the larger number after the last slash first, so
                // "a/b/200" sorts before "a/b/100". That segment must parse as a long, or valueOf
                // throws NumberFormatException. Equal items of any other status compare as 0.
                long date1 = Long.valueOf(item1.fileDownDate.substring(item1.fileDownDate.lastIndexOf("/") + 1, item1.fileDownDate.length()));
                long date2 = Long.valueOf(item2.fileDownDate.substring(item2.fileDownDate.lastIndexOf("/") + 1, item2.fileDownDate.length()));
                result = date1 < date2 ? 1 : (date1 == date2 ? 0 : -1);
            }
        }
        else {
            // Different statuses sort ascending, with 3 raised to 4. The order is 0, 1, 2, then 3
            // and 4 together, then 5; 3 against 4 is ordered by date above.
            int status1 = item1.status;
            int status2 = item2.status;
            if (item1.status == 3) {
                status1++;
            }
            if (item2.status == 3) {
                status2++;
            }
            result = status1 < status2 ? -1 : (status1 == status2 ? 0 : 1);
        }
        return result;
    }
}
