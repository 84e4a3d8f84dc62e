/*
 * Keeps one TCP connection to the box found by DeviceFinderByATP and routes commands over it. The
 * singleton's constructor connects and starts the send HandlerThread plus receive, data-parse and
 * timeout-check threads. sendCommand records each command in cmdList by sequence number, checks
 * network and socket, restarts missing threads and posts a Message to the send handler. Failures
 * before posting go to mReceiveDataCallBack. closeSocket drops the connection and receive thread.
 * onDestroy also stops the other threads and clears the singleton, so the next getInstance
 * reconnects.
 */
package com.huawei.android.ttshare.pocketcinema;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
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
    private static final String TAG = "pocketcinemanetwork";
    private InetSocketAddress mAsIPAndPort;
    /**
     * Static and overwritten on every getInstance call, so threads created after a later call are
     * built with the newest context.
     */
    private static Context mContext;
    private static Command mInstance = null;
    public ReceiveDataCallBack mReceiveDataCallBack;
    public int command;
    /**
     * Zero-length arrays serve only as monitors; cmdlistLock guards every cmdList read and write
     * in this class.
     */
    public static final byte[] cmdlistLock = new byte[0];
    public static final byte[] cmdTimeoutLock = new byte[0];
    public static final byte[] receiveDataLock = new byte[0];
    public HandlerThread mSendHandlerThread = null;
    public SendHandlerThread mSendHandler = null;
    public ReceiveThread mReceiveThread = null;
    public DataParseThread mDataParseThread = null;
    public TimeoutCheckThread mTimeoutCheckThread = null;
    private String mServerIp = null;
    public Socket mSocket = null;
    private OutputStream mOutputStream = null;
    private InputStream mInputStream = null;
    /**
     * Connect timeout for each attempt, in milliseconds.
     */
    private int timeout = 5000;
    /**
     * Pending commands keyed by sequence number; a repeated sequence replaces the earlier node.
     */
    public Map<Integer, CommandDataNode> cmdList = null;
    public List<byte[]> mDataReceiveList = null;

    /**
     * Record of one command queued by sendCommand: its code, sequence, UI callback and queue time.
     */
    class CommandDataNode {

        private int commandseq;
        private int commandcode;
        private PocketCinemaXmlParser.UICallBackListener uiCallBack;
        /**
         * Set from System.currentTimeMillis() when the command is queued, so it is in epoch
         * milliseconds.
         */
        private long createTime;
        private String deviceid;

        public void setCommandSeq(int commandseq) {
            this.commandseq = commandseq;
        }

        public int getCommandSeq() {
            return commandseq;
        }

        public void setCommandCode(int commandcode) {
            this.commandcode = commandcode;
        }

        public int getCommandCode() {
            return commandcode;
        }

        public void setUiCallBack(PocketCinemaXmlParser.UICallBackListener uiCallBack) {
            this.uiCallBack = uiCallBack;
        }

        public PocketCinemaXmlParser.UICallBackListener getUiCallBack() {
            return uiCallBack;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setDeviceid(String deviceid) {
            this.deviceid = deviceid;
        }

        public String getDeviceid() {
            return deviceid;
        }

    }

    private Command() {
        LogUtil.d(TAG, "Command.java........Command()....enter");

        // 获取AS地址，创建socket并连接
        if (!createSocketAndConnectServer()) {
            LogUtil.d(TAG, "Command.java........Command()....create socket or connect to WS860S failed");
        } else {
            if (mSocket.isConnected()) {

                LogUtil.d(TAG, "Command.java........Command()....socket connect");

                if (mSendHandlerThread == null) {
                    LogUtil.d(TAG, "Command.java........Command()....socket connect , mSendHandlerThread == null");
                    initSendThread();
                }
                else {
                    mSendHandler.setSendThreadOutputStream(mOutputStream);
                }
                
                initDataParseThread();

                // A receive thread that is still alive is kept. A finished one is dropped and
                // replaced by a new thread reading the current input stream.
                if (mReceiveThread == null) {
                	LogUtil.d(TAG, "Command.java........Command()....socket connect , mReceiveThread == null");
                	 //初始化相关线程
                    initReceiveThread();
                }
                else if (mReceiveThread.isAlive()) {
                    
                }
                else {
                    mReceiveThread = null;
                    
                    //初始化相关线程
                    initReceiveThread();
                }
               
                initTimeOutCheckThread();
            }
            cmdList = new HashMap<Integer, CommandDataNode>();
        }
    }

    /**
     * 设置接收数据回调对象
     * 
     * @param mReceiveDataCallBack
     */
    public void setmReceiveDataCallBack(ReceiveDataCallBack mReceiveDataCallBack) {
        this.mReceiveDataCallBack = mReceiveDataCallBack;
    }

    public ReceiveDataCallBack getmReceiveDataCallBack() {
        return mReceiveDataCallBack;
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
     * Synchronized so concurrent first calls build a single instance. getInstanceForNetwork
     * returns null before this has run and after onDestroy.
     */
    synchronized public static Command getInstance(Context context) {
        mContext = context;
        if (mInstance == null) {
            mInstance = new Command();
        }

        return mInstance;
    }

    public static Command getInstanceForNetwork() {
        return mInstance;
    }

    // 检查网络状态
    public boolean checkNetworkStatus() {
        return NetworkIpUtil.checkNetworkStatus(mContext);
    }

    public boolean createSocketAndConnectServer() {
        LogUtil.d(TAG, "Command.java........createSocketAndConnectServer()....enter");

        // Both fields are cleared first, so a failed lookup leaves no address from an earlier
        // connection behind.
        mServerIp = null;
        mAsIPAndPort = null;
        mServerIp = DeviceFinderByATP.getInstance().getDeviceIp();
        LogUtil.d(TAG, "DeviceFinderByATP.getInstance().getDeviceIp() = " + DeviceFinderByATP.getInstance().getDeviceIp());

        // A null or empty IP means discovery has found no box, so the method returns false without
        // creating a socket.
        if (!TextUtils.isEmpty(mServerIp)) {

            LogUtil.d(TAG, "Command.java.............createSocketAndConnectServer()........WS860S IP is: " + mServerIp);
            mAsIPAndPort = new InetSocketAddress(mServerIp, Contents.TCP_SERVERPORT);
        } else {
            LogUtil.d(TAG, "Command.java.............createSocketAndConnectServer()........AS IP is null, not find WS860S");
            return false;
        }

        // 创建一个socket
        mSocket = new Socket();
        boolean connectresult = false;

        int num = 0;

        while (!connectresult && num < 3) {
            try {
                // connect blocks up to timeout milliseconds. Any exception tears everything down
                // through closeSocket, which also stops the receive thread, and returns false.
                mSocket.connect(mAsIPAndPort, timeout);
                LogUtil.d(TAG, "Command.java........createSocketAndConnectServer()........the socket status:"
                        + mSocket.isConnected());
            } catch (IllegalArgumentException e) {
                LogUtil.d(TAG, "Command.java........createSocketAndConnectServer()........IllegalArgumentException "
                        + e.toString());
                e.printStackTrace();
                closeSocket();
                return false;
            } catch (IOException e) {
                LogUtil.d(TAG, "Command.java........createSocketAndConnectServer()........IOException " + e.toString());
                e.printStackTrace();
                closeSocket();
                mSocket = null;
                return false;
            } catch (Exception es) {
                LogUtil.d(TAG, "Command.java........createSocketAndConnectServer()........IOException " + es.toString());
                es.printStackTrace();
                closeSocket();
                return false;
            }

            if (mSocket.isConnected()) {
                connectresult = true;
                try {
                    // The streams are cached in fields so they can be handed to the send and
                    // receive threads; failing to get either one closes the socket.
                    mInputStream = mSocket.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeSocket();
                    return false;
                }

                try {
                    mOutputStream = mSocket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeSocket();
                    return false;
                }

                break;
            } else {
                LogUtil.d(TAG, "Command.java........createSocketAndConnectServer().....connect WS860S failed, num = " + num);
                num++;
            }
        }

        return true;
    }

    // 检查socket是否已经连接
    public boolean checkSocketConnected() {
        LogUtil.d(TAG, "Command.java.............checkSocketConnected()........enter");

        boolean connectresult = true;
        // The result is true when the existing socket passes the probe or a new connection is
        // made, and false when reconnecting fails.
        if (mSocket == null) {
            // 获取AS地址，创建socket并连接
            if (!createSocketAndConnectServer()) {
                LogUtil.d(TAG,
                        "Command.java.............checkSocketConnected()........create socket or connect to server failed");
                connectresult = false;
            }
        } else {
            try {
                LogUtil.d(TAG, "Command.java.............checkSocketConnected()........send beat packages to server");
                // One urgent byte is sent as a liveness probe. An IOException means the peer is
                // unreachable, so the old socket is closed and a fresh connection is tried.
                mSocket.sendUrgentData(253);
            } catch (IOException e) {
                e.printStackTrace();

                LogUtil.d(TAG,
                        "Command.java.............checkSocketConnected()........send beat packages to server failed");

                closeSocket();

                // 获取AS地址，创建socket并连接
                if (!createSocketAndConnectServer()) {
                    LogUtil.d(TAG,
                            "Command.java.............checkSocketConnected()........create socket or connect to server failed");
                    connectresult = false;
                }

            }
        }

        return connectresult;
    }

    /**
     * 初始化发送消息线程
     */
    private void initSendThread() {
        LogUtil.d(TAG, "Command.java........initSendThread()....enter");

        mSendHandlerThread = new HandlerThread("SendHandlerThread");
        try {
            mSendHandlerThread.start();
        } catch (Exception e) {
            LogUtil.d(TAG, "Command.java........initSendThread()....send thread run exception");
            return;
        }

        // getLooper waits until the HandlerThread has prepared its looper and returns null if the
        // thread is not alive; in that case no send handler is created.
        Looper looper = mSendHandlerThread.getLooper();
        if (looper != null) {
            mSendHandler = new SendHandlerThread(looper, mContext, mOutputStream);
        }
    }

    /**
     * 初始化接收数据线程
     */
    private void initReceiveThread() {
        LogUtil.d(TAG, "Command.java........initReceiveThread()....enter");
        if (mReceiveThread == null) {
        	
        	LogUtil.d(TAG, "Command.java........initReceiveThread()....mReceiveThread == null, new");
        	
            mReceiveThread = new ReceiveThread(mContext,  mInputStream);
            mReceiveThread.start();
        }
    }

    public void sendCommand(int commandseq, int command, String deviceid, String inData, int type,
            PocketCinemaXmlParser.UICallBackListener uiCallback) {
        LogUtil.d(TAG, "Command.java........sendCommand()....enter, commandseq = " + commandseq);
        // The command is registered before any check, so a node exists in cmdList even when the
        // send then fails and onError is reported.
        synchronized (cmdlistLock) {

            if (cmdList == null) {
                cmdList = new HashMap<Integer, CommandDataNode>();

            }

            // 添加命令
            CommandDataNode newCmdNode = new CommandDataNode();

            newCmdNode.setCommandCode(command);
            newCmdNode.setCommandSeq(commandseq);
            newCmdNode.setCreateTime(System.currentTimeMillis());
            newCmdNode.setUiCallBack(uiCallback);

            cmdList.put(commandseq, newCmdNode);
        }

        if (checkNetworkStatus() == false) {
            LogUtil.d(TAG, "Command.java........sendCommand()....the network is not connect");

            // mReceiveDataCallBack is called without a null check, so setmReceiveDataCallBack must
            // have been called before any command is sent.
            mReceiveDataCallBack.onError(commandseq, Contents.CommunicationError.COMM_NET_NO_CONNECT);

            return;
        }

        if (checkSocketConnected()) {

            if (mSendHandlerThread == null) {
                //添加socket，开启发送线程,接收线程，数据解析线程
                initSendThread();
            }

            else {
                // The send thread outlives reconnects, so it is given the output stream of the
                // current socket each time.
                mSendHandler.setSendThreadOutputStream(mOutputStream);
            }


            initDataParseThread();

            // Same rule as the constructor: a live receive thread is kept, and a finished one is
            // replaced.
            if (mReceiveThread == null) {
            	//初始化相关线程，发送线程在socket添加时初始化,接收数据线程
                initReceiveThread();
            }
            else if (mReceiveThread.isAlive()) {
                
            }
            else {
                mReceiveThread = null;
                
                //初始化相关线程，发送线程在socket添加时初始化,接收数据线程
                initReceiveThread();
            }
            

          
            initTimeOutCheckThread();

            // Posting is asynchronous; the actual write happens later on the send thread.
            sendCmdMsgToSendThread(commandseq, command, deviceid, inData, type);

        } else {
            LogUtil.d(TAG, "the network is error");

            mReceiveDataCallBack.onError(commandseq, Contents.CommunicationError.COMM_SOCKET_NO_CONNECT);

            return;
        }

    }

    private void sendCmdMsgToSendThread(int commandseq, int command, String deviceid, String inData, int type) {
        // what carries the command code. The bundle carries the sequence, the device id under the
        // IMEI key, the input data and the type, using the key names defined in Contents.
        Message msg = Message.obtain(mSendHandler);
        msg.what = command;
        Bundle bundle = new Bundle();
        bundle.putInt(Contents.MSG_STRING_COMMAND_ID, commandseq);
        bundle.putString(Contents.MSG_STRING_IMEI, deviceid);
        bundle.putString(Contents.MSG_STRING_INPUT, inData);
        bundle.putInt(Contents.MSG_CMD_TYPE, type);
        msg.setData(bundle);
        mSendHandler.sendMessage(msg);
    }

    public void onDestroy() {
        LogUtil.d(TAG, "Command.java........onDestroy()........ enter");
        // The receive thread and the streams are shut down first, then the send looper is quit and
        // the parse and timeout threads are stopped.
        closeSocket();
        
        if (mSendHandler != null) {
            // Looper.quit discards messages still queued, so commands not yet written are dropped.
            mSendHandler.getLooper().quit();
            mSendHandler = null;
        }

        if (mDataParseThread != null) {
            mDataParseThread.stopDataParseThread();
            while (mDataParseThread.isAlive()) {
            }

            mDataParseThread = null;
        }

        if (mTimeoutCheckThread != null) {
            mTimeoutCheckThread.stopTimeoutCheckThread();
            while (mTimeoutCheckThread.isAlive()) {
            }
            mTimeoutCheckThread = null;
        }

        // Clearing under the list's lock keeps sendCommand from adding to a list being discarded;
        // a later sendCommand creates a new one.
        synchronized (cmdlistLock) {
            if (cmdList != null) {
                cmdList.clear();
            }
            cmdList = null;
        }

        LogUtil.d(TAG, "Command.java........mOnDestroy()........socket is closed success");
        // With the singleton cleared, the next getInstance builds a fresh connection and thread
        // set.
        mInstance = null;
    }

    public void closeSocket() {
        if (mReceiveThread != null) {
            // The stopped thread is waited for, not one that sendCommand may start meanwhile.
            ReceiveThread stopping = mReceiveThread;
            stopping.stopRecevThread();
            // Polls every 10 ms until the receive thread ends; an interrupt is only logged and
            // polling continues.
            while (stopping.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mReceiveThread = null;
        }
     
        LogUtil.d(TAG, "Command.java........closeSocket()........ enter");

        // Each stream, and the socket below, is nulled only when its close succeeds; on
        // IOException the field keeps the closed object.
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

    public Socket getSocket() {
        return mSocket;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    /**
     * onSuccessed receives raw reply bytes, and onError receives the command sequence and a
     * CommunicationError code.
     */
    public interface ReceiveDataCallBack {
        public void onSuccessed(byte rtnResult[]);

        public void onError(int commandseq, int type);
    }
}
