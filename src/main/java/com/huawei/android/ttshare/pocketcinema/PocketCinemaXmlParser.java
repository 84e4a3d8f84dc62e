/*
 * Sends pocket cinema requests through the shared Command object and turns their replies into
 * results for the UI. Each request method first installs mDataCallBack as Command's receive
 * callback and then sends. When a frame arrives, mDataCallBack reads the sequence number, command
 * byte and status from its header. For command bytes 1 and 2 it also parses an XML payload into
 * mListInfo, and then it settles the pending command in Command.cmdList. Settling removes the
 * entry and reports a success or an error to the UICallBackListener stored with it; failures
 * reported by Command reach the same entry through deleteFailCommand.
 */
package com.huawei.android.ttshare.pocketcinema;

import android.content.Context;
import android.util.Xml;

import com.huawei.android.ttshare.pocketcinema.info.DataBaseInfo;
import com.huawei.android.ttshare.pocketcinema.info.PocketDownloadableInfo;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * PocketCinema XML parser. Used in pocket cinema module.
 * 
 */
public class PocketCinemaXmlParser {

    private static final String TAG = "PocketCinemaXmlParser";
    private static PocketCinemaXmlParser mInstance;
    private static String NODE_ITEM = "item";
    /**
     * Static and set only by the call that creates the instance; contexts passed in later calls
     * are ignored.
     */
    private static Context mContext = null;
    /**
     * Replaced, not appended to, by each XML reply; getlistinfo hands out this same list object.
     */
    public List<DataBaseInfo> mListInfo = new ArrayList<DataBaseInfo>();
    public List<String> mUserList = new ArrayList<String>();
    public String mUid = null;
    public static final String uploadPath = null;

    /**
     * Settles the pending command for cmdseq after a reply. The node is looked up with
     * cmdList.get(cmdseq) and removed with the boxed sequence under Command.cmdlistLock, and the
     * UI callback is called only after the lock is released. Nothing is reported when cmdList is
     * null or empty, when no node matches, or when the node has no callback.
     */
    private void deleteSuccessCommand(int cmdseq, int cmdCode, int status) {
        LogUtil.d(TAG, "cd deleteSuccessCommand, cmdId = " + cmdseq + " , cmdCode = " + cmdCode
                + " , status = " + status);
        boolean needUseCallback = false;
        UICallBackListener uiCallBack = null;
        if (null != Command.getInstance(mContext).cmdList) {

            int size = Command.getInstance(mContext).cmdList.size();
            LogUtil.d(TAG, "cmdList.size() = " + size);
            synchronized (Command.cmdlistLock) {
                if (size > 0) {
                    Command.CommandDataNode cmdDataNode = Command.getInstance(mContext).cmdList.get(cmdseq);
                    if (null == cmdDataNode) {
                        LogUtil.d(TAG, "can not find this cmd from cmdlist............");
                        needUseCallback = false;
                    } else {
                        Command.getInstance(mContext).cmdList.remove(Integer.valueOf(cmdseq));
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

        if (needUseCallback) {
            // Statuses 200, 401, 402 and 403 all go to onSuccessedSeq, with the command byte from
            // the reply. Example: status 403 arrives as a success with ret 403, while 500 goes to
            // onError, so the listener must look at ret itself.
            if (200 == status || 403 == status
                    || 402 == status
                    || 401 == status) {
                LogUtil.d(TAG, "uiCallBack.onSuccessedSeq cmdseq:" + cmdseq);
                uiCallBack.onSuccessedSeq(cmdCode, cmdseq, status);
            } else {
                uiCallBack.onError(cmdCode, cmdseq, status);
            }
        }

    }

    /**
     * Settles the pending command for cmdseq when Command reports a failure through
     * mDataCallBack.onError. No reply header exists here, so the command code comes from the
     * stored node, and errorType is passed to onError unchanged. The same cases as in
     * deleteSuccessCommand suppress the callback.
     */
    private void deleteFailCommand(int cmdseq, int errorType) {
        LogUtil.d(TAG, "cd deleteFailCommand, cmdId = " + cmdseq + " , errorType = " + errorType);
        UICallBackListener uiCallBack = null;
        int cmdCode = 0;
        Command.CommandDataNode cmdDataNode;
        boolean needUseCallback = false;
        synchronized (Command.cmdlistLock) {
            if (null != Command.getInstance(mContext).cmdList) {
                int size = Command.getInstance(mContext).cmdList.size();
                LogUtil.d(TAG, "cmdList.size() = " + size);
                if (size > 0) {

                    cmdDataNode = Command.getInstance(mContext).cmdList.get(cmdseq);
                    if (null == cmdDataNode) {
                        needUseCallback = false;
                    } else {
                        Command.getInstance(mContext).cmdList.remove(Integer.valueOf(cmdseq));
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

        // Called after leaving the lock, as on the success path.
        if (needUseCallback) {
            uiCallBack.onError(cmdCode, cmdseq, errorType);
        }
    }

    /**
     * UI call back listener.
     * 
     */
    public interface UICallBackListener {

        /**
         * Gets the command byte, the sequence number and the reply status; it is reached only for
         * statuses 200, 401, 402 and 403.
         */
        public void onSuccessedSeq(int cmdId, int cmdSeq, int ret);

        /**
         * errorType is either a reply status from deleteSuccessCommand or the type Command passed
         * to mDataCallBack.onError.
         */
        public void onError(int cmdId, int cmdSeq, int errorType);
    }

    /**
     * Installed as Command's receive callback by every request method. Frame layout read here:
     * byte 0 is the start, bytes 1..4 the length, 5..8 the big-endian sequence number, byte 9 the
     * command, 10..11 the big-endian status, and the payload runs from byte 12 up to, but not
     * including, the last byte.
     */
    public final Command.ReceiveDataCallBack mDataCallBack = new Command.ReceiveDataCallBack() {

        @Override
        public void onSuccessed(byte[] datas) {
            LogUtil.d(TAG, "PocketCinemaXmlParser.java.......onSuccessed()....enter");

            // 13 bytes is the header plus the end byte with an empty payload; a shorter frame
            // would make the copies below read past the array.
            if (datas == null || datas.length < 6 + 4 + 1 + 2) {
                LogUtil.d(TAG, "PocketCinemaXmlParser.java.......onSuccessed()....frame too short");
                return;
            }

            int cmdWord = 0;
            int cmdSeq = 0;
            int status = 0;
            int i, j, len;

            // Decoded only for the log line.
            String datasStr = null;
            try {
                datasStr = new String(datas, 0, datas.length, "utf-8");
                LogUtil.d(TAG, "datasStr = " + datasStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            i = 5;
            len = i + 4;
            j = 0;
            while (i < len) {
                cmdSeq = cmdSeq | ((datas[i] & 0xFF) << ((3 - j) * 8));
                i++;
                j++;
            }

            i = 9;
            len = i + 1;
            j = 0;
            while (i < len) {
                // The byte is not masked with 0xFF, so it is sign-extended: values of 0x80 and up
                // give a negative cmdWord and fall to the default case below.
                cmdWord = cmdWord | ((datas[i]) << ((0 - j) * 8));
                i++;
                j++;
            }

            i = 10;
            len = i + 2;
            j = 0;
            while (i < len) {
                // Example: bytes 0x00 0xC8 give status 200.
                status = status | ((datas[i] & 0xFF) << ((1 - j) * 8));
                i++;
                j++;
            }

            LogUtil.d(TAG, "PocketCinemaXmlParser.java.......onSuccessed()....cmdSeq = " + cmdSeq
                    + ", cmdWord = " + cmdWord + ", status = " + status);
            byte[] xmldatas;
            InputStream instream;
            i = 12;
            // The payload length leaves out all 13 header and end bytes. Example: a 20-byte frame
            // gives a 7-byte payload copied from indexes 12..18, and byte 19, the end byte, is
            // left out.
            len = datas.length - 6 - 4 - 1 - 2;

            xmldatas = new byte[len];

            for (j = 0; j < len; j++) {
                xmldatas[j] = datas[i];
                i++;
            }

            // Only command bytes 1 and 2, the values sent by getNewDownloadableDateInfo and
            // getDownloadedDateInfo, are read as an XML list; other replies only settle their
            // command.
            switch (cmdWord) {
                // get downloadable
                case 1:
                    // get downloaded
                case 2:
                    instream = new ByteArrayInputStream(xmldatas);
                    readXMLToDataBaseInfo(instream, cmdWord);
                    break;

                default:
                    break;
            }

            // Runs for every frame long enough to pass the check above, and after the XML parse,
            // so the UI callback sees mListInfo already refilled.
            deleteSuccessCommand(cmdSeq, cmdWord, status);

        }

        @Override
        public void onError(int cmdId, int type) {
            deleteFailCommand(cmdId, type);
        }
    };

    /**
     * Returns the live list, which the next XML reply clears and refills.
     */
    public List<DataBaseInfo> getlistinfo() {
        return mListInfo;
    }

    /**
     * get the instance of PocketCinemaXmlParser.
     * 
     * @param context
     *            context
     * @return PocketCinemaXmlParser object
     */
    public static synchronized PocketCinemaXmlParser getInstance(Context context) {
        // The method is synchronized, so concurrent first calls still create a single instance.
        if (mInstance == null) {
            mContext = context;
            mInstance = new PocketCinemaXmlParser();
        }
        return mInstance;
    }

    /**
     * Read XML to data base information.
     * 
     * @param inStream
     *            inStream
     */
    public void readXMLToDataBaseInfo(InputStream inStream, int cmdWord) {
        // Rebuilds mListInfo from XML item elements that have path, date and size children, and
        // always closes the stream. Tags are matched ignoring case. Any parse error, including a
        // size that is not a number, ends the loop and keeps the items added so far.
        mListInfo.clear();
        DataBaseInfo curDataBaseInfo = null;
        String filePath = null;
        String fileName = null;
        String dateName = null;
        long filesize = 0;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inStream, "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        mListInfo.clear();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Each item starts without the previous item's fields.
                        if (name.equalsIgnoreCase(NODE_ITEM)) {
                            filePath = null;
                            fileName = null;
                            dateName = null;
                            filesize = 0;
                        } else if (name.equalsIgnoreCase("path")) {
                            filePath = parser.nextText();
                            // lastIndexOf returns -1 when there is no '/', so the whole path
                            // becomes the name. Example: /sdcard/movies/a.mp4 gives a.mp4.
                            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                        } else if (name.equalsIgnoreCase("date")) {
                            dateName = parser.nextText();
                        } else if (name.equalsIgnoreCase("size")) {
                            filesize = new Long(parser.nextText()).longValue();
                        }

                        break;
                    case XmlPullParser.END_TAG:

                        if (parser.getName().equalsIgnoreCase(NODE_ITEM)) {

                            if (cmdWord == 1
                                    || cmdWord == 2) {
                                LogUtil.d(TAG, "new dataInfo fileName:" + fileName);
                                // Built from the fields gathered since the item's start tag; a
                                // child missing from the item stays null or 0.
                                curDataBaseInfo = new PocketDownloadableInfo(fileName, null, filePath, 0, dateName,
                                        filesize);
                            }

                            mListInfo.add(curDataBaseInfo);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Get new downloadable data information.
     * 
     * @param commandId
     *            commandId
     * @param deviceid
     *            deviceid
     * @param mUiCallback
     *            mUiCallback
     */
    public void getNewDownloadableDateInfo(int commandId, String deviceid, UICallBackListener mUiCallback) {
        // Every request method installs the callback before sending. The value 1 here matches case
        // 1 in mDataCallBack, so the reply is parsed into mListInfo.
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId, 1, deviceid, null, -1,
                mUiCallback);
    }

    /**
     * Get test only.
     * 
     * @param commandId
     *            commandId
     * @param deviceid
     *            deviceid
     * @param mUiCallback
     *            mUiCallback
     */
    public void getTestOnly(int commandId, String deviceid, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        // Uses 0, which mDataCallBack does not parse as XML, so only the status reaches the
        // listener.
        Command.getInstance(mContext).sendCommand(commandId, 0, deviceid, null, -1, mUiCallback);
    }

    /**
     * Get downloaded date.
     * 
     * @param commandId
     *            commandId
     * @param deviceid
     *            deviceid
     * @param mUiCallback
     *            mUiCallback
     */

    public void getDownloadedDateInfo(int commandId, String deviceid, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        // Uses 2, the other value whose reply is read into mListInfo.
        Command.getInstance(mContext).sendCommand(commandId, 2, deviceid, null, -1, mUiCallback);
    }

    /**
     * Delete item.
     * 
     * @param commandId
     *            commandId
     * @param deviceid
     *            deviceid
     * @param param
     *            param
     * @param mUiCallback
     *            mUiCallback
     */

    public void deleteItem(int commandId, String deviceid, String param, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        // Passes param and a fifth argument of 3; reportDownloadFinish sends the same value 3 with
        // param and 1, so the two requests differ only in that last number.
        Command.getInstance(mContext).sendCommand(commandId, 3, deviceid, param,
                3, mUiCallback);

    }

    /**
     * Report download finish.
     * 
     * @param commandId
     *            commandId
     * @param deviceid
     *            deviceid
     * @param param
     *            param
     * @param mUiCallback
     *            mUiCallback
     */
    public void reportDownloadFinish(int commandId, String deviceid, String param, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(commandId, 3, deviceid, param,
                1, mUiCallback);
    }

}
