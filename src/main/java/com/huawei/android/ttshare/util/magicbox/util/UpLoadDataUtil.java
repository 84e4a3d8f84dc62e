/*
 * Works out which local media files still need backing up to a network box, then hands that list
 * and the box's target folders to a BackUpUtil.GetDataCallback. getUpLoadDatas starts a chain of
 * asynchronous callbacks: a disk check leads to requestBackUpHistory, and its response (command
 * 17) gives the backup folders and the path of a history XML. That XML is downloaded, parsed into
 * remote FileInfo entries, and compared with the MediaStore query result. Files already on the box
 * are removed, and the caller gets onNeedUpLoad or onNoUpLoad. setCallBack, setBackUpType and
 * setIpString must be called before getUpLoadDatas, because the callbacks read those fields.
 */
package com.huawei.android.ttshare.util.magicbox.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Xml;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.CapabilitySetInfo;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.SdCardDirUtil;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.util.FileInfo;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class UpLoadDataUtil
{
    /**
     * Receives the final answer, either onNeedUpLoad with the list and three folders or
     * onNoUpLoad. Every branch of mServerCallBack calls it, so it must be set before
     * getUpLoadDatas runs.
     */
    private BackUpUtil.GetDataCallback mCallBack;
    
    /**
     * Holds the last MediaStore query result; getUpLoadFileDataList returns this same list object,
     * which deleteTheSame later changes in place.
     */
    private ArrayList<FileInfo> mLocalFileList;
    
    /**
     * Parsed entries from the downloaded history XML; it is null when the file is missing, the
     * storage is not mounted or parsing fails.
     */
    private ArrayList<FileInfo> mRemoteFileList;
    
    private static final String TAG = "UpLoadDataUtil";
    
    /**
     * Type code passed to getSelectionByshareData for the local query and placed first in the
     * backupFiles input parameters.
     */
    private int mBackUpType;
    
    private Context mContext;
    
    private static final String DCIM = "DCIM";
    
    private MediaDataDB mMediaDataDB;
    
    /**
     * The image, audio and video folder fields are filled from the command 17 response, or from
     * shared preferences in the error fallback, and passed unchanged to onNeedUpLoad.
     */
    private String mImageDir;
    
    private String mAudioDir;
    
    private String mVideoDir;
    
    private String mBackUpHistory;
    
    /**
     * Host part of the history URL; together with URLPREFIX and mBackUpHistory it forms the
     * address given to DownLoadFileUtil.
     */
    private String mIpString;
    
    private static final String URLPREFIX = "http://";
    
    /**
     * Folder the history XML is downloaded into; onDownLoadFinish reads the file back from this
     * folder, so both uses must stay in step.
     */
    private String mDownLoadDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "Download";
    
    /**
     * Final step of the chain: compares the remote list with the local MediaStore result and tells
     * mCallBack whether anything is left to upload.
     */
    private GetServerFileList mServerCallBack = new GetServerFileList()
    {
        @Override
        public void onSuccess(ArrayList<FileInfo> remoteFileList)
        {
            LogUtil.d("backup", "UpLoadDataUtil.....query database for local data, mBackUpType = " + mBackUpType);
            // The local query runs only here, after the server answered, so mContext must already
            // be set by setContext or getUpLoadDatas.
            ArrayList<FileInfo> resultList = getUpLoadFileDataList(mBackUpType);
            if (null != resultList && resultList.size() > 0)
            {
                LogUtil.d("backup", "UpLoadDataUtil.....local datas size = " + resultList.size());
                if (null != remoteFileList && remoteFileList.size() > 0)
                {
                    LogUtil.d("backup", "UpLoadDataUtil.....remote data is not null, size = " + remoteFileList.size());
                    // Entries without a name are dropped first; getComparaResult treats a null
                    // name as "move src forward", so such an entry could never match anything.
                    Iterator<FileInfo> iterator = remoteFileList.iterator();
                    while (iterator.hasNext())
                    {
                        FileInfo fileInfo = iterator.next();
                        if (null == fileInfo.getFileName()) {
                            iterator.remove();
                        }
                    }
                    LogUtil.d("backup", "UpLoadDataUtil.....before remove data, the remote data size is " + remoteFileList.size());
                    // Both lists are sorted with the same comparator because deleteTheSame walks
                    // them in a single merge pass and only finds matches when both share one
                    // ordering.
                    FileListComparator comparator = new FileListComparator();
                    Collections.sort(resultList, comparator);
                    Collections.sort(remoteFileList, comparator);
                    // Removes matches from resultList in place, so the size checked next is the
                    // count still to upload.
                    deleteTheSame(resultList, remoteFileList);
                    LogUtil.d("backup", "UpLoadDataUtil.....after delete, size = " + resultList.size());
                    // Example: 5 local files with 5 matching remote entries leaves size 0, so
                    // onNoUpLoad is called instead of onNeedUpLoad with an empty list.
                    if (resultList.size() > 0)
                    {
                        mCallBack.onNeedUpLoad(resultList, mImageDir, mAudioDir, mVideoDir);
                    }
                    else
                    {
                        LogUtil.d("backup", "UpLoadDataUtil.....after delete, need upload file size is 0, no need to upload.");
                        mCallBack.onNoUpLoad();
                    }
                }
                else
                {
                    LogUtil.d("backup", "UpLoadDataUtil.....all to be upload");
                    // With no remote history, every local file is uploaded; it is still sorted so
                    // the callback gets the same ordering as in the compare path.
                    FileListComparator comparator = new FileListComparator();
                    Collections.sort(resultList, comparator);
                    mCallBack.onNeedUpLoad(resultList, mImageDir, mAudioDir, mVideoDir);
                }
            }
            else
            {
                LogUtil.d("backup", "UpLoadDataUtil.....no local datas, no need to upload.....");
                mCallBack.onNoUpLoad();
            }
        }
        
        @Override
        public void onError(int errorType)
        {
            LogUtil.d("backup", "UpLoadDataUtil.....mServerCallBack errorType, mBackUpType = " + mBackUpType + ", errorType = " + errorType);
            // Error 1000 always ends without uploading. Any other code falls back to a full
            // upload, but only while DlnaApplication.getbLoadingByName() is true.
            if (1000 == errorType)
            {
                mCallBack.onNoUpLoad();
            }
            else
            {
                if (!DlnaApplication.getbLoadingByName())
                {
                    mCallBack.onNoUpLoad();
                }
                else
                {
                    // The fallback has no remote list to compare against, so every local file is
                    // sent.
                    ArrayList<FileInfo> resultList = getUpLoadFileDataList(mBackUpType);
                    if (null != resultList && resultList.size() > 0)
                    {
                        LogUtil.d("backup", "UpLoadDataUtil.....local datas size = " + resultList.size());
                        LogUtil.d("backup", "UpLoadDataUtil.....all to be upload");
                        FileListComparator comparator = new FileListComparator();
                        Collections.sort(resultList, comparator);
                        // The folders normally come from the command 17 response. Here they are
                        // read back from shared preferences, where they default to an empty
                        // string.
                        mImageDir = SharedPreferenceManager.getInstance().getString("backup_image_dir", "");
                        mAudioDir = SharedPreferenceManager.getInstance().getString("backup_audio_dir", "");
                        mVideoDir = SharedPreferenceManager.getInstance().getString("backup_video_dir", "");
                        if (null == mImageDir && null == mAudioDir && null == mVideoDir)
                        {
                            mCallBack.onNoUpLoad();
                        }
                        else
                        {
                            // The saved paths may name another account, so the segment after
                            // "/public/" is rewritten to the current or appointed user before use.
                            mImageDir = replaceUserName(mImageDir);
                            mAudioDir = replaceUserName(mAudioDir);
                            mVideoDir = replaceUserName(mVideoDir);
                            mCallBack.onNeedUpLoad(resultList, mImageDir, mAudioDir, mVideoDir);
                        }
                    }
                    else
                    {
                        LogUtil.d("backup", "UpLoadDataUtil.....no local datas, no need to upload.....");
                        mCallBack.onNoUpLoad();
                    }
                }
            }
        }
    };
    
    /**
     * Handles the finished download of the history XML. Every outcome ends in mServerCallBack,
     * either onSuccess with the parsed list or onError(1001).
     */
    private DownLoadFileUtil.DownLoadCallback mDownLoadCallBack = new DownLoadFileUtil.DownLoadCallback()
    {
        @Override
        public void onDownLoadFinish(ArrayList<FileInfo> downLoadList)
        {
            if (null != downLoadList && downLoadList.size() > 0)
            {
                // Only one file is ever queued, in mBackUpHistoryCallBack, so the first entry's
                // state decides the result; state 6 is taken as success.
                int downloadState = downLoadList.get(0).getState();//只检查第一个下载文件的状态
                if (6 == downloadState)
                {
                    LogUtil.d("backup", "UpLoadDataUtil.....download xml success....start read xml");
                    String filepathname = downLoadList.get(0).getFileName();
                    String filename = filepathname.substring(filepathname.lastIndexOf('/')+1);//get file name.
                    mRemoteFileList = getReadXmlFile(mDownLoadDir+File.separator+filename);
                    mServerCallBack.onSuccess(mRemoteFileList);
                }
                else
                {
                    mServerCallBack.onError(1001);
                }
            }
            else
            {
                mServerCallBack.onError(1001);
            }
        }
    };
    
    /**
     * Handles replies from the box for command 17 (backup request) and command 4 (login, sent
     * after error 105).
     */
    private M660XmlParser.UICallBackListener mBackUpHistoryCallBack = new M660XmlParser.UICallBackListener()
    {
        @Override
        public void onSuccessedSeq(int command, int cmdseq, int state)
        {
            // Command 17 with state 100 is the only path that reads folders from the parser and
            // starts the history download; any other state is routed as a failed download.
            if (17 == command)
            {
                if (100 == state)
                {
                    mImageDir = M660XmlParser.getInstance(mContext).getImageBackUpDir();
                    mAudioDir = M660XmlParser.getInstance(mContext).getAudioBackUpDir();
                    mVideoDir = M660XmlParser.getInstance(mContext).getVideoBackUpDir();
                    // The history path is appended directly after the host, so it is expected to
                    // start with a slash.
                    mBackUpHistory = M660XmlParser.getInstance(mContext).getBackupListPath();
                    DownLoadFileUtil downLoadFile = new DownLoadFileUtil();
                    downLoadFile.setCallBack(mDownLoadCallBack);
                    downLoadFile.setDownLoadDirPath(mDownLoadDir);
                    LogUtil.d("backup", "UpLoadDataUtil.....Environment.getExternalStorageDirectory().getPath() = " + Environment.getExternalStorageDirectory().getPath());
                    FileInfo info = new FileInfo();
                    // A single FileInfo whose name is the full URL is used as the download
                    // request; onDownLoadFinish later takes the local file name from its last
                    // segment.
                    info.setFileName(URLPREFIX + mIpString + mBackUpHistory);
                    ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
                    filelist.add(info);
                    LogUtil.d("backup", "UpLoadDataUtil....info.getFileName() = " + info.getFileName());
                    downLoadFile.setDownLoadList(filelist);
                    downLoadFile.startDownLoad();
                }
                else
                {
                    // Passing null makes onDownLoadFinish call mServerCallBack.onError(1001), the
                    // shared failure route.
                    mDownLoadCallBack.onDownLoadFinish(null);
                }
                
            }
            else if (4 == command)
            {
                // After a successful login the new UID is stored in the application and in
                // preferences, then the backup request is sent again using that UID.
                DlnaApplication.setUID(M660XmlParser.getInstance(mContext).getUid());
                SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.getUID());
                requestBackUpHistory();
            }
        }
        
        @Override
        public void onError(int command, int cmdseq, int errorType)
        {
            LogUtil.d("backup", "UpLoadDataUtil command = " + command + ", cmdseq = " + cmdseq + " , errorType = " + errorType);
            if (17 == command)
            {
                if(105 == errorType)
                {
                    // 重新登录后再获取备份历史
                    String username = SharedPreferenceManager.getInstance().getString("lastusername", "");
                    DlnaApplication.setUserName(username);
                    String indataparam = "PASSWORD_PLACEHOLDER#12111111#";
                    // Each request gets a new command id, stored in BackUpUtil so the latest
                    // sequence number can be looked up.
                    BackUpUtil.setLastCmdseq(MagicBoxClientActivityEvent.increaseCommandId());
                    M660XmlParser.getInstance(mContext).magicLogin(BackUpUtil.getLastCmdseq(), username, indataparam, this);
                    return;
                }
                // Error 1000 goes straight to mServerCallBack, which ends with onNoUpLoad and
                // skips the full-upload fallback.
                if (1000 == errorType)
                {
                    mServerCallBack.onError(1000);
                    return;
                }
                // Any other command 17 error becomes a failed download, so
                // mServerCallBack.onError(1001) decides whether the fallback upload runs.
                mDownLoadCallBack.onDownLoadFinish(null);
            }
            // A failed login (command 4) also ends in the failed-download route, so the chain
            // still reaches mCallBack.
            if (4 == command)
            {
                mDownLoadCallBack.onDownLoadFinish(null);
            }
        }
        
    };
    
    /**
     * Listener for the disk check that getUpLoadDatas sends. Success of any kind moves on to the
     * backup request, and its error code is passed on unchanged.
     */
    private M660XmlParser.UICallBackListener mBackUpCheckDiskCallBack = new M660XmlParser.UICallBackListener()
    {
        @Override
        public void onSuccessedSeq(int command, int cmdseq, int state)
        {
            LogUtil.d("backup", "UpLoadDataUtil command = " + command + ", cmdseq = " + cmdseq + " , state = " + state);
            // The state value is only logged and not checked; any successful reply continues the
            // chain.
            requestBackUpHistory();
        }
        
        @Override
        public void onError(int command, int cmdseq, int errorType)
        {
            LogUtil.d("backup", "UpLoadDataUtil.....command = " + command + ", cmdseq = " + cmdseq + ", errorType = " + errorType);
            // Error 1000 here also ends in onNoUpLoad; other codes reach the fallback check in
            // mServerCallBack.
            mServerCallBack.onError(errorType);
        }
        
    };
    
    /**
     * 作为服务端返回的调用函数
     */
    public interface GetServerFileList {
        /**
         * 
         * @param fileList
         *            服务端已经上传的文件列表
         */
        public void onSuccess(ArrayList<FileInfo> fileList);

        /**
         * 
         * @param errorType
         *            错误类型
         */
        public void onError(int errorType);
    }
    
    /**
     * 设置回调函数
     * 
     * @param getDataCallback
     *            回调函数
     */
    public void setCallBack(BackUpUtil.GetDataCallback getDataCallback)
    {
        mCallBack = getDataCallback;
    }
    
    /**
     * 设置上下文
     * 
     * @param context
     *            上下文
     */
    public void setContext(Context context)
    {
        mContext = context;
    }
    
    /**
     * 替换备份到指定文件夹中的路径中的用户名部分
     * 
     * @param oldPath
     *            原路径
     * @return 新路径
     */
    private String replaceUserName(String oldPath)
    {
        LogUtil.d("backup", "UpLoadDataUtil.....oldPath = " + oldPath + "...");
        // Only paths containing "/public/" are rewritten; null or other paths come back unchanged.
        if (null != oldPath && oldPath.indexOf("/public/") >= 0)
        {
            // 截取"/public/"及之前的部分
            try
            {
                // The offset 8 is the length of "/public/", so prefixPart ends just after its
                // final slash. Example: "/mnt/public/u1/photos" gives prefix "/mnt/public/".
                String prefixPart = oldPath.substring(0, oldPath.indexOf("/public/") + 8);
                // 截取原路径中用户名后面部分
                String postfixPart = oldPath.substring(oldPath.indexOf("/", oldPath.indexOf("/public/") + 8));
                String newPath;
                String backupUsername = SharedPreferenceManager.getInstance().getString("backup_appoint_account", "");
                // When the file-backup menu capability is on, the appointed backup account
                // replaces the user segment. If no account is appointed, the path is kept as it
                // was.
                if(CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu())
                {
                    //这里使用指定的备份账户
                    if("".equals(backupUsername))
                    {
                        //未指定备份账户时保持原路径
                        return oldPath;
                    }
                    newPath = prefixPart + backupUsername + postfixPart;
                }
                else
                {
                    // 重新拼成新路径并返回
                    newPath = prefixPart + DlnaApplication.getUserName() + postfixPart;
                }
                LogUtil.d("backup", "UpLoadDataUtil.....newPath = " + newPath);
                oldPath = newPath;
            }
            catch (IndexOutOfBoundsException e)
            {
                // Covers the case where no slash follows the user segment; the original path is
                // returned as is.
                return oldPath;
            }
        }
        return oldPath;
    }
    
    private void requestBackUpHistory()
    {
        // Builds the backupFiles input as "type#0#dir", with the appointed account added as a
        // fourth field when the capability is on. Replies arrive in mBackUpHistoryCallBack.
        int publicOrPrivateDir = 0;
        String backupDir = "sdjsdjfjdflsdj";
        String uid = DlnaApplication.getUID();
        String inputparams = mBackUpType + "#" + publicOrPrivateDir + "#" + backupDir;
        M660XmlParser mXmlParser = M660XmlParser.getInstance(mContext);
        // The sequence id is set before the capability branch, so both forms of the request use
        // the same new id.
        BackUpUtil.setLastCmdseq(MagicBoxClientActivityEvent.increaseCommandId());
        //二级客户定制化时，备份到指定账户的文件夹
        if(CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu())
        {
            String backupAppointUsername = SharedPreferenceManager.getInstance().getString("backup_appoint_account", "");
            inputparams = inputparams + "#" + backupAppointUsername;
        }
        // Uses the UID currently held by DlnaApplication; after a 105 re-login this is the UID
        // stored by the command 4 handler.
        mXmlParser.backupFiles(BackUpUtil.getLastCmdseq(), uid, inputparams, mBackUpHistoryCallBack);
    }
    
    /**
     * @param fileNameAndPath 已备份文件路径
     * @return ArrayList<FileInfo>
     */
    public ArrayList<FileInfo> getReadXmlFile(String fileNameAndPath)
    {
        // Returns null when the storage is not mounted, the file is missing, or readXML fails;
        // otherwise it returns the list parsed from the file.
        ArrayList<FileInfo> result = null;
        String sDStateString = Environment.getExternalStorageState();
        LogUtil.d("backup", ".....startReadXmlFile....sDStateString = " + sDStateString);      
        // test the sdcard is exist  
        if(sDStateString.equals(android.os.Environment.MEDIA_MOUNTED))
        {
            LogUtil.d("backup", ".....getReadXmlFile....fileNameAndPath = " + fileNameAndPath);
            File xmlFile = new File(fileNameAndPath);
            // readXML closes the stream in its finally block, so it is not closed here.
            if (xmlFile.exists())
            {
                try
                {
                    FileInputStream fstram = new FileInputStream(xmlFile);  
                    result = readXML(fstram);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * Builds one FileInfo per "item" element from its "_display_name" and "media_type" children. A
     * new FileInfo is started after each closing item tag, so values from one item do not carry
     * into the next.
     */
    private ArrayList<FileInfo> readXML(InputStream inStream)
    {
        ArrayList<FileInfo> resultList = null;
        FileInfo fileInfo = null;
        XmlPullParser parser = Xml.newPullParser();
        InputStream publicXmlFile = inStream;
        try
        {
            parser.setInput(publicXmlFile, "UTF-8");
            // The list is created on START_DOCUMENT, so an input that never reaches that event
            // returns null rather than an empty list.
            int event = parser.getEventType();// 返回当前位置的XmlPullParser的事件类型
            while (event != XmlPullParser.END_DOCUMENT)
            { // 找到文件尾部停止
                switch (event)
                {
                    case XmlPullParser.START_DOCUMENT:
                    {
                        resultList = new ArrayList<FileInfo>();
                        fileInfo = new FileInfo();
                        break;
                    }
                    
                    case XmlPullParser.START_TAG:
                    {
                        String name = parser.getName();
                        // Tag names are matched without regard to case, and nextText moves the
                        // parser to the matching end tag of that element.
                        if (name.equalsIgnoreCase("_display_name"))// 文件名
                        {
                            String filename = parser.nextText();
                            LogUtil.i("backup-remote", filename);
                            if (null != fileInfo)
                            {
                                fileInfo.setFileName(filename);
                            }
                        }
                        else if(name.equalsIgnoreCase("media_type"))//文件类型
                        {
                            String filetype = parser.nextText();
                            if(null != fileInfo)
                            {
                                // A non-numeric media_type throws NumberFormatException, which the
                                // outer catch turns into a null result for the whole file.
                                fileInfo.setFileType(Integer.valueOf(filetype));
                            }
                        }
                        break;
                    }
                    
                    case XmlPullParser.END_TAG:
                    {
                        // An item is added even if it had no name child; mServerCallBack.onSuccess
                        // later removes such unnamed entries.
                        if (parser.getName().equalsIgnoreCase("item"))
                        {
                            if (null != resultList)
                            {
                                resultList.add(fileInfo);
                            }
                            fileInfo = new FileInfo();
                        }
                        break;
                    }
                }
                event = parser.next(); // 获取下一解析事件
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any parse error discards entries already read and returns null, which
            // mServerCallBack treats as having no remote history.
            return null;
        }
        finally
        {
            // publicXmlFile and inStream refer to the same stream, so the second close has no
            // further effect on it.
            if (null != inStream)
            {
                try
                {
                    publicXmlFile.close();
                    inStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return resultList;
    }
    
    /**
     * 获取自动备份中需要备份到服务器的文件列表
     */
    public void getUpLoadDatas(Context context)
    {
        // Entry point. It stores the context used later by the local query and the parser calls,
        // then starts the disk check; all results come back through mCallBack.
        mContext = context;
        // Reply handling goes through mBackUpCheckDiskCallBack, which sends requestBackUpHistory
        // on success.
        BackUpUtil.setLastCmdseq(MagicBoxClientActivityEvent.increaseCommandId());
        //先检查NAS中是否有挂载的磁盘
        //如果有则继续获取备份文件列表
        M660XmlParser.getInstance(mContext).checkDiskExist(BackUpUtil.getLastCmdseq(), mBackUpCheckDiskCallBack);
    }
    
    /**
     * 查询本地需要备份的文件列表
     * @param backUpType 备份类型
     * @return ArrayList<FileInfo>
     */
    public ArrayList<FileInfo> getUpLoadFileDataList(int backUpType)
    {
        String sDStateString = Environment.getExternalStorageState();
        LogUtil.d("backup", "UpLoadDataUtil.....getUpLoadFileDataList....sDStateString = " + sDStateString);      
        // test the sdcard is exist  
        ArrayList<FileInfo> list = null;
        if(sDStateString.equals(android.os.Environment.MEDIA_MOUNTED))
        {
            // Lists the external storage roots; queryData uses at most the first two of them.
            List<String> dirPath = SdCardDirUtil.getAllExterSdcardPath(true, null);
            // A new MediaDataDB is made on each call from mContext, so setContext or
            // getUpLoadDatas must have run first.
            mMediaDataDB = new MediaDataDB(mContext);
            mLocalFileList = mMediaDataDB.queryData(dirPath, backUpType);
            // Returns null instead of an empty list, so callers only need one null-or-empty check.
            if(null != mLocalFileList && mLocalFileList.size() > 0)
            {
                list = mLocalFileList;
            }
        }
        return list;
    }
    
    /**
     * Queries the MediaStore-style file table for the backup type and turns each row into a
     * FileInfo whose state is 0.
     */
    class MediaDataDB {
        /**
         * Rows must be larger than this size, which excludes zero-byte files.
         */
        private static final int MINSIZE = 0;
        /**
         * Paths containing this text are excluded, which leaves out thumbnail folders.
         */
        private static final String SELECT_DIVIDE = ".thumbnails";
        private Context mContext;
        private ContentResolver mResolver;
        
        public MediaDataDB(Context mContext)
        {
            this.mContext = mContext;
            mResolver = this.mContext.getContentResolver();
        }
        
        /**
         * Returns null when the type has no selection, dirPath is null or empty, or the query
         * returns no cursor; otherwise it returns a list that may be empty.
         */
        public ArrayList<FileInfo> queryData(List<String> dirPath, int type)
        {
            ArrayList<FileInfo> list = null;
            ArrayList<FileInfo> fileInfoList = null;
            Uri uri = Contents.URI.LOCAL_FILE_URI;
            String[] projection = { 
                MediaStore.MediaColumns.DATE_ADDED, 
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, 
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.MediaColumns.SIZE, 
                MediaStore.MediaColumns.MIME_TYPE };
            String selection = null;
            // Only files under a DCIM folder of a storage root match, for example a root path
            // followed by "/DCIM/%".
            String divider = File.separator + DCIM + File.separator;
            // Each fragment from getSelectionByshareData ends open, with "AND " and unclosed
            // parentheses, except the audio-only one; the clauses built below close them.
            String mediatypeStr = getSelectionByshareData(type);
            if(null != mediatypeStr)
            {
                // Type 2 uses the media-type fragment on its own, with no path, size or name
                // filter and no dirPath check.
                if (2 == type)
                {
                    selection = mediatypeStr;
                }
                else
                {
                    if(null == dirPath)
                    {
                        return list;
                    }
                    // With one root, a single DCIM prefix is matched. With two or more roots, only
                    // the first two are joined with "or".
                    if (dirPath.size() == 1)
                    {
                        selection = mediatypeStr + "(" + MediaStore.MediaColumns.DATA + " like '" + dirPath.get(0) + divider + "%')"
                                + "AND " + "(" + MediaStore.MediaColumns.DATA + " not like '%" + SELECT_DIVIDE + "%') AND (" + MediaStore.MediaColumns.SIZE
                                + " > " + MINSIZE + ") AND (" + MediaStore.MediaColumns.DISPLAY_NAME + " not null))";
                    }
                    else if (dirPath.size() > 1)
                    {
                        selection = mediatypeStr + "(" + MediaStore.MediaColumns.DATA + " like '" + dirPath.get(0) + divider + "%' or "
                                + MediaStore.MediaColumns.DATA + " like '" + dirPath.get(1) + divider + "%')" + "AND " + "("
                                + MediaStore.MediaColumns.DATA + " not like '%" + SELECT_DIVIDE + "%') AND (" + MediaStore.MediaColumns.SIZE + " > "
                                + MINSIZE + ") AND (" + MediaStore.MediaColumns.DISPLAY_NAME + " not null))";
                    }
                    else
                    {
                        return list;
                    }
                }
                LogUtil.d("backup", "UpLoadDataUtil....MediaDataDB selection == " + selection);
                // Sort order is null, so row order is whatever the provider returns; the callers
                // sort afterwards.
                Cursor cursor = mResolver.query(uri, projection, selection, null, null);
                if (null != cursor)
                {
                    fileInfoList = getFileInfoList(cursor);
                    cursor.close();
                    return fileInfoList;
                }
            }
            else
            {
                LogUtil.d("backup", "UpLoadDataUtil.....auto switch is off.....");
            }
            return list;
        }

        /**
         * Maps a backup type code to the start of a WHERE clause on media_type. An unknown code
         * returns null, and queryData then skips the query.
         */
        private String getSelectionByshareData(int autoBackUpType)
        {
            String mediatypeSearch = null;
            switch(autoBackUpType)
            {
                case Contents.BackUpFileType.ALLFIELS:
                {
                    // Type 2 is OR-ed before the opening parenthesis, so the DCIM, size and
                    // thumbnail filters added later apply only to types 1 and 3.
                    mediatypeSearch = "(media_type = 2) OR (((media_type = 1) OR (media_type = 3)) AND ";
                    break;
                }
                case Contents.BackUpFileType.IMAGEFIELS:
                {
                    mediatypeSearch = "((media_type = 1) AND ";
                    break;
                }
                case Contents.BackUpFileType.AUDIOFIELS:
                {
                    mediatypeSearch = "(media_type = 2)";
                    break;
                }
                case Contents.BackUpFileType.VIDEOFIELS:
                {
                    mediatypeSearch = "((media_type = 3) AND ";
                    break;
                }
                case Contents.BackUpFileType.IMAGEANDAUDIOFIELS:
                {
                    mediatypeSearch = "(media_type = 2) OR ((media_type = 1) AND ";
                    break;
                }
                case Contents.BackUpFileType.IMAGEANDVIDEOFIELS:
                {
                    mediatypeSearch = "(((media_type = 1) OR (media_type = 3)) AND ";
                    break;
                }
                case Contents.BackUpFileType.AUDIOANDVIDEOFIELS:
                {
                    mediatypeSearch = "(media_type = 2) OR ((media_type = 3) AND ";
                    break;
                }
                default:
                {
                    return null;
                }
            }       
            return mediatypeSearch;
        }
        
        /**
         * Reads the columns by their position in the projection: 0 date added, 1 path, 2 display
         * name, 3 media type, 4 size, 5 MIME type.
         */
        private ArrayList<FileInfo> getFileInfoList(Cursor cursor)
        {
            long date_added = 0;
            String _data = null;
            String _display_name = null;
            int media_type = 0;
            long _size = 0;
            String mime_type = null;
            FileInfo fileInfo = null;
            ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
            if (null != cursor)
            {
                // The loop starts with moveToFirst and ends at isAfterLast, so an empty cursor
                // gives an empty list, not null.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                {
                    // Numeric columns are read as strings and parsed; a null column becomes 0,
                    // while a non-numeric one would throw.
                    if (cursor.getString(0) == null)
                    {
                        date_added = 0;
                    }
                    else
                    {
                        date_added = Long.parseLong(cursor.getString(0));
                    }
                    _data = cursor.getString(1);
                    _display_name = cursor.getString(2);
                    if (cursor.getString(3) == null)
                    {
                        media_type = 0;
                    }
                    else
                    {
                        media_type = Integer.parseInt(cursor.getString(3));
                    }
                    if (cursor.getString(4) == null)
                    {
                        _size = 0;
                    }
                    else
                    {
                        _size = Long.parseLong(cursor.getString(4));
                    }
                    mime_type = cursor.getString(5);
                    
                    fileInfo = new FileInfo();
                    fileInfo.setCreateTime(date_added);
                    fileInfo.setFileName(_display_name);
                    fileInfo.setFilePath(_data);
                    fileInfo.setFilesize(_size);
                    fileInfo.setFileType(media_type);
                    fileInfo.setFileMimeType(mime_type);
                    // Every local file starts in state 0; the download code treats state 6 as a
                    // finished download.
                    fileInfo.setState(0);
    
                    fileInfoList.add(fileInfo);
                }
                return fileInfoList;
            }
            return fileInfoList;
        }
    }
    /**
     * 删除相同文件
     * @param src 需要比较的原列表
     * @param delete 需要删除的列表
     */
    public void deleteTheSame(List<FileInfo> src, List<FileInfo> delete)
    {
        // Removes from src every entry whose type and name equal an entry in delete. Both lists
        // must already be sorted by type, then name, in the order getComparaResult uses.
        if (null == src || null == delete)
        {
            return;
        }
        int sizeDelete = delete.size();
        int deletecount = 0;
        // i only moves on when src is smaller and j when delete is smaller; on a match src
        // shrinks, so i already points at the next entry. Example: src [(1,a),(1,b),(3,c)], delete
        // [(1,b),(3,d)] leaves [(1,a),(3,c)].
        for (int i = 0, j = 0; i < src.size() && j < sizeDelete;)
        {
            int srcType = src.get(i).getFileType();
            int deleteType = delete.get(j).getFileType();
            String srcName = src.get(i).getFileName();
            String deleteName = delete.get(j).getFileName();
            // Returns 1 when src is greater, 0 when the two are equal, and -1 when src is smaller
            // or either name is null.
            int result = getComparaResult(srcType, deleteType, srcName, deleteName);
            switch (result)
            {
                case 1:
                {
                    //向磁盘文件后移
                    j++;
                    break;
                }
                case 0:
                {
                    //需要删除的文件
                    LogUtil.d("backup", "UpLoadDataUtil.....compare result = 0, srcType = " + srcType 
                            + ", deleteType = " + deleteType + ", srcName = " + srcName + ", deleteName = " + deleteName);
                    // Removing at i shifts later items down, so i is not advanced; a second src
                    // entry equal to the same delete entry is removed too.
                    src.remove(i);
                    deletecount++;
                    break;
                }
                case -1:
                {
                    //向mediastore文件后移
                    i++;
                    break;
                }
                default:
                    break;
            }
        }
        LogUtil.d("backup", "UpLoadDataUtil.....after delete, the size is " + src.size());
        LogUtil.d("backup", "UpLoadDataUtil.....deletecount = " + deletecount);
    }
    
    /**
     * Orders two entries by media type first, then by String.compareTo on the name, and returns
     * -1, 0 or 1.
     */
    private int getComparaResult(int srcType, int deleteType, String srcName, String deleteName)
    {
        int flag = 0;
        // A null name returns -1, which moves src forward and means that entry can never be
        // removed.
        if (null == srcName || null == deleteName)
        {
            return -1;
        }
        // Only the sign matters. For example, src type 3 against delete type 1 gives 1, so the
        // delete side moves on.
        if (srcType > deleteType)
        {
            flag = 1;
        }
        else if (srcType == deleteType)
        {
            flag = 0;
        }
        else
        {
            flag = -1;
        }
        if (flag == 0)
        {
            // compareTo is case-sensitive, so "A.jpg" and "a.jpg" are not counted as the same
            // file.
            int tempflag = srcName.compareTo(deleteName);
            if (tempflag > 0)
            {
                flag = 1;
            }
            else if (tempflag < 0)
            {
                flag = -1;
            }
        }
        return flag;
    }
    
    /**
     * 设置备份类型：视频、图片、音频和类型
     * 
     * @param type
     *            备份类型
     */
    public void setBackUpType(int type)
    {
        mBackUpType = type;
    }
    
    /**
     * 设置IP地址
     * 
     * @param ipString
     *            IP地址字符串
     */
    public void setIpString(String ipString)
    {
        mIpString = ipString;
    }
    
    /**
     * @param fileNameAndPath 已备份文件路径
     * @return ArrayList<String>
     */
    public ArrayList<String> getUploadedFileName(String fileNameAndPath)
    {
        // Same checks as getReadXmlFile, but only the "_display_name" values are collected, as
        // plain strings.
        ArrayList<String> result = null;
        String sDStateString = Environment.getExternalStorageState();
        LogUtil.d(TAG, ".....startReadXmlFile....sDStateString = " + sDStateString);      
        // test the sdcard is exist  
        if(sDStateString.equals(android.os.Environment.MEDIA_MOUNTED))
        {
            LogUtil.d(TAG, ".....getReadXmlFile....fileNameAndPath = " + fileNameAndPath);
            File xmlFile = new File(fileNameAndPath);
            // A missing file or an unmounted storage gives null, not an empty list.
            if (xmlFile.exists())
            {
                LogUtil.i(TAG, "xmlFile.exists()");
                try
                {
                    FileInputStream fstram = new FileInputStream(xmlFile);
                    result = readUploadSuccessXML(fstram);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * Collects the last "_display_name" text seen each time an "item" element closes; the list is
     * created on START_DOCUMENT.
     */
    private ArrayList<String> readUploadSuccessXML(InputStream inStream)
    {
        ArrayList<String> resultList = null;
        String fileName = null;
        XmlPullParser parser = Xml.newPullParser();
        InputStream publicXmlFile = inStream;
        try
        {
            parser.setInput(publicXmlFile, "UTF-8");
            int event = parser.getEventType();// 返回当前位置的XmlPullParser的事件类型
            while (event != XmlPullParser.END_DOCUMENT)
            { // 找到文件尾部停止
                switch (event)
                {
                    case XmlPullParser.START_DOCUMENT:
                    {
                        resultList = new ArrayList<String>();
                        break;
                    }
                    
                    case XmlPullParser.START_TAG:
                    {
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("_display_name"))// 文件名
                        {
                            // fileName is not cleared after each item, so it keeps the most recent
                            // name until another "_display_name" element replaces it.
                            fileName = parser.nextText();
                        }
                        break;
                    }
                    
                    case XmlPullParser.END_TAG:
                    {
                        // Items that close before any "_display_name" has been read are skipped by
                        // the null check.
                        if (parser.getName().equalsIgnoreCase("item") && null != fileName)
                        {
                            resultList.add(fileName);
                        }
                        break;
                    }
                }
                event = parser.next(); // 获取下一解析事件
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (null != inStream)
            {
                try
                {
                    publicXmlFile.close();
                    inStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return resultList;
    }
    
}
