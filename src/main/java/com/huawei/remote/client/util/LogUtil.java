/*
 * Logs tagged messages to logcat when debugging is enabled or the REMOTE_LOG tag is loggable, and
 * also appends every message to a UTF-8 file on external storage through a background thread. Each
 * level method joins its message parts and masks sensitive values. On the file path it formats a
 * timestamped line and adds it to a shared queue. A single LogThread, created by the first queued
 * line, drains the queue into the static writer chain that initWriter opens and reopens. File
 * logging stays off once storage is found unmounted or the log directory is missing, because
 * nothing here turns it back on.
 */
package com.huawei.remote.client.util;

import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogUtil {

    /**
     * Every logcat line uses this one tag, and the caller's tag is placed in brackets inside the
     * message.
     */
    private static final String TAG = "REMOTE_LOG";

	//do not modify.
	private static boolean IS_NEED_FILELOG = true;
	/**
	 * When true, messages reach logcat even if REMOTE_LOG is not loggable.
	 */
	private static boolean DEBUG = false;
	
	public static void setDEBUG(boolean debug) {
		DEBUG = debug;
	}

    /**
     * The parent directory is never created here; initWriter turns file logging off if it does not
     * already exist.
     */
    private static final String LOG_FILE = Environment.getExternalStorageDirectory().getPath()
			+ "/MyTime/logcat/mytime_remote.log";
	
	private static FileOutputStream fileOutputStream;
	private static OutputStreamWriter outputStreamWriter;
	/**
	 * A non-null bw is what keeps LogThread's outer loop running.
	 */
	private static BufferedWriter bw = null;
	
	private static LogThread logThread = null;
	/**
	 * When the queue holds more than this many lines, initWriter drops all of them, not just the
	 * excess, so 129 pending lines are all lost.
	 */
	private static final int MAX_CACHE_SIZE = 128;
	/**
	 * Callers on any thread add lines and LogThread polls them, so a concurrent queue is used
	 * instead of locking.
	 */
	private static Queue<String> queLogs = new ConcurrentLinkedQueue<String>();
	/**
	 * Maps the android Log level constants to the one-letter label written after <D>; an unmapped
	 * level writes null.
	 */
	private static SparseArray<String> degreeLabel = new SparseArray<String>();
	
	private static class LogThread extends Thread {
		
		@Override
		public synchronized void start() {
			initWriter();
			
			super.start();
		}

		@Override
		public synchronized void run() {
			while (bw != null) {
				if (bw != null) {
					while (true) {
						String log = queLogs.poll();
						if (log == null){
							try {
								// After being woken, break returns to the outer loop, which
								// re-checks bw before polling again.
								wait();
							} catch (InterruptedException e) {
								Log.e(TAG, e.getMessage(), e);
							}
							break;
						}
						try {
							bw.write(log);
							bw.newLine();
							bw.flush();
						} catch (IOException e) {
							Log.e(TAG, e.getMessage(), e);
							// The line that failed has already been taken off the queue and is not
							// retried; the writer is reopened for the lines after it.
							initWriter();
						}
					}
				}
			}
		}
		
		@Deprecated
		public void destroy() {
			try {
				if (bw != null){
					bw.close();
				}
				
				if(outputStreamWriter != null){
					outputStreamWriter.close();
				}
				
				if(fileOutputStream != null && fileOutputStream.getFD().valid()){
					fileOutputStream.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			bw = null;
		}
	}
	
	static{
		degreeLabel.put(Log.VERBOSE, "V");
		degreeLabel.put(Log.DEBUG, "D");
		degreeLabel.put(Log.INFO, "I");
		degreeLabel.put(Log.WARN, "W");
		degreeLabel.put(Log.ERROR, "E");
	}
	
	public static void v(String tag, String... msg) {
		// Like every level method here, this checks REMOTE_LOG at VERBOSE, not at the method's own
		// level.
		if(DEBUG || Log.isLoggable(TAG, Log.VERBOSE)){
			String msgStr = combineLogMsg(msg);
			Log.v(TAG, "[" + tag + "]" + msgStr);
		}
		
		// The file copy does not depend on the logcat check; it is controlled by IS_NEED_FILELOG
		// alone.
		if(IS_NEED_FILELOG){
			String msgStr = combineLogMsg(msg);
			writeLogToFile(Log.VERBOSE, tag, msgStr, null);
		}
	}

	public static void d(String tag, String... msg) {
		if(DEBUG || Log.isLoggable(TAG, Log.VERBOSE)){
			String msgStr = combineLogMsg(msg);
			Log.d(TAG, "[" + tag + "]" + msgStr);
		}
		
		if(IS_NEED_FILELOG){
			String msgStr = combineLogMsg(msg);
			writeLogToFile(Log.DEBUG, tag, msgStr, null);
		}
	}

	public static void i(String tag, String... msg) {
		if(DEBUG || Log.isLoggable(TAG, Log.VERBOSE)){
			String msgStr = combineLogMsg(msg);
			Log.i(TAG, "[" + tag + "]" + msgStr);
		}
		
		if(IS_NEED_FILELOG){
			String msgStr = combineLogMsg(msg);
			writeLogToFile(Log.INFO, tag, msgStr, null);
		}
	}

	public static void w(String tag, String... msg) {
		if(DEBUG || Log.isLoggable(TAG, Log.VERBOSE)){
			String msgStr = combineLogMsg(msg);
			Log.w(TAG, "[" + tag + "]" + msgStr);
		}

		if(IS_NEED_FILELOG){
			String msgStr = combineLogMsg(msg);
			writeLogToFile(Log.WARN, tag, msgStr, null);
		}
	}

	public static void e(String tag, String... msg) {
		if(DEBUG || Log.isLoggable(TAG, Log.VERBOSE)){
			String msgStr = combineLogMsg(msg);
			Log.e(TAG, "[" + tag + "]" + msgStr);
		}
		
		if(IS_NEED_FILELOG){
			String msgStr = combineLogMsg(msg);
			writeLogToFile(Log.ERROR, tag, msgStr, null);
		}
	}

	/**
	 * Only the file line carries the throwable's message and stack trace; the logcat line holds
	 * just the text.
	 */
	public static void e(String tag, Throwable tr, String... msg) {
		if(DEBUG || Log.isLoggable(TAG, Log.VERBOSE)){
			String msgStr = combineLogMsg(msg);
			Log.e(TAG, "[" + tag + "]" + msgStr);
		}

		if(IS_NEED_FILELOG){
			String msgStr = combineLogMsg(msg);
			writeLogToFile(Log.ERROR, tag, msgStr, tr);
		}
	}

	/**
	 * Joins the parts with no separator, so ("a", "b") becomes "ab", and a null element appends
	 * "null". A null array gives an empty string, and the joined text is masked before it is
	 * returned.
	 */
	private static String combineLogMsg(String... msg) {
		if(null != msg){
			StringBuilder sb = new StringBuilder();
			for(String s : msg){
				sb.append(s);
			}
			
			String msgStr = sb.toString();
			
			msgStr = replaceSensiviveInfo(msgStr);
			
			return msgStr;
		}

		return "";
	}

	/**
	 * Produces one entry: timestamp, <D>label, <T>tag, <M>message, then with a throwable <E> and
	 * its message followed by one tab-indented line per stack frame, each ending in CRLF. A new
	 * formatter is created for each call, so logging threads never share formatter state.
	 */
	private static void writeLogToFile(int degree, String tag, String msg, Throwable tr){
		if(IS_NEED_FILELOG){
			StringBuffer sb = new StringBuffer();
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
			sb.append(df.format(Calendar.getInstance().getTime()))
			.append(", <D>")
			.append(degreeLabel.get(degree))
			.append(", <T>")
			.append(tag)
			.append(", <M>")
			.append(msg);
		
			if(tr != null){
				StackTraceElement[] stacks = tr.getStackTrace();
				if(stacks != null){
					sb.append(", <E>")
					.append(tr.getMessage())
					.append("\r\n");

					// The printed file name is the class name plus .java, not the frame's real
					// source file, so a nested class appears as Outer$Inner.java.
					for(int i=0; i<stacks.length; i++){
						sb.append("\t\tat ")
						.append(stacks[i].getClassName())
						.append(".")
						.append(stacks[i].getMethodName())
						.append("(")
						.append(stacks[i].getClassName())
						.append(".java")
						.append(" ")
						.append(stacks[i].getLineNumber())
						.append(")")
						.append("\r\n");
					}
				}
			}

			queLogs.add(sb.toString());
			if (logThread == null){
				logThread = new LogThread();
				logThread.start();
			} else {
				// This waits for the monitor that run holds while it writes lines, so a caller can
				// block here until the queue is empty.
				synchronized (logThread) {
					if (logThread != null) {
						logThread.notifyAll();
					}
				}
			}
		}
	}

	/**
	 * Synchronized on the class. It trims an oversized queue, closes any existing writer, and
	 * opens a new appending writer only when storage is mounted and the log directory exists.
	 */
	private static synchronized void initWriter(){
		if (queLogs.size() > MAX_CACHE_SIZE) {
			queLogs.clear();
		}

		if (bw != null) {
			try {
				bw.close();
				bw = null;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	
		boolean mExternalStorageWriteable = false;
		
		try {
			String state = Environment.getExternalStorageState();
            if(Environment.MEDIA_MOUNTED.equals(state)) {
                mExternalStorageWriteable = true;
            } else {
                // Clearing the flag stops every level method from queuing file lines from now on.
                IS_NEED_FILELOG = false;
            }
			
			if (mExternalStorageWriteable){
				File dir = new File(LOG_FILE.substring(0, LOG_FILE.lastIndexOf("/")));
				if(!dir.exists()){
					IS_NEED_FILELOG = false;
				} else {
					// Append mode keeps lines from earlier runs.
					fileOutputStream = new FileOutputStream(LOG_FILE, true);
					outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
					bw = new BufferedWriter(outputStreamWriter);
				}
			}
		} catch (Exception e) {
			// Any exception while opening closes whichever streams were already created, then logs
			// the error.
			try {
				if(bw != null){
					bw.close();				
				}
			
				if(outputStreamWriter != null){
					outputStreamWriter.close();
				}
			
				if(fileOutputStream != null && fileOutputStream.getFD().valid()){
					fileOutputStream.close();
				}
		
				Log.e(TAG, e.getMessage(), e);
			} catch (IOException e1) {
				
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * To replace some sensitive information from xml.
	 */
	private static String replaceSensiviveInfo(String msg) {
		// Masks values in three forms: text after <Key>, text after "Key": and text after Key=,
		// each time up to the next <, comma or semicolon. For example, <imei>123</imei> becomes
		// <imei>*****</imei> and password=abc;x becomes password=*****;x. Matching is
		// case-sensitive, so each spelling must be listed separately, as with imei and Imei.
		if (msg != null) {
			// key senvitive strings
			String[] keyStringArray = new String[] {
					"CurrentPin", "NewPin", "PukCode",
					"SimSavepinPIN", "OldPassword", "NewPassword",
					"imei", "Imei", "imsi", "Imsi", "Msisdn", "Esn",
					"Meid", "WPSPin","WifiAuthSecret", "WifiWepKey1",
					"WifiWepKey2", "WifiWepKey3", "WifiWepKey4",
					"WifiWpapsk", "WifiWep128Key1", "WifiWep128Key2",
					"WifiWep128Key3", "WifiWep128Key4",
					"MixWifiWpapsk", "wifiwisprpwd", "Password", "Content", "Phone", "SesInfo", "TokInfo",
					"SimLockCode","password", "CurrentPassword"
			};

			// key sensitive strings for json
			String[] keyStringArrayJson = new String[] {
					"WifiWpsApPinCode", "WifiWpsPinCode", "SipNumber",
					"wifiwisprpwd", "Password", "rakey", "upassword", "SerialNumber", "confirmpwd",
					"newpwd", "curpwd", "wpakey", "WpaPreSharedKeyTemp",
					"WpaPreSharedKey", "password", "SessionID_R3", "SessionID", "CurrentPassword"
			};
			
			// Java lookbehind needs a bounded length, and every alternative here is a fixed
			// literal. Only the value after the key is matched and replaced, so the key stays
			// readable.
			StringBuffer regexBuilder = new StringBuffer("(?<=<");
			regexBuilder.append(keyStringArray[0]);
			regexBuilder.append(">");
			for (int i = 1; i < keyStringArray.length; i++) {
				regexBuilder.append("|");
				
				regexBuilder.append("<");
				regexBuilder.append(keyStringArray[i]);
				regexBuilder.append(">");
			}
			
			for (int i = 0; i < keyStringArrayJson.length; i++) {
				regexBuilder.append("|");

				regexBuilder.append("\"");
				regexBuilder.append(keyStringArrayJson[i]);
				regexBuilder.append("\":");
				
				regexBuilder.append("|");
				regexBuilder.append(keyStringArrayJson[i]);
				regexBuilder.append("=");
			}
			
			regexBuilder.append("|");
			
			// WepKey= is added once, outside both arrays.
			regexBuilder.append("WepKey");
			regexBuilder.append("=");
			
			regexBuilder.append(")[^<,;]+");

			Pattern pattern = Pattern.compile(regexBuilder.toString());

			Matcher matcher = pattern.matcher(msg);
			msg = matcher.replaceAll("*****");
			
			// A second pass masks an object value: in "WepKey":{"k":"v"} everything up to the
			// first closing brace is replaced, which gives "WepKey":{*****}.
			StringBuffer regexBuilderJson = new StringBuffer("(?<=");
			regexBuilderJson.append("\"");
			regexBuilderJson.append("WepKey");
			regexBuilderJson.append("\":\\{");
			regexBuilderJson.append(")[^\\}]+");

			// JSON pattern
			Pattern patternJson = Pattern.compile(regexBuilderJson.toString());
			// JSON matcher
			Matcher matcherJson = patternJson.matcher(msg);
			// JSON replace
			msg = matcherJson.replaceAll("*****");
		}
		
		// A null message is returned unchanged.
		return msg;
	}
}
