/*
 * Queues outgoing UDP datagrams in three single-packet slots and sends them from one worker
 * thread. The setData methods build each packet right away, using the address and port set at the
 * time of the call, and then raise that slot's flag. Rewriting a slot whose packet has not been
 * sent yet replaces it and raises a loss counter. The run loop sends one packet per pass: the
 * combined packet from slot three first, otherwise it alternates between slots one and two when
 * both are waiting.
 */
package com.huawei.remote.liveroom.impl;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.InetAddress;

public class UdpMsg extends Thread {
	public static volatile boolean hasCommand = false;

	private static byte[] command = null;

	private static DatagramPacket packet = null;

	public static volatile boolean hasCommand2 = false;
	public static volatile boolean hasCommand3 = false;

	private static byte[] command2 = null;

	private static byte[] command3 = null;

	private static DatagramPacket packet2 = null;

	private static InetAddress mIaddress = null;

	private static int mPort = 0;

	// DEBUG
	private static int totalMessage1 = 0;

	private static int totalMessage2 = 0;

	private static int totalMessage12 = 0;

	private static int LostMessage1 = 0;

	private static int LostMessage2 = 0;
	private static int maxDelay = 0;

	/**
	 * Per-instance toggle: it is cleared after a slot-one send and set on a slot-two pass, so when
	 * both slots stay full they take turns.
	 */
	private boolean commandProity = true;

	public UdpMsg(InetAddress iaddress, int port) {
		mIaddress = iaddress;
		mPort = port;
	}

	private static DatagramPacket packet3 = null;

	private synchronized static DatagramPacket getDatagramPacket() {
		return packet3;
	}

	public static synchronized String getDebugInfo() {
		return "totalMessage1: " + totalMessage1 + "\n" + "totalMessage2: "
				+ totalMessage2 + "\n" + "totalMessage12: " + totalMessage12
				+ "\n" + "LostMessage1: " + LostMessage1 + "\n"
				+ "LostMessage2: " + LostMessage2 + "\n" + "maxDelay:"
				+ maxDelay + "\n";
	}

	public static void init(InetAddress iaddress, int port) {
		mIaddress = iaddress;
		mPort = port;
	}

	/**
	 * A packet not yet sent is replaced, not queued, and LostMessage1 counts the replacement.
	 */
	protected synchronized static void setData(byte[] tempSensorData) {
		if (hasCommand) {
			LostMessage1++;
		}
		command = tempSensorData;
		packet = new DatagramPacket(command, command.length, mIaddress, mPort);
		hasCommand = true;
	}

	protected synchronized static void setData2(byte[] tempSensorData) {
		if (hasCommand2) {
			LostMessage2++;
		}
		command2 = tempSensorData;
		packet2 = new DatagramPacket(command2, command2.length, mIaddress,
				mPort);
		hasCommand2 = true;
	}

	/**
	 * Both arguments must hold at least 20 bytes. The 40-byte packet carries the second argument
	 * in bytes 0..19 and the first argument in bytes 20..39.
	 */
	protected synchronized static void setData3(byte[] tempSensorData,
			byte[] tempSensorData2) {
		if (hasCommand) {
			LostMessage1++;
		}
		command3 = new byte[40];
		for (int i = 0; i < 20; i++) {
			command3[i + 20] = tempSensorData[i];
			command3[i] = tempSensorData2[i];
		}
		packet3 = new DatagramPacket(command3, command3.length, mIaddress,
				mPort);
		hasCommand3 = true;
	}

	public void run() {

		int delay = 1;
		while (true) {
			if (hasCommand || hasCommand2 || hasCommand3) {
				delay = 1;
				try {

					DatagramPacket toSend;
					if (hasCommand3) {
						totalMessage12++;
						// The packet is taken and the flag cleared together under the class lock,
						// so a setData3 call cannot slip in between; the send itself happens
						// outside the lock.
						synchronized (UdpMsg.class) {
							toSend = getDatagramPacket();
							hasCommand3 = false;
						}
						UdpSocket.getUdpSocket().send(toSend);
					} else if ((commandProity && hasCommand) || !hasCommand2) {
						totalMessage1++;
						synchronized (UdpMsg.class) {
							toSend = packet;
							hasCommand = false;
						}
						UdpSocket.getUdpSocket().send(toSend);
						commandProity = false;
					} else {
						totalMessage2++;
						commandProity = true;
						if (hasCommand2) {
							synchronized (UdpMsg.class) {
								toSend = packet2;
								hasCommand2 = false;
							}
							UdpSocket.getUdpSocket().send(toSend);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any send failure clears all three flags, so every pending packet is dropped.
					hasCommand = false;
					hasCommand2 = false;
					hasCommand3 = false;
				}
				SystemClock.sleep(1);
			} else {

				// Idle backoff: delay grows to at most 40, so the sleep between checks rises from
				// 1 ms to 20 ms; after any send the loop sleeps only 1 ms.
				delay++;
				if (delay > 40) {
					delay = 40;
				}
				SystemClock.sleep(delay / 2);
			}
		}
	}
}
