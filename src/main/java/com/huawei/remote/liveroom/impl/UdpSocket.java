/*
 * Lazily creates one DatagramSocket and shares it. Synchronization keeps concurrent first calls
 * from opening two sockets, and a closed socket is replaced by a new one on the next call.
 */
package com.huawei.remote.liveroom.impl;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * The one UDP socket the sensor packets are sent from, opened on first use on any free port.
 */
public class UdpSocket {
    private static DatagramSocket sSocket;

    public static synchronized DatagramSocket getUdpSocket() throws SocketException {
        if (sSocket == null || sSocket.isClosed()) {
            sSocket = new DatagramSocket();
        }
        return sSocket;
    }
}
