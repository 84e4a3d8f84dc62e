/*
 * Runs a blocking accept loop on whatever thread executes run, serving one box connection at a
 * time. It reads each connection to its end and forwards every chunk to the command parser. It
 * then closes that connection and accepts the next. The constructor must succeed before run is
 * used, since run relies on the already bound socket.
 */
package com.huawei.remote.liveroom.impl;

import android.os.Handler;
import android.util.Log;

import com.huawei.remote.liveroom.impl.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The reverse channel: listens on TCP port 8080 (the port POST_REVERSE_CHANNEL tells the box) for
 * the box's commands and hands each chunk read to Util.parseCmdXML, with LiveRoomImpl's handler of
 * the moment (the server outlives the controller that started it). The constructor opens the port
 * and throws if it cannot.
 */
public class ReserveChannelDetectServer implements Runnable {
    private static final String TAG = "ReserveChannelDetectServer";

    private static final int PORT = 8080;

    private ServerSocket mServer;

    /**
     * ip is this phone's address as told to the box; the port listens on every local address so
     * that a box on loopback reaches it too. handler is not kept (see the class comment).
     */
    public ReserveChannelDetectServer(String ip, Handler handler) throws IOException {
        mServer = new ServerSocket();
        // Set before bind, where it takes effect, so a new server can take port 8080 again while
        // connections of an earlier one still linger in TIME_WAIT.
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(PORT));
        Log.i(TAG, "listening on port " + PORT + " for " + ip);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[2000];
        // The only way out: once the server socket is closed, accept throws, the IOException is
        // printed and this check ends the loop.
        while (!mServer.isClosed()) {
            Socket socket = null;
            try {
                socket = mServer.accept();
                InputStream in = socket.getInputStream();
                int length;
                // Each read is parsed on its own and holds at most 2000 bytes, so a command spread
                // over two reads reaches the parser as two pieces. Read returns -1 at end of
                // stream, which ends this inner loop.
                while ((length = in.read(buffer)) > 0) {
                    Util.parseCmdXML(new String(buffer, 0, length, "UTF-8"),
                            LiveRoomImpl.getHandler());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    try {
                        // Runs after a failed read too, so the loop is always free to accept the
                        // next box.
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
