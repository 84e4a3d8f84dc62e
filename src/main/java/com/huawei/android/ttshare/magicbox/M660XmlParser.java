/*
 * Sends requests to a media box through the shared Command channel and turns each binary reply
 * into state that screens can read. Every request method first registers this parser's single
 * mDataCallBack on Command, then sends a command code along with optional uid, user, parameter and
 * media-type values. When a reply arrives, the callback decodes a 12-byte header. It then picks
 * the XML reader for the command word; that reader fills the public fields or hands the data to
 * CapabilitySetInfo. Last, it removes the pending command from Command's list and reports success
 * or error to the UICallBackListener stored with it.
 */
package com.huawei.android.ttshare.magicbox;

import android.content.Context;
import android.util.Xml;

import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.info.AudioDataInfo;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.FileDataInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.magicbox.info.ImageDataInfo;
import com.huawei.android.ttshare.magicbox.info.VideoDataInfo;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Used as a process-wide singleton. Every reader overwrites shared fields, so a listener has to
 * read results such as getlistinfo() inside its onSuccessedSeq call, before another reply of the
 * same kind replaces them.
 */
public class M660XmlParser {
    private static final String TAG = "M660XmlParser";

    /**
     * A record ends on the closing tag with this name. Only then does readXMLToDataBaseInfo turn
     * the values collected so far into one list entry.
     */
    private static final String NODE_ITEM = "item";
    private static final String USERNAME = "username";
    /**
     * Holds a full path. The displayed file name is cut from this path, and whether the extension
     * is kept depends on the command word.
     */
    private static final String _DATA = "_data";
    private static final String THUMBNAIL_PATH = "thumb";
    private static final String _SIZE = "size";
    /**
     * Parsed as an int and passed to FloderDataInfo for the folder-style listings (commands 10,
     * 11, 12 and 28).
     */
    private static final String MEDIA_COUNT = "count";
    /**
     * _DURATION, for video, audio
     */
    private static final String _DURATION = "duration";

    private static final String DATE_NAME = "date";
    private static final String DATE_MONTH_NAME = "month";
    private static final String DATE_YEAR_NAME = "year";

    private static final String AUDIO_ARTIST = "artist";
    private static final String AUDIO_ALBUM = "album";

    /**
     * The media_type text is parsed as an integer, but its value is not kept in any record.
     */
    private static final String MEDIA_TYPE = "media_type";
    /**
     * Only the exact texts 90, 180 and 270 survive as a rotation. Any other value becomes 0.
     */
    private static final String IMAGE_ORIENTATION = "orientation";
    private static final String UID = "uid";
    private static final String HARDDISK_STATUS = "harddisk_status";
    
    /**
     * Tag names read by readXMLToBackUpDirs from replies to commands 17 and 18. The four directory
     * values are then persisted by storePaths.
     */
    private static final String IMAGE_DIR = "image_upload";
    private static final String AUDIO_DIR = "audio_upload";
    private static final String VIDEO_DIR = "video_upload";
    private static final String FILE_DIR = "file_upload";
    private static final String BACKUPHISTORY = "backup_history";

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static M660XmlParser mInstance;
    
    public final static String uploadPath = null;

    /**
     * Filled by readXMLToDataBaseInfo. It is cleared at the start of each listing reply, so it
     * only holds records from the latest reply to commands 10–15, 28 or 29.
     */
    public List<DataBaseInfo> mListInfo = new ArrayList<DataBaseInfo>();
    /**
     * Replaced by a new list object whenever a user-list reply starts. A reference obtained
     * earlier through getUserList keeps the old contents.
     */
    public List<String> mUserList = new ArrayList<String>();
    /**
     * These four directories and mBackuplistpath are set only by readXMLToBackUpDirs. Each holds
     * the text of the last matching tag, or null if that tag was absent or parsing failed.
     */
    public String mImagedir = null;
    public String mAudiodir = null;
    public String mVideodir = null;
    public String mFiledir = null;
    public String mBackuplistpath = null;

    /**
     * Set from a uid tag in the reply to command 4. It is not reset before parsing, so a reply
     * without a uid tag leaves the earlier value in place.
     */
    public String mUid = null;

    /**
     * Reset to null at the start of every command 1 reply, so it is null unless that reply carried
     * a harddisk_status tag.
     */
    public String mHardDiskStatus = null;

    /**
     * Kept from the first getInstance call and used for every Command.getInstance lookup made
     * here.
     */
    private static Context mContext;

    /**
     * Completes a command after its reply has been parsed. It finds the pending node by sequence
     * number, removes it, and passes the status to that node's listener. When the list is empty,
     * the sequence is unknown, or the node has no listener, nothing is reported.
     */
    private void deleteSuccessCommand(int cmdseq, int cmdCode, int status) {
        LogUtil.d(TAG, "cd deleteSuccessCommand, cmdId = " + cmdseq +
                " , cmdCode = " + cmdCode + " , status = " + status);

        boolean needUseCallback = false;

        UICallBackListener uiCallBack = null;

        // The pending list is shared with Command, so the lookup and the removal happen as one
        // step under Command.cmdlistLock. That way one sequence number can only be completed once,
        // whether by a reply, an error or a cancel.
        synchronized (Command.cmdlistLock) {
            if (null != Command.getInstance(mContext).cmdList) {
                int size = Command.getInstance(mContext).cmdList.size();
                LogUtil.d(TAG, "cmdList.size() = " + size);
                // An empty list skips the lookup entirely, so needUseCallback stays false and no
                // listener is called.
                if (size > 0) {
                    Command.CommandDataNode cmdDataNode = Command.getInstance(mContext).cmdList
                            .get(cmdseq);
                    if (null == cmdDataNode) {
                        LogUtil.d(TAG, "can not find this cmd from cmdlist............");
                        needUseCallback = false;
                    } else {
                        // Removing the node here means a later reply or cancel with the same
                        // sequence finds nothing and reports nothing.
                        Command.getInstance(mContext).cmdList.remove(cmdseq);

                        uiCallBack = cmdDataNode.getUiCallBack();
                        if (null == uiCallBack) {
                            LogUtil.d(TAG, "uiCallBack is null.......");
                            needUseCallback = false;
                        } else {
                            LogUtil.d(TAG, "uiCallBack = " + uiCallBack);
                            needUseCallback = true;
                        }
                    }
                }
            }
        }
        // The listener runs after the synchronized block ends, so its code does not hold
        // Command.cmdlistLock.
        if (needUseCallback) {
            // status codes the box reports for a successful command
            if (100 == status
             || 109 == status
             || 110 == status
             || 112 == status) {
                // Example: status bytes 0x00 0x6E give 110, which counts as success. A status of
                // 101 would go to onError instead.
                uiCallBack.onSuccessedSeq(cmdCode, cmdseq, status);
            } else {
                // When the capability query (command 27) is refused, the capability data parsed
                // from its payload is discarded, so callers never see a set from a failed reply.
                if (27 == cmdCode) {
                    CapabilitySetInfo.clearCapabilitySet();
                }
                uiCallBack.onError(cmdCode, cmdseq, status);
            }
        }
    }

    /**
     * Called through mDataCallBack.onError when Command reports a failure for a sequence. It
     * removes the pending node the same way deleteSuccessCommand does and passes errorType to the
     * listener's onError.
     */
    private void deleteFailCommand(int cmdseq, int errorType) {
        LogUtil.d(TAG, "cd deleteFailCommand, cmdId = " + cmdseq +
                " , errorType = " + errorType);

        boolean needUseCallback = false;
        UICallBackListener uiCallBack = null;
        int cmdCode = 0;
        synchronized (Command.cmdlistLock) {
            if (null != Command.getInstance(mContext).cmdList) {
                int size = Command.getInstance(mContext).cmdList.size();
                LogUtil.d(TAG, "cmdList.size() = " + size);
                if (size > 0) {
                    Command.CommandDataNode cmdDataNode = Command.getInstance(mContext).cmdList
                            .get(cmdseq);
                    if (null == cmdDataNode) {
                        needUseCallback = false;
                    } else {
                        Command.getInstance(mContext).cmdList.remove(cmdseq);

                        uiCallBack = cmdDataNode.getUiCallBack();
                        // No reply header exists here, so the command code comes from the stored
                        // node. If the node is missing, cmdCode stays 0, but no callback runs in
                        // that case anyway.
                        cmdCode = cmdDataNode.getCommandCode();
                        if (null == uiCallBack) {
                            needUseCallback = false;
                        } else {
                            needUseCallback = true;
                        }
                    }
                }
            }
        }
        if (needUseCallback) {
            // Mirrors the success path: a failed capability query also clears CapabilitySetInfo.
            if (27 == cmdCode) {
                CapabilitySetInfo.clearCapabilitySet();
            }

            uiCallBack.onError(cmdCode, cmdseq, errorType);
        }
    }

    /**
     * Lets a caller drop a command it no longer waits for. The node is removed, so any reply that
     * arrives later is not reported a second time.
     */
    public void removeCancelCommand(int cmdseq) {
        LogUtil.d(TAG, "cd removeCancelCommand, cmdseq = " + cmdseq);

        boolean needUseCallback = false;
        UICallBackListener uiCallBack = null;
        int cmdCode = 0;
        synchronized (Command.cmdlistLock) {
            if (null != Command.getInstance(mContext).cmdList) {
                int size = Command.getInstance(mContext).cmdList.size();
                LogUtil.d(TAG, "cmdList.size() = " + size);
                if (size > 0) {
                    Command.CommandDataNode cmdDataNode = Command.getInstance(mContext).cmdList
                            .get(cmdseq);
                    if (null == cmdDataNode) {
                        needUseCallback = false;
                    } else {
                        Command.getInstance(mContext).cmdList.remove(cmdseq);

                        uiCallBack = cmdDataNode.getUiCallBack();
                        cmdCode = cmdDataNode.getCommandCode();
                        if (null == uiCallBack) {
                            needUseCallback = false;
                        } else {
                            needUseCallback = true;
                        }
                    }
                }
            }
        }
        if (needUseCallback) {
            // A cancelled command reaches the listener through onError with errorType 1000. That
            // keeps it apart from the box's own status codes and from Command's error types.
            uiCallBack.onError(cmdCode, cmdseq, 1000);
        }
    }

    /**
     * Returns the live list, not a copy. The next listing reply clears it and refills it in place.
     */
    public List<DataBaseInfo> getlistinfo() {
        return mListInfo;
    }

    /**
     * Returns whichever list object the last user-list reply created.
     */
    public List<String> getUserList() {
        return mUserList;
    }

    /**
     * Clears only the four directories. mBackuplistpath and the values that storePaths already
     * wrote to shared preferences are left as they are.
     */
    public void clearBackUpDir() {
        mImagedir = null;
        mAudiodir = null;
        mVideodir = null;
        mFiledir = null;
    }

    public String getImageBackUpDir() {
        return mImagedir;
    }

    public String getAudioBackUpDir() {
        return mAudiodir;
    }

    public String getVideoBackUpDir() {
        return mVideodir;
    }

    public String getFileBackUpDir() {
        return mFiledir;
    }

    public String getBackupListPath() {
        return mBackuplistpath;
    }

    public String getUid() {
        return mUid;
    }

    public String getHardDiskStatus() {
        return mHardDiskStatus;
    }

    /**
     * The context is stored only when the instance is first created. The context passed on any
     * later call is ignored.
     */
    public static synchronized M660XmlParser getInstance(Context context) {
        if (null == mInstance) {
            mContext = context;
            mInstance = new M660XmlParser();
        }

        return mInstance;
    }

    /**
     * A single callback shared by all requests. Every send method registers it again before
     * sending, so replies are always routed back through here.
     */
    public final Command.ReceiveDataCallBack mDataCallBack = new Command.ReceiveDataCallBack() {

        @Override
        public void onSuccessed(byte[] datas) {
            LogUtil.d(TAG, "M660XmlParser.java.......onSuccessed()....enter");

            // Replies shorter than 13 bytes are dropped, and no pending command is completed for
            // them. Such a command stays in Command's list until an error or a cancel removes it.
            if (null == datas || datas.length < 6 + 4 + 1 + 2) {
                LogUtil.d(TAG, "M660XmlParser.java.......onSuccessed()....packet too short");
                return;
            }

            int i = 0;
            int j = 0;

            String datasStr;
            try {
                datasStr = new String(datas, 0, datas.length, "utf-8");
                LogUtil.d(TAG, "datasStr = " + datasStr);
                
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            int cmdSeq = 0;
            int cmdWord = 0;
            int status = 0;
            
            // command sequence: 4 bytes, big-endian, starting at offset 5
            for (i = 5, j = 0; i < 5 + 4; i++, j++) {

                // Masking with 0x0ff stops a negative byte from spreading sign bits. Example:
                // bytes 00 00 01 02 at offsets 5–8 build 0x0102 = 258.
                cmdSeq |= (datas[i] & 0x0ff) << ((3 - j) * 8);
            }

            // command word: 1 byte at offset 9
            for (i = 9, j = 0; i < 9 + 1; i++, j++) {

                // A single byte, used as is with a shift of 0. It selects the reader in the switch
                // below and is also passed to deleteSuccessCommand as the command code.
                cmdWord |= datas[i] << ((0 - j) * 8);
            }

            // status: 2 bytes, big-endian, starting at offset 10
            for (i = 10, j = 0; i < 10 + 2; i++, j++) {

                // Example: bytes 0x00 and 0x64 at offsets 10–11 give 100, one of the success
                // codes.
                status |= (datas[i] & 0x0ff) << ((1 - j) * 8);

            }

            LogUtil.d(TAG, "M660XmlParser.java.......onSuccessed()....cmdSeq = " 
                    + cmdSeq + ", cmdWord = " + cmdWord + ", status = " + status);

            byte[] xmldatas;
            int gap = 6 + 4 + 1 + 2;
            // Example: a 100-byte reply gives xmllength 87. The loop below copies offsets 12
            // through 98, so the final byte, offset 99, is not part of the XML.
            int xmllength = datas.length - gap;

            // the xml payload follows the 12-byte header
            i = 12;

            xmldatas = new byte[xmllength];
            for (j = 0; j < xmllength; j++, i++) {
                xmldatas[j] = datas[i];
            }

            InputStream instream = null;
            // Only the listed command words carry XML that is parsed. Others, such as 3, 5, 20,
            // 21, 25 and 26, fall to default and go straight to completion with their status.
            switch (cmdWord) {
                case 1:
                    instream = new ByteArrayInputStream(xmldatas);
                    readXMLToHarddiskStatus(instream);
                    break;
                case 2:
                    instream = new ByteArrayInputStream(xmldatas);
                    readXMLToUserList(instream, cmdWord);
                    break;

                case 4:
                    instream = new ByteArrayInputStream(xmldatas);
                    readXMLToUid(instream, cmdWord);
                    break;

                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 28:
                case 29:
                    instream = new ByteArrayInputStream(xmldatas);
                    readXMLToDataBaseInfo(instream, cmdWord);
                    break;
                case 17:
                case 18:
                    instream = new ByteArrayInputStream(xmldatas);
                    readXMLToBackUpDirs(instream);
                    break;
                case 27:
                    instream = new ByteArrayInputStream(xmldatas);
                    readXMLToCapabilitySet(instream);
                    break;

                default:
                    break;
            }
            // Runs after parsing, so the listener's onSuccessedSeq or onError is called once the
            // fields for this reply are already filled.
            deleteSuccessCommand(cmdSeq, cmdWord, status);
        }

        @Override
        public void onError(int cmdId, int type) {
            // Here cmdId is the sequence number Command assigned when sending, and type is passed
            // on unchanged as the error type.
            deleteFailCommand(cmdId, type);
        }

    };

    /**
     * Hands all parsing to CapabilitySetInfo. Any exception it throws is only printed, and the
     * stream is closed in every case.
     */
    public void readXMLToCapabilitySet(InputStream inStream) {
        LogUtil.d(TAG, "readXMLToCapabilitySet........................");
        try {
            CapabilitySetInfo.readXMLToCapabilitySet(inStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != inStream) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Reads the reply to command 1. When several harddisk_status tags appear, the last one wins.
     */
    public void readXMLToHarddiskStatus(InputStream inStream) {
        mHardDiskStatus = null;
        // The pull parser walks events until END_DOCUMENT. A malformed document throws, ends the
        // loop early, and leaves whatever was read up to that point.
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        String str = null;

        LogUtil.d(TAG, "readXMLToHarddiskStatus........................");
        try {
            parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Calling nextText moves the parser to the closing tag, so the following
                        // next() continues after this element.
                        if (parser.getName().equalsIgnoreCase(HARDDISK_STATUS)) {
                            str = parser.nextText();
                            mHardDiskStatus = str;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
            // Setting the reference to null after a normal close stops the finally block from
            // closing the stream a second time.
            inStream.close();
            inStream = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != inStream) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the reply to command 4, which magicLogin sends. The cmdWord parameter is not used in
     * the method body.
     */
    public void readXMLToUid(InputStream inStream, int cmdWord) {

        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        String str = null;

        LogUtil.d(TAG, "readXMLToUid........................");
        try {
            parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase(UID)) {
                            str = parser.nextText();
                            mUid = str;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
            inStream.close();
            inStream = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != inStream) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the reply to command 2. Each username tag adds one entry, in document order, and
     * duplicate names are kept.
     */
    public void readXMLToUserList(InputStream inStream, int cmdWord) {

        mUserList.clear();

        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        String str = null;

        LogUtil.d(TAG, "readXMLToUserList........................");
        try {
            parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The START_DOCUMENT event is handled first, so the list cleared above is
                        // replaced by a fresh, empty list before any name is added.
                        mUserList = new ArrayList<String>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase(USERNAME)) {
                            str = parser.nextText();
                            mUserList.add(str);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
            LogUtil.d(TAG, "mUserList.size() = " + mUserList.size());
            inStream.close();
            inStream = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != inStream) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one record per item element for the listing commands. Values are collected into
     * locals as tags arrive. They are not reset between items, so a tag missing from one item
     * keeps the value from the previous item. A parse or number error stops the loop, and the
     * records already added remain in the list.
     */
    public void readXMLToDataBaseInfo(InputStream inStream, int cmdWord) {
        mListInfo.clear();

        String filePath = null;
        String thumbnailPath = null;
        String dateName = null;
        String fileName = null;
        int mediaCount = 0;
        int duration = 0;
        int size = 0;
        String artist = null;
        String album = null;
        int orientation = 0;
        DataBaseInfo curDataBaseInfo = null;

        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

        try {
            parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // curDataBaseInfo is only used to build and add the record on an item end tag, so
                // it is cleared for every event.
                curDataBaseInfo = null;

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        mListInfo.clear();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase(_DATA)) // Name为"_data"
                        {
                            filePath = parser.nextText();

                            // Audio (14) and file (29) listings keep the extension. Example:
                            // /music/a.mp3 becomes a.mp3.
                            if (14 == cmdWord || 29 == cmdWord) {
                                fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                            } else {
                                // Other listings strip the extension. Example: /pics/2013/cat.jpg
                                // becomes cat. A path with no dot gives an end index of -1, which
                                // throws, and that exception ends parsing for the whole reply.
                                fileName = filePath.substring(filePath.lastIndexOf("/") + 1,
                                        filePath.lastIndexOf("."));// 以"."隔开，后面为文件的类型
                            }
                        } else if (tagName.equalsIgnoreCase(THUMBNAIL_PATH)) // Name为"thumb"
                        {
                            thumbnailPath = parser.nextText();

                        } else if (tagName.equalsIgnoreCase(DATE_NAME)) // Name为"date"
                        {
                            // The date, month and year tags all write to the same dateName, so the
                            // last of them inside an item is the one used.
                            dateName = parser.nextText();

                        } else if (tagName.equalsIgnoreCase(DATE_MONTH_NAME)) // Name为"month"
                        {
                            dateName = parser.nextText();

                        } else if (tagName.equalsIgnoreCase(DATE_YEAR_NAME)) // Name为"year"
                        {
                            dateName = parser.nextText();

                        } else if (tagName.equalsIgnoreCase(MEDIA_COUNT)) {
                            // A count text that is not a number throws NumberFormatException. The
                            // outer catch then ends parsing of the rest of the reply.
                            mediaCount = Integer.valueOf(parser.nextText());
                        } else if (tagName.equalsIgnoreCase(_DURATION)) {
                            String tempDurationStr = parser.nextText();
                            // An empty or missing duration leaves the earlier duration in place
                            // instead of failing the parse. The size value below is handled the
                            // same way.
                            if (null != tempDurationStr
                                    && !"".equals(tempDurationStr)) {
                                duration = Integer.valueOf(tempDurationStr);

                            }
                        } else if (tagName.equalsIgnoreCase(_SIZE)) {
                            String tempSizeStr = parser.nextText();

                            if (null != tempSizeStr && !"".equals(tempSizeStr)) {
                                size = Integer.valueOf(tempSizeStr);

                            }

                        } else if (tagName.equalsIgnoreCase(AUDIO_ARTIST)) {
                            artist = parser.nextText();

                        } else if (tagName.equalsIgnoreCase(AUDIO_ALBUM)) {
                            album = parser.nextText();

                        } else if (tagName.equalsIgnoreCase(IMAGE_ORIENTATION)) {
                            String tempOrientationStr = parser.nextText();

                            // Example: a text of 90 gives a rotation of 90, while 45 or an empty
                            // text gives 0.
                            if (null != tempOrientationStr) {
                                if (tempOrientationStr.equalsIgnoreCase("90")
                                        || tempOrientationStr.equalsIgnoreCase("180")
                                        || tempOrientationStr.equalsIgnoreCase("270")) {
                                    orientation = Integer.valueOf(tempOrientationStr);
                                } else {
                                    orientation = 0;
                                }
                            } else {
                                orientation = 0;
                            }
                        } else if (tagName.equalsIgnoreCase(MEDIA_TYPE)) {
                            Integer.valueOf(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The record type follows the command word of the request, not anything
                        // inside the XML. Folder entries carry media type 1 for 10, 2 for 11, 3
                        // for 12 and 4 for 28, which matches the values the DateInfo request
                        // methods send.
                        if (parser.getName().equalsIgnoreCase(NODE_ITEM)) // Name为"item"
                        {
                            if (13 == cmdWord) {
                                curDataBaseInfo = new ImageDataInfo(fileName,
                                        thumbnailPath, filePath, dateName);
                                curDataBaseInfo.setOrientation(orientation);
                            } else if (14 == cmdWord) {
                                curDataBaseInfo = new AudioDataInfo(fileName,
                                        thumbnailPath, filePath, artist, album, duration, dateName);
                            } else if (15 == cmdWord) {
                                curDataBaseInfo = new VideoDataInfo(fileName,
                                        thumbnailPath, filePath, duration, dateName);
                            } else if (29 == cmdWord) {
                                curDataBaseInfo = new FileDataInfo(fileName,
                                        filePath, size, dateName);
                            } else if (10 == cmdWord) {
                                curDataBaseInfo = new FloderDataInfo(dateName,
                                        thumbnailPath, mediaCount, 1);
                            } else if (12 == cmdWord) {
                                curDataBaseInfo = new FloderDataInfo(dateName,
                                        thumbnailPath, mediaCount, 3);
                            } else if (11 == cmdWord) {
                                curDataBaseInfo = new FloderDataInfo(dateName,
                                        thumbnailPath, mediaCount, 2);
                            } else if (28 == cmdWord) {
                                curDataBaseInfo = new FloderDataInfo(dateName,
                                        thumbnailPath, mediaCount, 4);
                            }

                            // The record is added as soon as the item closes, so list order
                            // follows document order.
                            mListInfo.add(curDataBaseInfo);
                        }
                        break;

                    case XmlPullParser.TEXT:

                        break;
                    default:
                        break;
                }

                eventType = parser.next();

            }
            inStream.close();
            inStream = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != inStream) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the reply to a backup (17) or upload (18) request. All five values are reset first, so
     * any tag missing from this reply leaves its field null.
     */
    public void readXMLToBackUpDirs(InputStream inStream) {
        mImagedir = null;
        mAudiodir = null;
        mVideodir = null;
        mFiledir = null;
        mBackuplistpath = null;

        LogUtil.d(TAG, "readXMLToBackUpDirs....................................");
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        String str = null;
        try {

            parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                LogUtil.d(TAG, "readXMLToBackUpDirs....................................");

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        LogUtil.d(TAG, "readXMLToBackUpDirs..................START_DOCUMENT..................");
                        break;
                    case XmlPullParser.START_TAG:
                        LogUtil.d(TAG, "readXMLToBackUpDirs..................START_TAG..................");
                        String name = parser.getName();
                        if (name.equalsIgnoreCase(IMAGE_DIR)) {
                            str = parser.nextText();
                            mImagedir = str;
                            LogUtil.d(TAG, "......mImagedir = " + mImagedir);
                        } else if (name.equalsIgnoreCase(AUDIO_DIR)) {
                            str = parser.nextText();
                            mAudiodir = str;
                            LogUtil.d(TAG, "......mAudiodir = " + mAudiodir);
                        } else if (name.equalsIgnoreCase(VIDEO_DIR)) {
                            str = parser.nextText();
                            mVideodir = str;
                            LogUtil.d(TAG, "......mVideodir = " + mVideodir);
                        } else if (name.equalsIgnoreCase(FILE_DIR)) {
                            str = parser.nextText();
                            mFiledir = str;
                            LogUtil.d(TAG, "......mFiledir = " + mFiledir);
                        } else if (name.equalsIgnoreCase(BACKUPHISTORY)) {
                            str = parser.nextText();
                            mBackuplistpath = str;
                            LogUtil.d(TAG, "......mBackuplistpath = " + mBackuplistpath);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase(NODE_ITEM)) {
                            LogUtil.d(TAG, "readXMLToBackUpDirs..........................end..........");
                        }
                        break;

                    default:
                        break;
                }

                eventType = parser.next();
            }
            inStream.close();
            inStream = null;
        } catch (Exception e) {
            mImagedir = null;
            mAudiodir = null;
            mVideodir = null;
            mFiledir = null;
            mBackuplistpath = null;
            LogUtil.d(TAG, "......readtobackuperror................");
            e.printStackTrace();
        } finally {
            if (null != inStream) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // Runs after parsing whether it succeeded or not. Only non-empty directories are
        // persisted, and mBackuplistpath is never stored.
        storePaths(mImagedir, mAudiodir, mVideodir, mFiledir);
    }

    /**
     * Writes each directory to shared preferences under its own fixed key. A null or empty value
     * leaves whatever was stored under that key earlier.
     */
    private void storePaths(String imagedir, String audiodir, String videodir, String filedir) {
        if (null != imagedir && !"".equalsIgnoreCase(imagedir)) {
            SharedPreferenceManager.getInstance().putString("backup_image_dir", imagedir);
        }
        
        if (null != audiodir && !"".equalsIgnoreCase(audiodir)) {
            SharedPreferenceManager.getInstance().putString("backup_audio_dir", audiodir);
        }
        
        if (null != videodir && !"".equalsIgnoreCase(videodir)) {
            SharedPreferenceManager.getInstance().putString("backup_video_dir", videodir);
        }
        
        if (null != filedir && !"".equalsIgnoreCase(filedir)) {
            SharedPreferenceManager.getInstance().putString("backup_file_dir", filedir);
        }
    }

    /**
     * The DateInfo requests send their listing command along with a media type value: photos use
     * 10/1, videos 12/3, audios 11/2 and files 28/4. The reply is read into mListInfo as folder
     * records.
     */
    public void getPhotosDateInfo(int commandId, String uid, String username, String type,
            UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId, 10,
                uid, username, null, 1,
                type, mUiCallback);
    }

    public void getVideosDateInfo(int commandId, String uid, String username, String type,
            UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId, 12,
                uid, username, null, 3,
                type, mUiCallback);
    }

    public void getAudiosDateInfo(int commandId, String uid, String username, String type,
            UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId, 11,
                uid, username, null, 2,
                type, mUiCallback);
    }

    public void getFilesDateInfo(int commandId, String uid, String username, String type,
            UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId, 28,
                uid, username, null, 4,
                type, mUiCallback);
    }

    /**
     * The photo listing sends its type joined to the user name as username#type in the username
     * slot. For example, alice and 2013 become alice#2013.
     */
    public void getPhotosInfo(int commandId, String uid, String username, String type,
            String param, UICallBackListener mUiCallback) {
        StringBuffer strb = new StringBuffer(username);
        strb.append("#" + type);
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId,
                13,
                uid, strb.toString(), param, -1, mUiCallback);
    }

    /**
     * Command 14, media type 2. The reply fills mListInfo with audio records whose file names keep
     * their extension.
     */
    public void getAudiosInfo(int commandId, String uid, String username, String param,
            UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId,
                14,
                uid, username, param, 2, mUiCallback);
    }

    /**
     * Command 15, media type 3. The reply fills mListInfo with video records that include a
     * duration.
     */
    public void getVideosInfo(int commandId, String uid, String username, String param,
            UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId,
                15,
                uid, username, param, 3, mUiCallback);
    }

    /**
     * Command 29, media type 4. The reply fills mListInfo with file records that include a size
     * and the full file name.
     */
    public void getFilesInfo(int commandId, String uid, String username, String param,
            UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId, 29,
                uid, username, param, 4, mUiCallback);
    }

    /**
     * Command 21 has no reader in the switch, so the reply only passes its status to the listener.
     */
    public void deleteItem(int commandId, String uid, String username, String param,
            UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId, 21,
                uid, username, param, -1, mUiCallback);
    }

    /**
     * Commands 17 and 18 share one reader, so both refresh the backup directories and the stored
     * preference values.
     */
    public void backupFiles(int commandId, String uid, String param,
            UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId,
                17,
                uid, null, param, -1, mUiCallback);
    }

    public void upLoadItem(int commandId, String uid, String param,
            UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId,
                18,
                uid, null, param, -1, mUiCallback);
    }

    public void downLoadItem(int commandId, String uid, String username, String param,
            UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId,
                20,
                uid, username, param, -1, mUiCallback);
    }

    /**
     * Command 27. A success fills CapabilitySetInfo, and any non-success status clears it.
     */
    public void checkCapabilitySet(int commandId, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId,
                27,
                null, null, null, -1, mUiCallback);
    }

    /**
     * Command 1. The reply sets mHardDiskStatus before the listener is called.
     */
    public void checkDiskExist(int commandId, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId, 1,
                null, null, null, -1, mUiCallback);
    }

    /**
     * Command 2. The reply rebuilds mUserList before the listener is called.
     */
    public void getAllUserName(int commandId, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId,
                2,
                null, null, null, -1, mUiCallback);
    }

    /**
     * Command 3 is sent with only the param value. The reply carries no payload that is parsed
     * here.
     */
    public void newUserRegister(int commandId, String username, String param,
            UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId,
                3,
                null, null, param, -1, mUiCallback);
    }

    /**
     * Command 4 sends the user name and param. A uid in the reply is stored in mUid.
     */
    public void magicLogin(int commandId, String username, String param,
            UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId, 4,
                null, username, param, -1, mUiCallback);
    }

    /**
     * Command 5 sends the uid and param. Only the status is reported back.
     */
    public void magicLogout(int commandId, String uid, String param,
            UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId, 5,
                uid, null, param, -1, mUiCallback);
    }

    /**
     * Command 25. Only the status is reported back to the listener.
     */
    public void magicDeleteUser(int commandId, String uid, String userName, String param,
            UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId, 25,
                uid, userName, param, -1, mUiCallback);
    }

    /**
     * Command 26 carries no arguments. Only the status is reported back.
     */
    public void hardDiskFormat(int commandId, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId,
                26,
                null, null, null, -1, mUiCallback);
    }

    /**
     * onSuccessedSeq receives one of the success statuses 100, 109, 110 or 112. onError receives
     * any other reply status, an error type from Command, or 1000 for a cancel.
     */
    public interface UICallBackListener {
        public void onSuccessedSeq(int cmdCode, int cmdId, int status);

        public void onError(int cmdCode, int cmdId, int errorType);
    }

}
