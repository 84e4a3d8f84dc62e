/*
 * Lazily created singleton that records download tasks in two Hashtables keyed by the item's
 * filePath. saveDownloadTask puts the same item into both maps, replacing any earlier entry with
 * that path.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.download;

import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;

import java.util.Hashtable;
import java.util.Map;

public class FileDonwloadLogic {
    private static FileDonwloadLogic instance;

    private Map<String, DownloadItem> downloadingMap = new Hashtable<>();
    private Map<String, DownloadItem> downloadingTaskMap = new Hashtable<>();

    public static synchronized FileDonwloadLogic getInstance() {
        if (instance == null) {
            instance = new FileDonwloadLogic();
        }
        return instance;
    }

    public void saveDownloadTask(DownloadItem downItem) {
        // Hashtable rejects null keys and values, so a null filePath throws NullPointerException.
        downloadingTaskMap.put(downItem.filePath, downItem);
        downloadingMap.put(downItem.filePath, downItem);
    }
}
