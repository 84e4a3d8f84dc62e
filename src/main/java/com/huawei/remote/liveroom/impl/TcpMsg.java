/*
 * Sends text or binary commands to one TCP server from a single worker thread and hands replies
 * back to callers through static fields. Callers place a command by writing mCommand or
 * mBinaryCommand and raising hasCommand or hasBinaryCommand, then may poll until the worker clears
 * that flag. The run loop reconnects whenever the socket is unusable, performs one write and one
 * read per command, stores the reply in result and clears the flag. init must set the server
 * address before anything is sent, because reConnect only sleeps while mConnectIp is null.
 */
package com.huawei.remote.liveroom.impl;

import android.os.SystemClock;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class TcpMsg extends Thread {
	/**
	 * tcp socket
	 */
	private static Socket tcpSocket;

	/**
	 * the commond is exist or not
	 */
	private static volatile boolean hasCommand = false;

	/**
	 * Raised by setBinaryDataWithResult and cleared by the worker after each binary exchange,
	 * whether it succeeded or threw.
	 */
	private static volatile boolean hasBinaryCommand = false;

	/**
	 * Bumped each time a new text command is placed, so the worker only clears its own command.
	 */
	private static volatile int commandSeq = 0;

	/**
	 * Makes the commandSeq increment and the raising of hasCommand one step, so the worker's
	 * compare-and-clear cannot clear a newer command.
	 */
	private static final Object commandLock = new Object();

	/**
	 * Shared, reused send buffer: head plus body must fit in 6000 bytes, and only the first
	 * mBinaryCommandLength bytes are written.
	 */
	private static byte[] mBinaryCommand = new byte[6000];

	private static int mBinaryCommandLength = 0;

	/**
	 * Socket read timeout in ms for binary commands and for text commands sent with needResult
	 * set; the callers clamp it to 200..5000.
	 */
	private static int mTimeOut = 200; // time out for socket response

	/**
	 * the string of command
	 */
	private static String mCommand = "";

	/**
	 * the script need to return or not
	 */
	private static boolean needResult = false;

	/**
	 * the result of the script execute
	 */
	private static volatile String result = "";

	/**
	 * Stays null until init runs; while it is null, reConnect just sleeps 1000 ms and returns.
	 */
	private static String mConnectIp = null;

	private static int mConnectPort = 0;

	// DEBUG
	private static int totalMessage1 = 0;

	private static int totalMessage2 = 0;

	private static int totalMessage12 = 0;

	private static int LostMessage1 = 0;

	private static int LostMessage2 = 0;

	private static int maxDelay = 0;

	public static synchronized String getDebugInfo() {
		return "totalMessage1: " + totalMessage1 + "\n" + "totalMessage2: "
				+ totalMessage2 + "\n" + "totalMessage12: " + totalMessage12
				+ "\n" + "LostMessage1: " + LostMessage1 + "\n"
				+ "LostMessage2: " + LostMessage2 + "\n" + "maxDelay:"
				+ maxDelay + "\n";
	}

	/**
	 * The address is stored before connecting, so if connecting fails (false is returned) the
	 * worker's reConnect keeps retrying the same address; true means the connect finished within
	 * 2000 ms.
	 */
	public static boolean init(String connectIp, int connectPort) {
		boolean returnValue = false;
		try {
			// close current socket
			if (tcpSocket != null) {
				try {
					tcpSocket.close();
					SystemClock.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			mConnectIp = connectIp;
			mConnectPort = connectPort;

			// re-connect to the server
			tcpSocket = new Socket();
			SocketAddress mSocketAddress = new InetSocketAddress(mConnectIp,
					mConnectPort);
			// A null address binds to an ephemeral local port chosen by the system.
			tcpSocket.bind(null);
			tcpSocket.connect(mSocketAddress, 2000);
			Log.i("TST", "Connect to mConnectIp" + mConnectIp + " mConnectPort="
					+ mConnectPort);
			returnValue = true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				returnValue = false;
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
		return returnValue;
	}

	/**
	 * get the flag of hasCommand
	 * 
	 * @return boolean - the flag of hasCommand
	 */
	public static synchronized boolean getHasCommand() {
		return hasCommand;
	}

	/**
	 * the thread run and get the result
	 * 
	 * @return String - the result
	 */
	private static synchronized String getResult() {
		return result;
	}

	/**
	 * set the result
	 * 
	 * @param response
	 *            - the result
	 */
	private static synchronized void setResult(String response) {
		result = response;
	}

	/**
	 * set socket api to execute without result
	 * 
	 * @param command
	 *            - the string of command
	 */
	public static synchronized void setData(String command) {
		totalMessage1++;
		int delay = 0;
		// Polls in 5 ms steps for up to 1000 ms; e.g. if the worker clears the flag after 120 ms,
		// delay is 120, which updates maxDelay and counts in LostMessage1 (at least 100). The
		// command is placed even when the 1000 ms run out.
		while (true) { // wait for last command execution
			if (delay < 1000 && hasCommand) {
				delay = delay + 5;
				SystemClock.sleep(5);
			} else {
				break;
			}
		}
		if (delay > maxDelay) {
			maxDelay = delay;
		}

		if (delay >= 100) {
			LostMessage1++;
		}
		needResult = true;
		// mCommand is written before the volatile hasCommand is raised, so the worker sees the new
		// text once it sees the flag.
		mCommand = command;
		synchronized (commandLock) {
			commandSeq++;
			hasCommand = true;
		}
	}

	public static synchronized String setBinaryDataWithResult(byte[] head,
			byte[] body, int timeOut) {
		// Example: 100 becomes 200, 8000 becomes 5000, and 1500 is kept.
		if (timeOut < 200) {
			mTimeOut = 200;
		} else if (timeOut > 5000) {
			mTimeOut = 5000;
		} else {
			mTimeOut = timeOut;
		}
		if (head != null) {

			int body_length = 0;
			if (body != null) {
				body_length = body.length;
			}
			// The binary branch of run leaves result untouched when it throws, so "TIME_OUT" is
			// what the caller gets in that case or if the wait ends first.
			setResult("TIME_OUT");
			mBinaryCommandLength = head.length + body_length;

			Log.i("tst", "head.length=" + head.length + " body.length="
					+ body_length);
			for (int i = 0; i < head.length; i++) {
				mBinaryCommand[i] = head[i];
			}
			for (int i = 0; i < body_length; i++) {
				mBinaryCommand[i + head.length] = body[i];
			}

			totalMessage1++;
			needResult = false;
			hasBinaryCommand = true;
			int time = 0;
			// Counts against the timeOut argument as passed, in 10 ms steps; e.g. 1000 allows up
			// to 100 polls. Because this method holds the class lock, other synchronized calls
			// wait until it returns.
			while (true) {
				if (hasBinaryCommand && (time < timeOut)) {
					SystemClock.sleep(10);
					time += 10;
				} else {
					break;
				}
			}
			return getResult();
		} else {
			return null;
		}
	}

	public static synchronized String setDataWithResult(String command,
			int timeOut) {
		if (timeOut < 200) {
			mTimeOut = 200;
		} else if (timeOut > 5000) {
			mTimeOut = 5000;
		} else {
			mTimeOut = timeOut;
		}
		mCommand = command;
		// Reset before the flag is raised, so a reply from an earlier command cannot be returned;
		// the caller gets "TIME_OUT" if the worker has not finished within timeOut.
		setResult("TIME_OUT");
		needResult = true;
		int time = 0;
		synchronized (commandLock) {
			commandSeq++;
			hasCommand = true;
		}

		while (true) {
			if (hasCommand && (time < timeOut)) {
				SystemClock.sleep(10);
				time += 10;
			} else {
				break;
			}
		}
		return getResult();
	}

	/**
	 * Each pass checks the socket, then serves a text command before a binary one, and otherwise
	 * backs off.
	 */
	public void run() {
		int delay = 0;
		while (true) {
			if (tcpSocket == null || tcpSocket.isClosed()
					|| !tcpSocket.isConnected()
					|| tcpSocket.isInputShutdown()
					|| tcpSocket.isOutputShutdown()) {
				reConnect();
			}
			if (hasCommand) {
				delay = 1;
				// Captured before sending; if a caller places a newer command meanwhile, the seq
				// check below leaves hasCommand set, so the next pass sends it.
				int seq = commandSeq;
				if (needResult) {
					try {
						tcpSocket.setSoTimeout(mTimeOut);
						PrintWriter mClient = new PrintWriter(
								tcpSocket.getOutputStream());
						mClient.print(mCommand);
						mClient.flush();
						InputStream in = tcpSocket.getInputStream();
						ByteBuffer receiveMsg = ByteBuffer.allocate(2000);
						// One read takes whatever bytes are available, up to 2000, and result
						// keeps the first length characters of the decoded buffer.
						int length = in.read(receiveMsg.array());
						Charset latin1 = Charset.forName("UTF-8");
						CharsetDecoder mDecoder = latin1.newDecoder();
						// The worker writes result directly rather than through setResult, because
						// the caller holds the class lock while polling and a synchronized setter
						// would block until that wait ended.
						result = mDecoder.decode(receiveMsg).toString()
								.substring(0, length);
						Log.i("tst", " length=" + length + " result="
								+ result);
					} catch (SocketTimeoutException e) {
						// On timeout the reply is "null" and the socket is closed, so the next
						// pass reconnects.
						result = "null";
						Log.i("tst", " TIME OUT result=" + result);
						// A reply arriving after the timeout is dropped with the socket.
						try {
							tcpSocket.close();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
						try {
							tcpSocket.close();
							reConnect();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					// Cleared on success and on failure alike, so a waiting caller is released,
					// unless a newer command was placed meanwhile.
					synchronized (commandLock) {
						if (seq == commandSeq) {
							hasCommand = false;
						}
					}
				} else {
					try {
						// The command is sent the same way, but any reply is read for up to 5000
						// ms and discarded; a timeout here keeps the socket open.
						tcpSocket.setSoTimeout(5000);
						PrintWriter mClient = new PrintWriter(
								tcpSocket.getOutputStream());
						mClient = new PrintWriter(
								tcpSocket.getOutputStream());
						mClient.print(mCommand);
						mClient.flush();
						InputStream in = tcpSocket.getInputStream();
						ByteBuffer receiveMsg = ByteBuffer.allocate(2000);
						in.read(receiveMsg.array());
					} catch (SocketTimeoutException e) {
						result = "null";
						Log.i("tst", " TIME OUT result=" + result);
					} catch (Exception e) {
						e.printStackTrace();
						try {
							tcpSocket.close();
							reConnect();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					synchronized (commandLock) {
						if (seq == commandSeq) {
							hasCommand = false;
						}
					}
				}
			} else if (hasBinaryCommand) {
				delay = 1;
				try {
					tcpSocket.setSoTimeout(mTimeOut);
					OutputStream os = tcpSocket.getOutputStream();
					os.write(mBinaryCommand, 0, mBinaryCommandLength);
					os.flush();
					InputStream in = tcpSocket.getInputStream();
					Log.i("TST", "333");
					ByteBuffer receiveMsg = ByteBuffer.allocate(1000);
					Log.i("TST", "444");

					int length = in.read(receiveMsg.array());
					Charset latin1 = Charset.forName("UTF-8");
					CharsetDecoder mDecoder = latin1.newDecoder();
					// A read of -1 or 0 bytes produces "Time-out" instead of decoded text.
					if (length > 0) {
						result = mDecoder.decode(receiveMsg).toString()
								.substring(0, length);
					} else {
						result = "Time-out";
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						tcpSocket.close();
						reConnect();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				// Cleared on every outcome, which releases the caller polling in
				// setBinaryDataWithResult.
				hasBinaryCommand = false;
			} else {
				// While idle, delay grows by one per pass up to 20, and the sleep is delay / 2 ms;
				// e.g. after 7 idle passes delay is 8 and the sleep is 4 ms.
				delay++;
				if (delay > 20) {
					delay = 20;
				}
				SystemClock.sleep(delay / 2);
			}
		}
	}

	/**
	 * Runs on the worker thread and replaces tcpSocket with a new connection to the address stored
	 * by init; failures are only printed, so the next pass of run tries again.
	 */
	private void reConnect() {
		Log.i("TST", "reConnect");
		if (mConnectIp == null) {
			SystemClock.sleep(1000);
			return;
		}
		// close current socket
		if (tcpSocket != null) {
			try {
				tcpSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// re-connect to the server
			tcpSocket = new Socket();
			SocketAddress mSocketAddress = new InetSocketAddress(mConnectIp,
					mConnectPort);
			tcpSocket.bind(null);
			tcpSocket.connect(mSocketAddress, 2000);
			Log.i("TST", "Connect to mConnectIp" + mConnectIp + " mConnectPort="
					+ mConnectPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
