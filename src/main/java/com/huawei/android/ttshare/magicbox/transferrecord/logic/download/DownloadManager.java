/*
 * Keeps the in-memory list of download records for the empty userName, mirrors every change to a
 * database through TransferRecordDB, and starts, pauses, cancels and finishes the transfers behind
 * them. New requests come in as FileModel or PlayListItemInfo batches, become DownloadItems with
 * collision-free save names, and are written to the database on a shared thread pool. They are
 * then prepended to list, sorted, and handed to scheduleTasks. scheduleTasks turns every waiting
 * item that the current network allows into a DownloadFileRequest and records it in runningList.
 * Callbacks such as onDownSuccess, onDownFail and onPauseTask take items back out of runningList
 * and schedule again. The static mDLLock guards most changes to list and runningList.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.TransferRecordColumns.DownloadDBItem;
import com.huawei.android.ttshare.db.TransferRecordDB;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDNotEnouchSpaceException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.ConnectionTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.DownloadTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.FileHelper;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.StringUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.DownloadFragment;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.request.DownloadFileRequest;
import com.huawei.android.ttshare.magicbox.transferrecord.model.FileModel;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.transferrecord.ui.download.DownloadHandler;
import com.huawei.android.ttshare.magicbox.transferrecord.ui.download.DownloadListComparator;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Status codes as this class uses them: 2 waits for scheduling, 1 is running (set by createTask
 * and onReceiveData), 3 is paused (set by pauseAllTask and onPauseTask), 4 has failed (set by
 * onDownFail) and 5 has completed (set by onDownSuccess).
 */
public class DownloadManager
{
    
    public static final int MAX_RUNNING_DOWNLOADINGS = 1;
    
    // 最大线程数量
    private static final int MAX_THREAD_COUNT = 6;
    
    /**
     * Shared by all instances: every database write that should not block the caller
     * (updateItemInDB, deleteItemInDB, updateRecordsDatabase) is queued here, and up to six of
     * them can run at once.
     */
    public static final ThreadPoolExecutor mThreadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(MAX_THREAD_COUNT);
    
    /**
     * Static, so it is shared across the instances that clearAllDownloadData and getInstance can
     * create; the list and runningList changes below, and name picking in getDownloadName, all
     * take it.
     */
    private static Object mDLLock = new Object();
    
    private static final String TAG = "DownloadManager";
    
    public Notification notification = null;
    
    public NotificationManager manager = null;
    
    public boolean isNotification = false;
    
    /**
     * Every loaded or newly added record, in DownloadListComparator order after each
     * sortDownloadList call; duplicate and name checks all search this list.
     */
    public ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
    
    public ArrayList<DownloadItem> downloadDeleteList = new ArrayList<DownloadItem>();
    
    /**
     * Items handed to createTask and not yet finished, failed, paused or deleted; scheduleTasks
     * skips these so a request is not started twice for one item.
     */
    ArrayList<DownloadItem> runningList = new ArrayList<DownloadItem>();
    
    public DownloadItem itemCheck = null;
    
    /**
     * Held as a field rather than a local, so after scheduleTasks it still points at the last item
     * the loop looked at.
     */
    DownloadItem scheduleTmpItem = null;
    
    Timer timer;
    
    TimerTask timerTask;
    
    /**
     * Created lazily by getInstance and set back to null by clearAllDownloadData.
     */
    private static DownloadManager instance = null;
    
    /**
     * Holds one pending PlayListItemInfo batch between startInitDownloads(List, int) and
     * SendDownloadHandler; while it is non-empty, a second batch is refused.
     */
    private ArrayList<PlayListItemInfo> mSelectedItemInfos = new ArrayList<PlayListItemInfo>();
    
    /**
     * File type that SendDownloadHandler stamps on the pending batch; it is overwritten on each
     * accepted batch.
     */
    private int mFileType = 6;
    
    /**
     * Created together with mHanderThread by initSendDownloadHandler, so its messages run on that
     * background looper.
     */
    private SendDownloadHandler mHandler = null;
    
    private HandlerThread mHanderThread = null;
    
    /**
     * Takes the NotificationManager from the application context and makes sure FusionField has a
     * handler, because createTask falls back to it for items that carry none.
     */
    public DownloadManager()
    {
        // 创建一个NotificationManager的引用
        manager = (NotificationManager) ((ContextWrapper) DlnaApplication.getContext()).getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        if (FusionField.getHandler() == null)
        {
            FusionField.createHandler();
        }
    }
    
    /**
     * Runs when the class loads, before any task can be submitted to the pool, so every worker
     * thread comes from this factory and runs at normal priority.
     */
    static
    {
        mThreadPoolExecutor.setThreadFactory(new ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable runnable)
            {
                Thread thread = new Thread(runnable);
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }
        });
    }
    
    /**
     * Lazy singleton with no locking; after clearAllDownloadData the next call builds a fresh
     * manager with an empty list.
     */
    public static DownloadManager getInstance()
    {
        if (instance == null)
        {
            instance = new DownloadManager();
        }
        return instance;
    }
    
    /**
     * Counts the items in status 2 without taking mDLLock; scheduleTasks calls it while holding
     * the lock.
     */
    public int getWaitTaskNum()
    {
        int i = 0;
        DownloadItem item;
        for (DownloadItem element : list)
        {
            item = element;
            // status 2: waiting to be scheduled
            if (item.status == 2)
            {
                i++;
            }
        }
        return i;
    }
    
    /**
     * Same scheduling pass as scheduleTasks(), but when no network is available it posts message
     * 505 with the item to a new DownloadHandler and to the download fragment's handler, if that
     * exists.
     */
    public void scheduleTasks(DownloadItem item)
    {
        LogUtil.i("info", "scheduleTasks()----->" + System.currentTimeMillis());
        if (DlnaApplication.getInstance().isNetWorkAvailable())
        {
            synchronized (mDLLock)
            {
                // Cheap precheck: with no waiting items the loop below would start nothing.
                if (getWaitTaskNum() > 0)
                {
                    int totalSize = list.size();
                    for (int i = 0; i < totalSize; i++)
                    {
                        scheduleTmpItem = list.get(i);
                        if (scheduleTmpItem.status == 2)
                        {
                            // An item flagged anyNetwork may start on any connection; other items
                            // start only on Wi-Fi and stay in status 2 until a later pass finds
                            // Wi-Fi.
                            if (scheduleTmpItem.anyNetwork || ConnectionTask.isWifi(DlnaApplication.getInstance()))
                            {
                                // createTask moves the item to status 1, so adding it to
                                // runningList right after keeps a later pass from starting a
                                // second request for it.
                                if (!runningList.contains(scheduleTmpItem))
                                {
                                    createTask(scheduleTmpItem);
                                    runningList.add(scheduleTmpItem);
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // 处理网络未连接情况
            DownloadHandler handler = new DownloadHandler();
            // Message code 505 is sent both here and to the fragment below, both times with the
            // item as obj.
            Message message = new Message();
            message.what = 505;
            message.obj = item;
            handler.sendMessage(message);
            // 下载管理界面更新Adapter
            Handler fusionHandler = DownloadFragment.getInstance().getmHandler();
            // The fragment's handler may be null when its view is not ready, in which case only
            // the DownloadHandler is told.
            if (fusionHandler != null)
            {
                fusionHandler.sendMessage(fusionHandler.obtainMessage(505, item));
            }
        }
    }
    
    /**
     * Main scheduler: under mDLLock it starts every status-2 item allowed on the current network
     * that is not already in runningList; nothing happens when offline. It is called after each
     * add, delete, pause, success or failure.
     */
    public void scheduleTasks()
    {
        if (DlnaApplication.getInstance().isNetWorkAvailable())
        {
            synchronized (mDLLock)
            {
                if (getWaitTaskNum() > 0)
                {
                    int totalSize = list.size();
                    for (int i = 0; i < totalSize; i++)
                    {
                        scheduleTmpItem = list.get(i);
                        if (scheduleTmpItem.status == 2)
                        {
                            if (scheduleTmpItem.anyNetwork || ConnectionTask.isWifi(DlnaApplication.getInstance()))
                            {
                                if (!runningList.contains(scheduleTmpItem))
                                {
                                    createTask(scheduleTmpItem);
                                    runningList.add(scheduleTmpItem);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Tears down the manager: the next getInstance creates a new one, and this object's list and
     * runningList are emptied and all notifications from manager are removed. The database rows
     * stay.
     */
    public void clearAllDownloadData()
    {
        instance = null;
        if (timerTask != null)
        {
            // Stops the timer task only when one was set; the Timer itself is left as is.
            timerTask.cancel();
        }
        isNotification = false;
        list.clear();
        synchronized (mDLLock)
        {
            runningList.clear();
        }
        
        if (manager != null)
        {
            manager.cancelAll();
        }
        LogUtil.d(TAG, "clearAllDownloadData done!");
    }
    
    /**
     * Loads the persisted records into list; it must run before the list is searched for
     * duplicates, which is why startInitDownloads calls it when list is empty.
     */
    public void initDownload()
    {
        ContentValues cv = new ContentValues();
        cv.put("itemStatus", 2);
        // Rows left in status 1 were running when the list was last live, so they are put back to
        // 2 and scheduleTasks will start them again.
        String whereClause = "itemStatus = 1 AND userName = \"\"";
        TransferRecordDB.getInstance().update(DownloadDBItem.CONTENT_URI, cv, whereClause, null);
        
        // DownLoadList所添加的下载任务排序是按照时间和最新的优先
        
        list.clear();
        // Every status except 7 is loaded, with the same userName filter the other queries use.
        String selection = "itemStatus!=? AND userName=?";
        String[] selectionArgs = {String.valueOf(7), ""};
        // Newest download time first; callers resort with sortDownloadList after adding items.
        Cursor c = TransferRecordDB.getInstance().query(DownloadDBItem.CONTENT_URI, null, selection, selectionArgs, "downloadTime DESC");
        if (c != null)
        {
            if (c.moveToFirst())
            {
                do
                {
                    DownloadItem di = getDownItemFromCursor(c);
                    list.add(di);
                }
                while (c.moveToNext());
            }
            c.close();
        }
    }
    
    /**
     * Returns a file name free both on disk under localPath and among saveNames in list, counting
     * an item saved as name + ".td" as a clash too. Returns null when either argument is null, and
     * optionally creates the chosen file so that later calls see it as taken.
     */
    public String getDownloadName(String localPath, String curName, boolean createFile)
    {
        if (null == localPath || null == curName)
        {
            return null;
        }
        
        boolean isChecking = true;
        int maxIndex = 0;
        String checkName = curName;
        File checkPathFile = null;
        synchronized (mDLLock)
        {
            
            // Every clash raises maxIndex and builds the next candidate from curName, not from the
            // last candidate, so numbers grow as (1), (2) and so on rather than nesting.
            while (isChecking)
            {
                checkPathFile = new File(localPath + "/" + checkName);
                if (checkPathFile.exists())
                {
                    maxIndex++;
                    // The counter goes before the last dot: "a.mp4" becomes "a(1).mp4", "x.tar.gz"
                    // becomes "x.tar(1).gz", and a name without a dot such as "readme" becomes
                    // "readme(1)".
                    if (curName.lastIndexOf(".") > -1)
                    {
                        checkName = curName.substring(0, curName.lastIndexOf(".")) + "(" + maxIndex + ")" + "."
                                + curName.substring(curName.lastIndexOf(".") + 1, curName.length());
                    }
                    else
                    {
                        checkName = curName + "(" + maxIndex + ")";
                    }
                }
                else
                {
                    
                    // Reached only when the candidate is free on disk; the list is then checked,
                    // and a clash there sends the loop back to test the new candidate on disk.
                    boolean isExist = false;
                    Iterator<DownloadItem> myiter = list.iterator();
                    DownloadItem tmp = null;
                    
                    while (myiter.hasNext())
                    {
                        tmp = myiter.next();
                        
                        // Matching the ".td" form too keeps a new name from colliding with a
                        // download still in progress, e.g. an item saved as "a.mp4.td" blocks
                        // "a.mp4".
                        if (tmp.saveName.equals(checkName) || tmp.saveName.equals(checkName + ".td"))
                        {
                            isExist = true;
                            maxIndex++;
                            if (curName.lastIndexOf(".") > -1)
                            {
                                checkName = curName.substring(0, curName.lastIndexOf(".")) + "(" + maxIndex + ")" + "."
                                        + curName.substring(curName.lastIndexOf(".") + 1, curName.length());
                            }
                            else
                            {
                                checkName = curName + "(" + maxIndex + ")";
                            }
                            // Stops scanning after the first clash because the candidate has
                            // changed; the outer loop checks the new name from the start.
                            break;
                        }
                    }
                    
                    if (!isExist)
                    {
                        isChecking = false;
                        
                        // reserve the final name on disk
                        if (createFile)
                        {
                            // Creates the file so that later callers find the name taken on disk;
                            // if there is not enough space this is only printed, and the name is
                            // still returned.
                            try
                            {
                                FileHelper.createFile(localPath + "/" + checkName);
                            }
                            catch (SDNotEnouchSpaceException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            
            return checkName;
        }
    }
    
    /**
     * Wraps one FileModel in a list and queues it as Wi-Fi only under the default SD download
     * path.
     */
    public int startInitDownload(FileModel fm)
    {
        ArrayList<FileModel> input = new ArrayList<FileModel>();
        input.add(fm);
        return startInitDownloads(input, true);
    }
    
    public int startInitDownloads(ArrayList<FileModel> fmlist)
    {
        return startInitDownloads(fmlist, true);
    }
    
    /**
     * Uses FusionField's SD download path and no per-item handler, so createTask gives such items
     * the FusionField handler.
     */
    public int startInitDownloads(ArrayList<FileModel> fmlist, boolean wifiOnly)
    {
        return startInitDownloads(null, fmlist, wifiOnly, FusionField.getM_sDOWNLOAD_PATH_SD());
    }
    
    public int startInitDownloads(ArrayList<FileModel> fmlist, String savePath)
    {
        return startInitDownloads(null, fmlist, true, savePath);
    }
    
    /**
     * Turns FileModels into waiting DownloadItems. A file already in list is reused according to
     * its status instead of being added twice. New items get a ".td" save name, are saved to the
     * database, prepended, sorted and scheduled. Returns 0 on null or empty input and 1 otherwise,
     * whether or not anything was added.
     */
    public int startInitDownloads(Handler handler, ArrayList<FileModel> fmlist, boolean wifiOnly, String savePath)
    {
        if (fmlist == null || fmlist.size() == 0)
        {
            return 0;
        }
        
        if (list == null) 
        {
            return 0;
        }
        else if (list.size() == 0)
        {
            // An empty list may mean the records were never loaded, so they are read from the
            // database first; without this, the duplicate checks below would miss persisted
            // records.
            initDownload();
        }
        
        ArrayList<DownloadItem> downList = new ArrayList<DownloadItem>();
        ArrayList<DownloadItem> needUpdateDownList = new ArrayList<DownloadItem>();
        for (int index = 0; index < fmlist.size(); index++)
        {
            FileModel item = fmlist.get(index);
            
            DownloadItem itemDownload = null;
            boolean subCreateDir = false;
            boolean needCreateTask = true;
            // The target directory is checked for each item; only the first missing check creates
            // it.
            File filetemp = new File(savePath); 
            if (!FileHelper.isFileExist(filetemp))
            {
                if (!filetemp.mkdirs())
                {
                    LogUtil.e(TAG, filetemp.getPath() + " is mkdir failed!"); 
                }
                subCreateDir = true;
            }
            else
            {
                subCreateDir = false;
            }
            
            // Records are looked up in list only when the directory already existed; if it had to
            // be created, a new item is always made.
            if (!subCreateDir)
            {
                String saveFullPath = savePath + "/" + item.fileName;
                synchronized (mDLLock)
                {
                    
                    // Probe item carrying just fileMD5 and filePath; list.contains and indexOf
                    // compare it through DownloadItem's equals.
                    itemDownload = new DownloadItem();
                    itemDownload.fileMD5 = item.fileMD5;
                    itemDownload.filePath = item.filePath;
                    
                    if (list.contains(itemDownload))
                    {
                        DownloadItem tmpItem = list.get(list.indexOf(itemDownload));
                        switch (tmpItem.status)
                        {
                            // Paused or failed: the partial file is deleted and the record goes
                            // back to waiting, so the download restarts from zero under its old
                            // savePath.
                            case 3:
                            case 4:
                                FileHelper.deleteFile(tmpItem.savePath);
                                tmpItem.setStatus(2);
                                needUpdateDownList.add(tmpItem);
                                updateItemInDB(tmpItem);
                                needCreateTask = false;
                                break;
                            // Already running or waiting: nothing to add.
                            case 1:
                            case 2:
                                needCreateTask = false;
                                break;
                            // Completed: requeued only when no file named after the source's
                            // fileName exists in savePath; otherwise the finished file is left as
                            // it is.
                            case 5:
                                needCreateTask = false;
                                File tempLocalFile = new File(saveFullPath);
                                if (!FileHelper.isFileExist(tempLocalFile))
                                {
                                    // The item itself is still in list under its old saveName, so
                                    // getDownloadName always moves it on, e.g. "a.mp4" becomes
                                    // "a(1).mp4"; no ".td" is added on this path.
                                    tmpItem.saveName = getDownloadName(savePath, tmpItem.saveName, false);
                                    tmpItem.savePath = savePath + "/" + tmpItem.saveName;
                                    tmpItem.setStatus(2);
                                    needUpdateDownList.add(tmpItem);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } 
            }
            
            // Reached for files not yet in list, or for any file when the directory was just
            // created.
            if (needCreateTask)
            {
                DownloadItem downItem = new DownloadItem();
                downItem.fileName = item.fileName;
                downItem.filePath = item.filePath;
                downItem.fileSize = item.fileSize;
                synchronized (mDLLock)
                {
                    // Items made earlier in this call are not in list yet, so they are appended
                    // for the name check and cut off again. Two FileModels both named "a.mp4" thus
                    // get "a.mp4.td" and "a(1).mp4.td".
                    list.addAll(downList);
                    downItem.saveName = getDownloadName(savePath, item.fileName, false) + ".td";
                    list.subList(list.size() - downList.size(), list.size()).clear();
                }
                downItem.fileMD5 = item.fileMD5;
                downItem.savePath = savePath + "/" + downItem.saveName;
                downItem.setHandler(handler);
                downItem.fileDownTime = Util.getSystemTime();
                downItem.fileDownDate = Util.getSystemDate();
                downItem.fileThumbnailPath = item.fileThumbnailPath;
                downItem.dateDistance = 0;
                downItem.setStatus(2);
                // wifiOnly false lets scheduleTasks start the item on any connection.
                downItem.anyNetwork = !wifiOnly;
                downItem.setFileType(item.fileType);
                
                downList.add(downItem);
            }
        }
        // New and changed records are written on the pool, so this method returns before the
        // database is updated.
        updateRecordsDatabase(downList, needUpdateDownList);
        
        synchronized (mDLLock)
        {
            for (int j = 0; j < downList.size(); j++)
            {
                // Adding at index 0 puts new items at the front; the sort that follows sets the
                // final order.
                list.add(0, downList.get(j));
            }
        }
        LogUtil.d(TAG, "list.size() = " + list.size());
        sortDownloadList();
        
        // Starts the new waiting items right away if the network allows.
        scheduleTasks();
        
        return 1; 
    }
    
    /**
     * Queues one database job that receives both the new records and the changed ones.
     */
    public void updateRecordsDatabase(List<DownloadItem> recsNew, List<DownloadItem> recsOld)
    {
        mThreadPoolExecutor.execute(new UpdateRecordsDatabaseRunnable(recsNew, recsOld));
    }
    
    private class UpdateRecordsDatabaseRunnable implements Runnable
    {
        private List<DownloadItem> recsNew;
        
        private List<DownloadItem> recsOld;
        
        public UpdateRecordsDatabaseRunnable(List<DownloadItem> recsNew, List<DownloadItem> recsOld)
        {
            this.recsNew = recsNew;
            this.recsOld = recsOld;
        }
        
        @Override
        public void run()
        {
            TransferRecordDB.getInstance().updateDownloadRecordsDBRunnable(recsNew, recsOld);
        }
    }
    
    /**
     * Starts the transfer for a waiting item: makes sure the save directory exists, attaches a
     * handler, marks the item running, and builds a DownloadFileRequest that it keeps in
     * item.downRequest so pause and cancel can reach it. Items not in status 2 or without a
     * savePath are ignored.
     */
    public void createTask(DownloadItem item)
    {
        if (item.status != 2)
        {
            return;
        }
        
        // 检查目标目录是否存在
        if (item.savePath == null || item.savePath.equals(""))
        {
            return;
        }
        
        // Keeps everything up to and including the last slash, e.g. "/sdcard/dl/a.mp4.td" gives
        // "/sdcard/dl/".
        String sp = item.savePath.substring(0, item.savePath.lastIndexOf("/") + 1);
        File filetemp = new File(sp);
        if (!FileHelper.isFileExist(filetemp))
        {
            if (!filetemp.mkdirs())
            {
                LogUtil.e(TAG, filetemp.getPath() + " is mkdir failed!"); 
            }
        }
        
        // Items created without a handler are bound to the FusionField handler, which first gets
        // message 901.
        if (item.getHandler() == null)
        {
            if (FusionField.getHandler() == null)
            {
                FusionField.createHandler();
            }
            FusionField.getHandler().sendEmptyMessage(901);
            item.setHandler(FusionField.getHandler());
        }
        // Set before the request starts so that the next scheduleTasks pass does not pick this
        // item again.
        item.status = 1;
        updateItemInDB(item);
        DownloadFileRequest dfr = new DownloadFileRequest(item.filePath);
        dfr.setHandler(item.getHandler());
        dfr.setItem(item);
        
        item.downRequest = dfr;
        // The request reads its handler and item from the two setters above, so they must be
        // called before initDownload.
        dfr.initDownload(item.filePath);
    }
    
    /**
     * Requeues one item from the UI. Anything but waiting or completed goes back to waiting;
     * completed items keep status 5, and scheduleTasks does not start them. Then the network rule
     * is saved, the list is sorted, the fragment gets message 3008 and scheduling runs.
     */
    public void startTask(DownloadItem item, boolean onlyWifi)
    {
        if (item.status != 2 && item.status != 5)
        {
            item.setStatus(2);
        }
        item.anyNetwork = !onlyWifi;
        updateItemInDB(item);
        
        sortDownloadList();
        Handler handler = DownloadFragment.getInstance().getmHandler();
        if (handler != null)
        {
            handler.sendEmptyMessage(3008);
        }
        scheduleTasks(item);
    }
    
    /**
     * Marks one item waiting with its network rule and saves it, without sorting or scheduling.
     */
    void startOneTask(DownloadItem item, boolean onlyWifi)
    {
        if (item.status != 2)
        {
            item.setStatus(2);
        }
        item.anyNetwork = !onlyWifi;
        updateItemInDB(item);
    }
    
    /**
     * Same status and network change as startTask for many items, saved in one batch database call
     * followed by a single scheduling pass.
     */
    void startAllTasks(List<DownloadItem> items, boolean onlyWifi)
    {
        for (DownloadItem item : items)
        {
            if (item.status != 2 && item.status != 5)
            {
                item.setStatus(2);
            }
            item.anyNetwork = !onlyWifi;
        }
        TransferRecordDB.getInstance().updateDownloadRecordsStatusAndWifiInDatabase(items);
        scheduleTasks();
    }
    
    /**
     * Asynchronous; two updates queued for one item may run on different pool threads.
     */
    public void updateItemInDB(DownloadItem item)
    {
        mThreadPoolExecutor.execute(new UpdateItemInDBRunnable(item));
    }
    
    public void deleteItemInDB(DownloadItem item)
    {
        mThreadPoolExecutor.execute(new DeleteItemInDBRunnable(item));
    }
    
    /**
     * Writes the item's current state by _id; instanceToCV runs when the job executes, so it
     * stores the values the item holds at that moment, not at queue time.
     */
    private class UpdateItemInDBRunnable implements Runnable
    {
        private DownloadItem item;
        
        public UpdateItemInDBRunnable(DownloadItem item)
        {
            this.item = item;
        }
        
        @Override
        public void run()
        {
            String whereClause = "_id = ? AND userName = ?";
            TransferRecordDB.getInstance().update(DownloadDBItem.CONTENT_URI, item.instanceToCV(), whereClause, new String[] {
                    String.valueOf(item.id), ""});
        }
    }
    
    private class DeleteItemInDBRunnable implements Runnable
    {
        private DownloadItem item;
        
        private DeleteItemInDBRunnable(DownloadItem item)
        {
            this.item = item;
        }
        
        @Override
        public void run()
        {
            String whereClause = "_id = ? AND userName = ?";
            TransferRecordDB.getInstance().delete(DownloadDBItem.CONTENT_URI, whereClause, new String[] {String.valueOf(item.id), ""});
        }
    }
    
    /**
     * Returns the fileMD5 of the first row whose fileMD5 equals the argument, or null when none
     * matches or the query gives no cursor.
     */
    public String getOriginalMD5(String MD5)
    {
        String oriMD5 = null;
        Cursor c = TransferRecordDB.getInstance().query(DownloadDBItem.CONTENT_URI, null, "fileMD5=?", new String[] {MD5}, null);
        if (c != null)
        {
            if (c.moveToFirst())
            {
                oriMD5 = c.getString(c.getColumnIndex("fileMD5"));
            }
            c.close();
        }
        return oriMD5;
    }
    
    /**
     * Synchronous counterpart of deleteItemInDB; it also resets the item's downloaded length to 0
     * but leaves list and runningList unchanged.
     */
    public void deleteDownloadItemInDB(DownloadItem item)
    {
        String whereClause = "_id=? AND userName=?";
        TransferRecordDB.getInstance().delete(DownloadDBItem.CONTENT_URI, whereClause, new String[] {String.valueOf(item.id), ""});
        // 清空下载长度
        item.setDownLen(0);
        
    }
    
    /**
     * True when any record for the empty userName already uses this exact savePath.
     */
    public boolean isSameName(String path)
    {
        boolean result = false;
        
        String selection = "savePath=? AND userName=?";
        Cursor c = TransferRecordDB.getInstance().query(DownloadDBItem.CONTENT_URI, null, selection, new String[] {path, ""}, null);
        if (c != null)
        {
            if (c.moveToFirst())
            {
                result = true;
            }
            c.close();
            c = null;
        }
        return result;
    }
    
    /**
     * Holds mDLLock while startAllTasks runs over the live list; scheduleTasks, called inside,
     * takes the same lock again, which Java allows on one thread.
     */
    public void startAllTask(boolean wifiOnly)
    {
        synchronized (mDLLock)
        {
            
            startAllTasks(list, wifiOnly);
        }
    }
    
    /**
     * Stops a running transfer and discards it: the request is flagged as cancelled and the task
     * told to cancel without sending its own messages. Items without a task handle are ignored,
     * even if they have a request.
     */
    public void cancelTask(DownloadItem item)
    {
        if (item == null || item.getTaskHandle() == null)
        {
            return;
        }
        if (item.downRequest != null)
        {
            ((DownloadFileRequest) item.downRequest).setCancel(true);
        }
        if (item.getTaskHandle() != null && item.getTaskHandle().getTaskObject() != null)
        {
            LogUtil.v("morwen", "cancel");
            ((DownloadTask) item.getTaskHandle().getTaskObject()).setNeedSendMess(false);
            ((DownloadTask) item.getTaskHandle().getTaskObject()).onCancelTask(true);
            item.setTaskHandle(null);
        }
    }
    
    /**
     * Like cancelTask but asks the task to pause; the item's status, list entry and database row
     * are left to the onPauseTask callback.
     */
    public void pauseTask(DownloadItem item)
    {
        if (item == null || item.getTaskHandle() == null)
        {
            return;
        }
        if (item.downRequest != null)
        {
            ((DownloadFileRequest) item.downRequest).setCancel(true);
        }
        if (item.getTaskHandle() != null && item.getTaskHandle().getTaskObject() != null)
        {
            LogUtil.v("morwen", "pause");
            ((DownloadTask) item.getTaskHandle().getTaskObject()).setNeedSendMess(false);
            ((DownloadTask) item.getTaskHandle().getTaskObject()).onPausedTask(true);
            item.setTaskHandle(null);
        }
    }
    
    /**
     * Pauses every running or waiting item in one pass: stops its request and task, sets status 3,
     * drops the request, and saves all of them in one batch. runningList is cleared because no
     * item stays running.
     */
    public void pauseAllTask()
    {
        DownloadItem item;
        synchronized (mDLLock)
        {
            List<DownloadItem> items = new ArrayList<DownloadItem>();
            
            if (list == null)
            {
                return;
            }
            for (int i = 0; i < list.size(); i++)
            {
                item = list.get(i);
                if (item == null)
                {
                    continue;
                }
                // Completed, paused and failed items are left as they are.
                if (item.getStatus() != 1 && item.getStatus() != 2)
                {
                    continue;
                }
            
                if (item.downRequest != null)
                {
                    ((DownloadFileRequest) item.downRequest).setCancel(true);
                }
                // onPausedTask gets false here, unlike pauseTask, which passes true.
                if (item.getTaskHandle() != null && item.getTaskHandle() != null
                        && item.getTaskHandle().getTaskObject() != null)
                {
                    ((DownloadTask) item.getTaskHandle().getTaskObject()).setNeedSendMess(false);
                    ((DownloadTask) item.getTaskHandle().getTaskObject()).onPausedTask(false);
                    item.setTaskHandle(null);
                }
                
                if (item.status != 3)
                {
                    item.setStatus(3);
                }
                if (item.downRequest != null)
                {
                    // Dropping the request lets a later createTask build a new one.
                    item.downRequest = null;
                }
                items.add(item);
            }
            
            // Clearing the whole list is correct here only because every item that was in it has
            // just been stopped above.
            runningList.clear();
            TransferRecordDB.getInstance().updateDownloadRecordsStatusInDatabase(items);
        }
        
        LogUtil.d(TAG, "pauseAllTask() done");
    }
    
    /**
     * Removes an item from the manager for good: cancels its task, drops it from list and
     * runningList, optionally deletes the downloaded file, deletes its row on the pool and
     * schedules the next items. A null item is ignored.
     */
    public void deleteTask(DownloadItem item, boolean bdelFile)
    {
        if (item == null)
        {
            return;
        }
        
        if (item.getTaskHandle() != null)
        {
            item.getTaskHandle().cancel();
            item.setTaskHandle(null);
        }
        
        synchronized (mDLLock)
        {
            if (list.contains(item))
            {
                list.remove(item);
            }
            if (runningList.contains(item))
            {
                runningList.remove(item);
            }
        }
        
        if (bdelFile)
        {
            FileHelper.deleteFile(item.savePath);
        }
        
        deleteItemInDB(item);
        
        scheduleTasks();
    }
    
    /**
     * Callback for a cancelled transfer: like deleteTask, but the file is always deleted and the
     * task handle is left as it is.
     */
    public void onCancelTask(DownloadItem item)
    {
        if (item == null)
        {
            return;
        }
        
        synchronized (mDLLock)
        {
            if (list.contains(item))
            {
                list.remove(item);
            }
            if (runningList.contains(item))
            {
                runningList.remove(item);
            }
        }
        FileHelper.deleteFile(item.savePath);
        
        deleteItemInDB(item);
        
        scheduleTasks();
    }
    
    /**
     * Callback for a paused transfer: sets status 3, takes the item out of runningList and drops
     * its request so it can be started again later, then saves it and schedules the remaining
     * waiting items.
     */
    public void onPauseTask(DownloadItem item)
    {
        if (item == null)
        {
            return;
        }
        
        if (item.status != 3)
        {
            item.setStatus(3);
        }
        
        synchronized (mDLLock)
        {
            if (runningList.contains(item))
            {
                runningList.remove(item);
            }
        }
        if (item.downRequest != null)
        {
            item.downRequest = null;
        }
        
        updateItemInDB(item);
        
        scheduleTasks();
    }
    
    public void onDownProcessing(DownloadItem item)
    {
    }
    
    /**
     * Marks the item completed, takes the ".td" suffix off the file, frees its runningList slot,
     * saves it and sends 55555 to its handler before scheduling again. It synchronizes on this
     * instance, which is a different lock from mDLLock.
     */
    public synchronized void onDownSuccess(DownloadItem item)
    {
        if (item == null)
        {
            return;
        }
        else
        {
            if (item.status != 5)
            {
                item.setStatus(5);
            }
            
            // 去掉.td后缀
            String oldName = item.savePath;
            String oldSubName;
            String newFileName;
            // Splits at the last dot of the whole path: "/sdcard/dl/a.mp4.td" gives suffix ".td"
            // and new path "/sdcard/dl/a.mp4".
            if (oldName.lastIndexOf(".") == -1)
            {
                oldSubName = "";
                newFileName = oldName;
            }
            else
            {
                oldSubName = oldName.substring(oldName.lastIndexOf("."));
                newFileName = oldName.substring(0, oldName.lastIndexOf("."));
            }
            
            // Only ".td" paths are renamed; other paths are kept as they are.
            if (".td".equals(oldSubName))
            {
                // 截去item后缀
                renameFile(oldName, newFileName);
                // 去掉后缀结尾
                if (!new File(oldName).exists())
                {
                    // renameFile leaves the old file in place when the target exists or the rename
                    // fails; savePath and saveName change only when the ".td" file is really gone.
                    item.savePath = newFileName;
                    item.saveName = item.savePath.substring(item.savePath.lastIndexOf("/") + 1);
                }
                
            }
            synchronized (mDLLock)
            {
                if (runningList.contains(item))
                {
                    runningList.remove(item);
                }
            }
            if (item.downRequest != null)
            {
                item.downRequest = null;
            }
            
            updateItemInDB(item);
            
            if (item.getHandler() != null)
            {
                item.getHandler().sendEmptyMessage(55555);
            }
        }
        scheduleTasks();
    }
    
    /**
     * Counts items running or waiting, without taking mDLLock.
     */
    public int getDownloadingCount()
    {
        int nums = 0;
        for (DownloadItem element : list)
        {
            if (element.status == 2
                    || element.status == 1)
            {
                nums += 1;
            }
        }
        return nums;
    }
    
    /**
     * Builds a DownloadItem from the current cursor row. itemSize must hold a number, and savePath
     * must not be null because it is used to read the size of the partial file.
     */
    private DownloadItem getDownItemFromCursor(Cursor c)
    {
        DownloadItem di = new DownloadItem();
        di.fileName = c.getString(c.getColumnIndex("itemName"));
        di.userName = c.getString(c.getColumnIndex("userName"));
        di.url = c.getString(c.getColumnIndex("downloadURL"));
        di.filePath = c.getString(c.getColumnIndex("filePath"));
        // itemSize is read as a string and parsed; a null or non-numeric value throws
        // NumberFormatException.
        di.fileSize = Long.parseLong(c.getString(c.getColumnIndex("itemSize")));
        di.id = c.getInt(c.getColumnIndex("_id"));
        di.savePath = c.getString(c.getColumnIndex("savePath"));
        di.saveName = c.getString(c.getColumnIndex("saveName"));
        di.status = c.getInt(c.getColumnIndex("itemStatus"));
        di.fileDownTime = c.getString(c.getColumnIndex("downloadTime"));
        di.fileDownDate = c.getString(c.getColumnIndex("downloadDate"));
        di.fileThumbnailPath = c.getString(c.getColumnIndex("fileThumbnailPath"));
        di.from = c.getString(c.getColumnIndex("fromWhere"));
        di.fileMD5 = c.getString(c.getColumnIndex("fileMD5"));
        // data1 stores the network rule: only the exact string "1" means any network; null or any
        // other value means Wi-Fi only.
        String tmpAnyNetwork = c.getString(c.getColumnIndex("data1"));
        if (tmpAnyNetwork != null && tmpAnyNetwork.equals("1"))
        {
            di.anyNetwork = true;
        }
        else
        {
            di.anyNetwork = false;
        }
        // data2 stores the file type as text; it is parsed only when it is present and not empty,
        // otherwise the item keeps its default type.
        String fileType = c.getString(c.getColumnIndex("data2"));
        if (fileType != null && !fileType.equals(""))
        {
            int intFileType = Integer.valueOf(fileType);
            di.setFileType(intFileType);
        }
        // The downloaded length comes from the file on disk, so a resumed item starts from what is
        // really stored; a missing file leaves downLen at its default.
        File temp = new File(di.savePath);
        if (temp.exists())
        {
            di.downLen = temp.length();
        }
        return di;
    }
    
    /**
     * Failure callback: status 4, slot freed in runningList, request dropped, record saved;
     * afterwards the next waiting items are scheduled.
     */
    public void onDownFail(DownloadItem item)
    {
        if (item.status != 4)
        {
            item.setStatus(4);
        }
        synchronized (mDLLock)
        {
            if (runningList.contains(item))
            {
                runningList.remove(item);
            }
        }
        if (item.downRequest != null)
        {
            item.downRequest = null;
        }
        updateItemInDB(item);
        
        // 下载失败无还原点，删除当前文件
        FileHelper.deleteFile(item.savePath);
        scheduleTasks();
    }
    
    /**
     * Marks the item running and queues a database write each time data arrives.
     */
    public void onReceiveData(DownloadItem item)
    {
        if (item == null)
        {
            return;
        }
        if (item.status != 1)
        {
            item.status = 1;
        }
        updateItemInDB(item);
    }
    
    /**
     * Passes an empty where clause and no arguments to the delete.
     */
    public void deleteDownloadInDB()
    {
        TransferRecordDB.getInstance().delete(DownloadDBItem.CONTENT_URI, "", new String[] {});
    }
    
    /**
     * Drops every unfinished item (statuses 1 to 4): cancels its task, removes it from runningList
     * and list, deletes its file, and finally deletes all their rows in one batch. Completed items
     * stay.
     */
    public void deleteAllUnfinishedTask()
    {   
        synchronized (mDLLock)
        {
            if(list != null){
                Iterator<DownloadItem> iter = list.iterator();
                List<DownloadItem> needCancelItems = new ArrayList<DownloadItem>();
                DownloadItem item = null;
                while (iter.hasNext())
                {
                    item = iter.next();
                    if (item.getStatus() == 1
                            || item.getStatus() == 2
                            || item.getStatus() == 3
                            || item.getStatus() == 4)
                    {
                        if (item.getTaskHandle() != null)
                        {
                            item.getTaskHandle().cancel();
                            item.setTaskHandle(null);
                        }
                        needCancelItems.add(item);
                        if (runningList.contains(item))
                        {
                            runningList.remove(item);
                        }
                        FileHelper.deleteFile(item.savePath);
                        // Removing through the iterator avoids the ConcurrentModificationException
                        // that list.remove would cause during this loop.
                        iter.remove();
                    }
                }
                TransferRecordDB.getInstance().deleteDownloadRecordsInDatabase(needCancelItems);
            }
        }
    }
    
    /**
     * Removes every completed item from list and its rows from the database, deleting the files
     * only when bdelFile is true.
     */
    public void deleteAllFinishedTask(boolean bdelFile)
    {
        synchronized (mDLLock)
        {
            
            if(list != null){
                
                List<DownloadItem> needDeleteItems = new ArrayList<DownloadItem>();
                Iterator<DownloadItem> iter = list.iterator();
                DownloadItem item = null;
                while (iter.hasNext())
                {
                    item = iter.next();
                    if (item.getStatus() == 5)
                    {
                        needDeleteItems.add(item);
                        if (bdelFile)
                        {
                            FileHelper.deleteFile(item.savePath);
                        }
                        iter.remove();
                    }
                }
                TransferRecordDB.getInstance().deleteDownloadRecordsInDatabase(needDeleteItems);
            }
        }
    }
    
    /**
     * True when a running or waiting item already saves to exactly destName; paused, failed and
     * completed items do not count.
     */
    public boolean checkTaskExist(String destName)
    {
        boolean bExist = false;
        DownloadItem item = null;
        synchronized (mDLLock)
        {
            if (list == null || destName == null)
            {
                return false;
            }
            for (int i = 0; i < list.size(); i++)
            {
                item = list.get(i);
                if (item.status == 1 || item.status == 2)
                {
                    if (destName.equals(item.savePath))
                    {
                        bExist = true;
                        break;
                    }
                }
            }
        }
        
        return bExist;
    }
    
    /**
     * Returns the first completed item whose filePath equals url and whose fileMD5 equals md5, or
     * null. When url matches, md5 must not be null.
     */
    public DownloadItem findItemByUrl(String url, String md5)
    {
        synchronized (mDLLock)
        {
            DownloadItem titem;
            for (int i = 0; i < list.size(); i++)
            {
                titem = list.get(i);
                if (url != null && url.equals(titem.filePath) && md5.equals(titem.fileMD5))
                {
                    if (titem.status == 5)
                    {
                        return titem;
                    }
                }
            }
            return null;
        }
    }
    
    public void onApplicationStartup()
    {
    }
    
    /**
     * Same reset of running rows to waiting as the first step of initDownload, but for all rows,
     * without the userName filter.
     */
    public void initDownDB()
    {
        ContentValues values = new ContentValues();
        values.put("itemStatus", 2);
        String whereClause = "itemStatus = 1";
        TransferRecordDB.getInstance().update(DownloadDBItem.CONTENT_URI, values, whereClause, null);
    }
    
    /**
     * True if any item is running or waiting.
     */
    public boolean isExistDownloading()
    {
        for (int i = 0; i < list.size(); i++)
        {
            DownloadItem item = list.get(i);
            int status = item.getStatus();
            if (status == 1 || status == 2)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True if any item is paused or failed, i.e. could be resumed.
     */
    public boolean isExistToResume()
    {
        for (int i = 0; i < list.size(); i++)
        {
            DownloadItem item = list.get(i);
            int status = item.getStatus();
            if (status == 3 || status == 4)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True if any item is completed.
     */
    public boolean isExistCompleted()
    {
        for (int i = 0; i < list.size(); i++)
        {
            DownloadItem item = list.get(i);
            int status = item.getStatus();
            if (status == 5)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True if any item has a status other than 5, including running, waiting, paused and failed.
     */
    public boolean isExistUncomplated()
    {
        for (int i = 0; i < list.size(); i++)
        {
            DownloadItem item = list.get(i);
            int status = item.getStatus();
            if (status != 5)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The new value is not stored; a new scheduling pass reads the current network state and
     * starts whatever is now allowed.
     */
    public void notifyWifiOnlyChanged(boolean newv)
    {
        scheduleTasks();
    }
    
    /**
     * Returns the completed record for this file only if the file at its savePath has exactly the
     * recorded size. File.length() gives 0 for a missing file, so in that case 0 is compared
     * against fileSize.
     */
    public DownloadItem checkFileIsDownloaded(FileModel fm)
    {
        DownloadItem itemCheck = findItemByUrl(fm.filePath, fm.fileMD5);
        if (itemCheck != null)
        {
            File f = new File(itemCheck.savePath);
            if (f.length() == itemCheck.fileSize)
            {
                return itemCheck;
            }
        }
        
        return null;
    }
    
    /**
     * Synchronous insert of the item's values, synchronized on this instance; list is not touched.
     */
    public synchronized void insertDownloadItem(DownloadItem downItem)
    {
        TransferRecordDB.getInstance().insert(DownloadDBItem.CONTENT_URI, downItem.instanceToCV());
    }
    
    /**
     * Reads completed rows straight from the database and fills only MD5, path, thumbnail, id and
     * save path; the other fields keep their defaults.
     */
    public List<DownloadItem> getAllDownloadedItems()
    {
        List<DownloadItem> projects = new ArrayList<DownloadItem>();
        
        Cursor c = null;
        c = TransferRecordDB.getInstance().query(DownloadDBItem.CONTENT_URI,
                null,
                "itemStatus =? AND userName =? ",
                new String[] {String.valueOf(5), ""},
                null);
        if (c != null)
        {
            // A fresh cursor starts before the first row, so moveToNext alone walks every row.
            while (c.moveToNext())
            {
                DownloadItem item = new DownloadItem();
                item.fileMD5 = c.getString(c.getColumnIndex("fileMD5"));
                item.filePath = c.getString(c.getColumnIndex("filePath"));
                item.fileThumbnailPath = c.getString(c.getColumnIndex("fileThumbnailPath"));
                item.id = c.getInt(c.getColumnIndex("_id"));
                item.savePath = c.getString(c.getColumnIndex("savePath"));
                projects.add(item);
            }
            c.close();
        }
        
        return projects;
        
    }
    
    /**
     * 获取正在下载的口袋影院数据
     * 
     * @return List<DownloadItem>
     */
    public List<DownloadItem> getPocketCinemaDownloadingData()
    {
        List<DownloadItem> projects = new ArrayList<DownloadItem>();

        // LIKE with the string "20" and no wildcards matches rows whose data2, which stores the
        // file type, is "20", among those running or waiting.
        String where = "(itemStatus =? OR itemStatus =? ) AND userName =?  AND data2 like ? ";
        String[] parameter = {String.valueOf(2),
                String.valueOf(1),
                "",
                String.valueOf(20)};
        Cursor c = TransferRecordDB.getInstance().query(DownloadDBItem.CONTENT_URI,
                null,
                where,
                parameter,
                null);
        
        if (c != null)
        {
            if (c.moveToFirst())
            {
                do
                {
                    DownloadItem di = getDownItemFromCursor(c);
                    projects.add(di);
                }
                while (c.moveToNext());
            }
            c.close();
        }
        return projects;
    }
    
    /**
     * Queues one PlayListItemInfo right away on the caller's thread as Wi-Fi only, skipping the
     * single-batch gate of startInitDownloads(List, int).
     */
    public int startInitDownload(PlayListItemInfo fm, int fileType)
    {
        ArrayList<PlayListItemInfo> input = new ArrayList<PlayListItemInfo>();
        input.add(fm);
        return startInitDownloads(input, true, fileType);
    }
    
    /**
     * 初始化下载所用线程
     */
    private void initSendDownloadHandler()
    {
        // Starts a background looper thread; getLooper waits until it is ready. If start throws,
        // the thread is dropped and mHandler stays null.
        mHanderThread = new HandlerThread("SendDownloadHandler");
        try
        {
            mHanderThread.start();
        }
        catch (Exception e)
        {
            LogUtil.d(TAG, "initSendDownloadHandler()....send download thread run exception");
            if (null != mHanderThread)
            {
                mHanderThread.quit();
                mHanderThread = null;
            }
            return;
        }
        
        Looper looper = mHanderThread.getLooper();
        if (null != looper)
        {
            mHandler = new SendDownloadHandler(looper);
        }
    }
    
    /**
     * 初始化下载所选的集合
     */
    public boolean startInitDownloads(List<PlayListItemInfo> fmlist, int fileType)
    {
        boolean result = false;
        if (fmlist == null || fmlist.size() == 0)
        {
            return result;
        }
        
        // 对tab页界面正选择的文件集合添加到另一集合中直到下载完成,每次只能添加一个集合
        if (mSelectedItemInfos == null || !mSelectedItemInfos.isEmpty())
        {
            // Only one batch may wait at a time; while an earlier one is not processed the user
            // gets a toast and false is returned.
            String message = DlnaApplication.getContext().getString(R.string.add_load_list_message_error);
            DlnaApplication.showToast(message, 0);
            return result;
        }
        
        // Copies the caller's items, so the caller can change its own list afterwards.
        mSelectedItemInfos.clear();
        mSelectedItemInfos.addAll(fmlist);
        
        mFileType = fileType;
        // 数据添加完成，立即开始下载
        if (mHanderThread == null)
        {
            // The handler thread is created on first use and then reused for every later batch.
            initSendDownloadHandler();
        }
        // Processing happens on the handler thread, so true means the batch was accepted, not that
        // the downloads were added.
        mHandler.sendEmptyMessage(0);
        return true;
    }
    
    /**
     * Runs on mHanderThread: adds the pending batch as Wi-Fi only, then clears it so the next
     * batch is accepted.
     */
    class SendDownloadHandler extends Handler
    {
        public SendDownloadHandler(Looper looper)
        {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            // prevent two thread operate this value
            synchronized (mSelectedItemInfos)
            {
                // The lock is held while the batch is processed, so the clear that follows cannot
                // drop items while they are still being read.
                startInitDownloads(mSelectedItemInfos, true, mFileType);
                mSelectedItemInfos.clear();
            }
        }
    };
    
    /**
     * Uses FusionField's SD download path and no per-item handler.
     */
    public int startInitDownloads(List<PlayListItemInfo> fmlist, boolean wifiOnly, int fileType)
    {
        return startInitDownloads(null, fmlist, wifiOnly, FusionField.getM_sDOWNLOAD_PATH_SD(), fileType);
    }
    
    /**
     * Counterpart of the FileModel version for media items: the name comes from the last path
     * segment of the item data, the MD5 is empty, and names are reserved on disk at once with no
     * ".td" suffix. It returns 0 on null or empty input and 1 otherwise.
     */
    public int startInitDownloads(Handler handler, List<PlayListItemInfo> fmlist, boolean wifiOnly, String savePath, int fileType)
    {
        if (fmlist == null || fmlist.size() == 0)
        {
            return 0;
        }
        
        if (list == null)
        {
            return 0;
        }
        else if (list.size() == 0)
        {
            initDownload();
        }
        
        ArrayList<DownloadItem> downList = new ArrayList<DownloadItem>();
        ArrayList<DownloadItem> needUpdateDownList = new ArrayList<DownloadItem>();
        for (int index = 0; index < fmlist.size(); index++)
        {
            PlayListItemInfo itemInfo = fmlist.get(index);
            
            DLNAMediaInfo item = itemInfo.getItemNode();
            if (item == null)
            {
                // break, not continue: the first item without a node or data ends the loop, and
                // only items built before it are saved.
                break;
            }
            String item_data = item.getData();
            if (item_data == null || StringUtil.isEmpty(item_data))
            {
                break;
            }
            DownloadItem itemDownload = null;
            boolean subCreateDir = false;
            boolean needCreateTask = true;
            File filetemp = new File(savePath);
            if (!FileHelper.isFileExist(filetemp))
            {
                if (!filetemp.mkdirs())
                {
                    LogUtil.e(TAG, filetemp.getPath() + " is mkdir failed!");
                }
                subCreateDir = true;
            }
            else
            {
                subCreateDir = false;
            }
            
            if (!subCreateDir)
            {
                // Last path segment, e.g. "/media/v/clip.mp4" gives "clip.mp4"; a string without a
                // slash is used whole.
                String saveNameTmp = item_data.substring(item_data.lastIndexOf('/') + 1);
                String saveFullPath = savePath + "/" + saveNameTmp;
                synchronized (mDLLock)
                {
                    
                    itemDownload = new DownloadItem();
                    // With an empty MD5, the probe matches existing records on filePath together
                    // with that empty MD5.
                    itemDownload.fileMD5 = "";
                    itemDownload.filePath = item.getData();
                    
                    if (list.contains(itemDownload))
                    {
                        DownloadItem tmpItem = list.get(list.indexOf(itemDownload));
                        switch (tmpItem.status)
                        {
                            case 3:
                            case 4:
                                FileHelper.deleteFile(tmpItem.savePath);
                                // The partial file is deleted, but the item is still in list under
                                // its old name, so it always gets a new numbered name, e.g.
                                // "clip.mp4" becomes "clip(1).mp4", and that file is created right
                                // away.
                                tmpItem.saveName = getDownloadName(savePath, tmpItem.saveName, true);
                                tmpItem.savePath = savePath + "/" + tmpItem.saveName;
                                tmpItem.setStatus(2);
                                needUpdateDownList.add(tmpItem);
                                needCreateTask = false;
                                break;
                            case 1:
                            case 2:
                                needCreateTask = false;
                                break;
                            case 5:
                                needCreateTask = false;
                                File tempLocalFile = new File(saveFullPath);
                                if (!FileHelper.isFileExist(tempLocalFile))
                                {
                                    // A completed file that is gone from disk is requeued under a
                                    // new, reserved name, as in the paused case.
                                    tmpItem.saveName = getDownloadName(savePath, tmpItem.saveName, true);
                                    tmpItem.savePath = savePath + "/" + tmpItem.saveName;
                                    tmpItem.setStatus(2);
                                    needUpdateDownList.add(tmpItem);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } 
            }
            
            if (needCreateTask)
            {
                DownloadItem downItem = new DownloadItem();
                downItem.fileName = item_data.substring(item_data.lastIndexOf('/') + 1);
                downItem.filePath = item_data;
                // 传过来的参数中没有文件大小
                downItem.fileSize = 0;
                synchronized (mDLLock)
                {
                    // createFile true puts the chosen name on disk immediately, so later items in
                    // this batch see it taken without the temporary list append the FileModel
                    // version uses.
                    downItem.saveName = getDownloadName(savePath, item_data.substring(item_data.lastIndexOf('/') + 1), true);
                }
                downItem.fileMD5 = ""; 
                downItem.savePath = savePath + "/" + downItem.saveName;
                downItem.setHandler(handler);
                downItem.orientation = item.getOrientation();
                downItem.fileDownTime = Util.getSystemTime();
                downItem.fileDownDate = Util.getSystemDate();
                downItem.fileThumbnailPath = item.getAlbumArtUri();
                downItem.dateDistance = 0;
                downItem.setStatus(2);
                downItem.anyNetwork = !wifiOnly;
                downItem.setFileType(fileType);
                
                downList.add(downItem);
            }
        }
        // Written on the pool, then prepended, sorted and scheduled exactly as in the FileModel
        // version.
        updateRecordsDatabase(downList, needUpdateDownList);
        
        synchronized (mDLLock)
        {
            for (int j = 0; j < downList.size(); j++)
            {
                list.add(0, downList.get(j));
            }
        }
        
        LogUtil.d(TAG, "list.size() = " + list.size());
        sortDownloadList();
        
        scheduleTasks();
        
        return 1;
    }
    
    /**
     * Renames only when the names differ, the target does not exist and the source does; a failed
     * rename is only logged, so callers must check the disk to see whether it happened.
     */
    public void renameFile(String oldName, String newName)
    {
        if (oldName.equals(newName))
        {
            return;
        }
        
        File fileOld = new File(oldName);
        File fileNew = new File(newName);
        
        if (fileNew.exists())
        {
            return;
        }
        
        if (!fileOld.exists())
        {
            return;
        }
        
        if (!fileOld.renameTo(fileNew))
        {
            LogUtil.e(TAG, fileOld.getPath() + " is rename failed!"); 
        }
    }
    
    /**
     * Sorts the live list in place under mDLLock with the shared DownloadListComparator;
     * scheduleTasks then works through list in this order.
     */
    public void sortDownloadList()
    {
        synchronized (mDLLock)
        {
            Collections.sort(list, DownloadListComparator.getInstance());
        }
    }
}
