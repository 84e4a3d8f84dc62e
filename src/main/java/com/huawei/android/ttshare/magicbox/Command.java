/*
 * Keeps one TCP connection to a device on port 9001 and sends numbered command requests over it.
 * getInstance builds the single instance, which finds the device IP, connects, and starts four
 * workers on the socket streams: a send handler thread, a data-parse thread, a receive thread and
 * a timeout-check thread. sendCommand records each request in cmdList under its sequence number,
 * checks the network and the socket, restarts any missing worker, and posts the request as a
 * Message to the send handler. Failures before sending go to mReceiveDataCallBack.onError.
 * onDestroy stops the workers, empties cmdList and drops the singleton.
 */
package com.huawei.android.ttshare.magicbox;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Command {
    private static final String TAG = "network";

    /**
     * Static and replaced on every getInstance call, so workers created later get the most recent
     * context.
     */
    private static Context mContext = null;

    private static Command mInstance = null;

    /**
     * Empty arrays used only as monitors; in this class only cmdlistLock is taken, guarding every
     * change to cmdList.
     */
    public static final byte[] cmdlistLock = new byte[0];

    public static final byte[] cmdTimeoutLock= new byte[0];

    public static final byte[] receiveDataLock = new byte[0];

    /**
     * Owns the Looper that mSendHandler runs on; quitting that looper in onDestroy ends the
     * thread.
     */
    public HandlerThread mSendHandlerThread = null;

    public SendHandlerThread mSendHandler = null;

    public ReceiveThread mReceiveThread = null;

    public DataParseThread mDataParseThread = null;

    public TimeoutCheckThread mTimeoutCheckThread = null;

    private String mServerIp = null;

    /**
     * Null while disconnected; closeSocket and a failed connect reset it, and checkSocketConnected
     * treats null as a reason to reconnect.
     */
    public Socket mSocket = null;

    private InetSocketAddress mAsIPAndPort;

    private OutputStream mOutputStream = null;

    private InputStream mInputStream = null;

    /**
     * Connect timeout in milliseconds for each attempt in createSocketAndConnectServer.
     */
    private int timeout = 30000;

    /**
     * Pending requests keyed by command sequence number; a repeated sequence number replaces the
     * earlier node.
     */
    public Map<Integer, CommandDataNode> cmdList = null;

    public List<byte[]> mDataReceiveList = null;

    public ReceiveDataCallBack mReceiveDataCallBack;

    public int command;

    public void setmReceiveDataCallBack(final ReceiveDataCallBack mReceiveDataCallBack) {
        this.mReceiveDataCallBack = mReceiveDataCallBack;
    }

    public ReceiveDataCallBack getmReceiveDataCallBack() {
        return mReceiveDataCallBack;
    }

    /**
     * Sink for request-level results; this class reports error code 1 when the network check fails
     * and 2 when the socket cannot be confirmed or rebuilt.
     */
    public interface ReceiveDataCallBack {
        void onSuccessed(byte[] data);

        void onError(int commandSEQ, int errorCode);
    }

    /**
     * One pending request: its sequence number, command code, the UI listener to notify and its
     * creation time in wall-clock milliseconds.
     */
    class CommandDataNode {
        private int commandseq;

        private int commandcode;

        private M660XmlParser.UICallBackListener uiCallBack;

        private long createTime;

        public void setCommandSeq(final int commandseq) {
            this.commandseq = commandseq;
        }

        public int getCommandSeq() {
            return commandseq;
        }

        public void setCommandCode(final int commandcode) {
            this.commandcode = commandcode;

        }

        public int getCommandCode() {
            return commandcode;
        }

        public void setUiCallBack(final M660XmlParser.UICallBackListener uiCallBack) {
            this.uiCallBack = uiCallBack;
        }

        public M660XmlParser.UICallBackListener getUiCallBack() {
            return uiCallBack;
        }

        public void setCreateTime(final long createTime) {
            this.createTime = createTime;
        }

        public long getCreateTime() {
            return createTime;
        }

    }

    /**
     * Private so that only getInstance creates it. Workers start only when the connect succeeds,
     * in the order send, parse, receive, timeout-check. The receive and send workers capture the
     * streams opened by the connect, so the connect must come first.
     */
    private Command() {
        LogUtil.d(TAG, "Command.java........Command()....enter");
        boolean socketIsConnected = createSocketAndConnectServer();
        if (!socketIsConnected) {
            LogUtil.d(TAG, "Command.java........Command()....create socket or connect to WS860S failed");
        } else {
            if (mSocket.isConnected()) {
                LogUtil.d(TAG, "Command.java........Command()....socket connect");

                if (mSendHandlerThread == null) {
                    LogUtil.d(TAG, "Command.java........Command()....socket connect , mSendHandlerThread == null");
                    initSendThread();
                } else {
                    // On an existing send thread, points it at the output stream of the newly
                    // opened socket.
                    mSendHandler.setSendThreadOutputStream(mOutputStream);
                }

                initDataParseThread();

                if (mReceiveThread == null) {
                    LogUtil.d(TAG, "Command.java........Command()....socket connect , mReceiveThread == null");
                    initReceiveThread();
                } else if (!mReceiveThread.isAlive()) {
                    mReceiveThread = null;
                    initReceiveThread();
                }

                initTimeOutCheckThread();
            }

            // Set only after a successful connect; sendCommand creates the map itself if it is
            // still null.
            cmdList = new HashMap<Integer, CommandDataNode>();
        }
    }

    private void initDataParseThread() {
        LogUtil.d(TAG, "Command.java........initDataParseThread()....enter");
        if (mDataParseThread == null) {
            mDataParseThread = new DataParseThread(mContext);
            mDataParseThread.start();
        }
    }

    private void initTimeOutCheckThread() {
        LogUtil.d(TAG, "Command.java........initDataParseThread()....enter");

        if (mTimeoutCheckThread == null) {
            mTimeoutCheckThread = new TimeoutCheckThread(mContext);
            mTimeoutCheckThread.start();
        }
    }

    /**
     * Synchronized so that concurrent first callers build only one instance. A failed connect
     * still yields and caches an instance, and later sendCommand calls retry the connection.
     */
    public static synchronized Command getInstance(Context context) {
        mContext = context;
        if (mInstance == null) {
            mInstance = new Command();
        }
        return mInstance;
    }

    /**
     * Returns null until getInstance has run, and again after onDestroy.
     */
    public static Command getInstanceForNetwork() {
        return mInstance;
    }

    public boolean checkNetworkStatus() {
        return NetworkIpUtil.checkNetworkStatus(mContext);
    }

    /**
     * Finds the IP first from DeviceFinderByATP, then from the saved "ipaddress" preference, and
     * writes a saved value back to the finder. With both empty it returns false without creating a
     * socket. Any exception from connect ends the attempt and closes the socket, which also stops
     * the receive thread.
     */
    public boolean createSocketAndConnectServer() {
        LogUtil.d(TAG, "Command.java........createSocketAndConnectServer()....enter");
        boolean socketIsConnected = false;
        int num = 0;
        boolean result = true;

        mServerIp = null;
        mAsIPAndPort = null;

        mServerIp = DeviceFinderByATP.getInstance().getDeviceIp();
        LogUtil.d(TAG, "DeviceFinderByATP.getInstance().getDeviceIp() = " + DeviceFinderByATP.getInstance().getDeviceIp());

        LogUtil.d(TAG, "mServerIp = " + mServerIp);
        if (TextUtils.isEmpty(mServerIp)) {
            mServerIp = SharedPreferenceManager.getInstance().getString("ipaddress", "");
            if (TextUtils.isEmpty(mServerIp)) {
                LogUtil.d(TAG, "Command.java.............createSocketAndConnectServer()........AS IP is null, not find WS860S");
                return false;
            } else {
                DeviceFinderByATP.getInstance().setDeviceIp(mServerIp);
            }
        }

        LogUtil.d(TAG, "Command.java.............createSocketAndConnectServer()........WS860S IP is: " + mServerIp);
        mAsIPAndPort = new InetSocketAddress(mServerIp, 9001);

        mSocket = new Socket();
        // Allows at most three passes: num counts 0, 1 and 2 through failed passes and the loop
        // breaks at 3.
        while (!socketIsConnected) {
            if (num >= 3) {
                break;
            }
            try {
                mSocket.connect(mAsIPAndPort, timeout);
                LogUtil.d(TAG, "Command.java........createSocketAndConnectServer()........the socket status:"
                        + mSocket.isConnected());
            } catch (IllegalArgumentException e) {
                LogUtil.d(TAG, "Command.java........createSocketAndConnectServer()........IllegalArgumentException "
                        + e.toString());
                result = false;
                e.printStackTrace();
                closeSocket();
                break;
            } catch (IOException e) {
                LogUtil.d(TAG, "Command.java........createSocketAndConnectServer()........IOException " + e.toString());
                e.printStackTrace();
                result = false;
                closeSocket();
                mSocket = null;
                break;
            } catch(Exception es) {
                LogUtil.d(TAG, "Command.java........createSocketAndConnectServer()........IOException " + es.toString());
                es.printStackTrace();
                result = false;
                closeSocket();
                break;
            }

            // Both streams are taken only once connected; if either fails, the socket is closed
            // and the method returns false.
            if (mSocket.isConnected()) {
                socketIsConnected = true;
                try {
                    mInputStream = mSocket.getInputStream();
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                    closeSocket();
                    break;
                }

                try {
                    mOutputStream = mSocket.getOutputStream();
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                    closeSocket();
                    break;
                }
            } else {
                LogUtil.d(TAG, "Command.java........createSocketAndConnectServer().....connect WS860S failed, num = "
                        + num);
                num++;
            }
        }
        return result;
    }

    /**
     * Returns true when the socket answers a probe or a fresh connect succeeds. With no socket it
     * connects directly. If the probe throws, it closes everything and tries one reconnect.
     */
    public boolean checkSocketConnected() {
        LogUtil.d(TAG, "Command.java.............checkSocketConnected()........enter");
        boolean result = false;
        if (mSocket == null) {
            boolean socketIsConnected = createSocketAndConnectServer();
            if (!socketIsConnected) {
                LogUtil.d(TAG, "Command.java.............checkSocketConnected()........create socket or connect to server failed");
            } else {
                result = true;
            }
        } else {
            try {
                LogUtil.d(TAG, "Command.java.............checkSocketConnected()........send beat packages to server");
                // 发送心跳包
                mSocket.sendUrgentData(0xFD);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.d(TAG, "Command.java.............checkSocketConnected()........send beat packages to server failed");
                // Clears the receive thread and the streams so that sendCommand will restart the
                // receive thread on the new streams.
                closeSocket();
                boolean socketIsConnected = createSocketAndConnectServer();
                if (!socketIsConnected) {
                    LogUtil.d(TAG, "Command.java.............checkSocketConnected()........create socket or connect to server failed");
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Leaves mSendHandler null if start throws or getLooper returns null. Android's getLooper
     * returns null once the thread is no longer alive, and otherwise blocks until the looper is
     * ready.
     */
    private void initSendThread() {
        LogUtil.d(TAG, "Command.java........initSendThread()....enter");
        mSendHandlerThread = new HandlerThread("SendHandlerThread");
        try {
            mSendHandlerThread.start();
        } catch (Exception e1) {
            LogUtil.d(TAG, "Command.java........initSendThread()....send thread run exception");
            return;
        }
        Looper looper = mSendHandlerThread.getLooper();
        if (looper != null) {
            mSendHandler = new SendHandlerThread(looper, mContext, mOutputStream);
        }
    }

    /**
     * Reads from whatever mInputStream holds at this moment, so it must run after a successful
     * connect.
     */
    private void initReceiveThread() {
        LogUtil.d(TAG, "Command.java........initReceiveThread()....enter");
        if (mReceiveThread == null) {
            LogUtil.d(TAG, "Command.java........initReceiveThread()....mReceiveThread == null, new");
            mReceiveThread = new ReceiveThread(mContext, mInputStream);
            mReceiveThread.start();
        }
    }

    /**
     * Same as the full overload with an empty browserType.
     */
    public void sendCommand(final int commandseq, final int commandcode, final String rootPath, final String browserKey,
            final String mediaString, final int mediatype, M660XmlParser.UICallBackListener callBack) {
        sendCommand(commandseq, commandcode, rootPath, browserKey, mediaString, mediatype, "", callBack);
    }

    /**
     * The node is stored before any check, so failed requests also stay in cmdList.
     * mReceiveDataCallBack must be set beforehand, because both error paths call it directly.
     */
    public void sendCommand(final int commandseq, final int commandcode, final String rootPath, final String browserKey,
            final String mediaString, final int mediatype, String browserType, M660XmlParser.UICallBackListener callBack) {
        LogUtil.d(TAG, "Command.java........sendCommand()....enter, commandseq = " + commandseq);

        synchronized (cmdlistLock) {
            if (cmdList == null) {
                cmdList = new HashMap<Integer, CommandDataNode>();
            }
            CommandDataNode newCmdNode = new CommandDataNode();
            newCmdNode.setCommandCode(commandcode);
            newCmdNode.setCommandSeq(commandseq);
            newCmdNode.setCreateTime(System.currentTimeMillis());
            newCmdNode.setUiCallBack(callBack);
            cmdList.put(commandseq, newCmdNode);
        }

        if (!checkNetworkStatus()) {
            LogUtil.d(TAG, "Command.java........sendCommand()....the network is not connect");
            mReceiveDataCallBack.onError(commandseq, 1);
        } else {
            boolean socketIsOK = checkSocketConnected();
            if (socketIsOK) {
                // After checkSocketConnected may have reconnected, this brings back any stopped
                // worker and points the send thread at the current output stream before posting.
                if (mSendHandlerThread == null) {
                    initSendThread();
                } else {
                    mSendHandler.setSendThreadOutputStream(mOutputStream);
                }

                initDataParseThread();

                if (mReceiveThread == null) {
                    initReceiveThread();
                } else if (!mReceiveThread.isAlive()) {
                    mReceiveThread = null;
                    initReceiveThread();
                }

                initTimeOutCheckThread();

                sendCmdMsgToSendThread(commandseq, commandcode, rootPath, browserKey, mediaString, mediatype, browserType);

            } else {
                LogUtil.d(TAG, "the network is error");
                mReceiveDataCallBack.onError(commandseq, 2);
            }
        }
    }

    /**
     * Command code becomes msg.what. The bundle maps the sequence number to "commandId", rootPath
     * to "uid", browserKey to "username", mediaString to "inData", mediatype to "mimeType", and
     * also carries "browserType". Delivery happens later on the send thread.
     */
    private void sendCmdMsgToSendThread(final int commandseq, final int commandcode, final String rootPath,
            final String browserKey, final String mediaString, final int mediatype,String browserType) {
        Message msg = Message.obtain(mSendHandler);
        msg.what = commandcode;
        Bundle bundle = new Bundle();
        bundle.putInt("commandId", commandseq);
        bundle.putString("uid", rootPath);
        bundle.putString("username", browserKey);
        bundle.putString("inData", mediaString);
        bundle.putInt("mimeType", mediatype);
        bundle.putString("browserType", browserType);
        msg.setData(bundle);
        mSendHandler.sendMessage(msg);
    }

    /**
     * Shutdown order: socket and receive thread first, then the send looper, then the parse and
     * timeout workers, each polled every 100 ms until it dies. Clearing mInstance makes the next
     * getInstance build a new connection.
     */
    public void onDestroy() {
        LogUtil.d(TAG, "Command.java........onDestroy()........ enter");
        closeSocket();

        if (mSendHandler != null) {
            mSendHandler.getLooper().quit();
            mSendHandler = null;
        }

        if (mDataParseThread != null) {
            mDataParseThread.stopDataParseThread();
            while (true) {
                if (!mDataParseThread.isAlive()) {
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            mDataParseThread = null;
        }

        if (mTimeoutCheckThread != null) {
            mTimeoutCheckThread.stopTimeoutCheckThread();
            while (true) {
                if (!mTimeoutCheckThread.isAlive()) {
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            mTimeoutCheckThread = null;
        }

        // Taken under cmdlistLock so that a concurrent sendCommand cannot insert during the clear;
        // sendCommand recreates the map if needed.
        synchronized (cmdlistLock) {
            if (cmdList != null) {
                cmdList.clear();
            }
            cmdList = null;
        }

        LogUtil.d(TAG, "Command.java........mOnDestroy()........socket is closed success");
        mInstance = null;
    }

    /**
     * Stops the receive thread before closing the streams it reads from. Each stream and the
     * socket is set to null only if its close succeeds.
     */
    public void closeSocket() {
        if (mReceiveThread != null) {
            // The stopped thread is waited for, not one that sendCommand may start meanwhile.
            ReceiveThread stopping = mReceiveThread;
            stopping.stopRecevThread();
            while (true) {
                if (!stopping.isAlive()) {
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            mReceiveThread = null;
        }

        LogUtil.d(TAG, "Command.java........closeSocket()........ enter");
        if (mInputStream != null) {
            try {
                mInputStream.close();
                mInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mOutputStream != null) {
            try {
                mOutputStream.close();
                mOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mSocket != null) {
            try {
                mSocket.close();
                mSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d(TAG, "Command.java........closeSocket()........ leave");
    }

    /**
     * These getters return the live objects, or null after closeSocket or a failed connect.
     */
    public Socket getSocket() {
        return mSocket;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }
}
