/*
 * Sends each log call to logcat under one fixed tag, with the caller's tag in brackets, and also
 * appends a timestamped, level-labelled line to a log file on external storage. Messages are
 * joined, masked for sensitive values and formatted on the caller's thread, then put on a
 * concurrent queue. A single background thread, started on the first file-log call, drains that
 * queue into a buffered UTF-8 writer and waits for a notify when the queue is empty. Logcat output
 * is gated by DEBUG or Log.isLoggable, while file output is gated separately by IS_NEED_FILELOG.
 * The writer is opened before the thread starts and reopened after a write error.
 */
package com.huawei.android.ttshare.util;

import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;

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

public class LogUtil
{
    /**
     * Cleared for good by initWriter when storage is not mounted or the log directory is missing; after that every
     * file-logging branch is skipped for the rest of the process.
     */
    private static boolean IS_NEED_FILELOG = true;

    /**
     * Built once at class load; initWriter opens this file only if its parent directory
     * (everything before the last "/") already exists, and nothing here creates that directory.
     */
    private static final String LOG_FILE = FusionField.getPath() + "/MyTime/logcat/mytime.log";

    private static FileOutputStream fileOutputStream;

    private static OutputStreamWriter outputStreamWriter;

    /**
     * Checked only in initWriter: with more than 128 lines waiting, the whole queue is discarded
     * rather than trimmed, so 129 pending lines are all dropped.
     */
    private static final int MAX_CACHE_SIZE = 128;

    /**
     * When true, logcat output is on for every level whatever Log.isLoggable reports.
     */
    private static boolean DEBUG = false;

    public static void setDEBUG(boolean dEBUG) {
        LogUtil.DEBUG = dEBUG;
    }

    private static final String TAG = "MYTIME_LOG";

    /**
     * Shared by initWriter and the writer thread; while it is null the thread skips draining, so
     * queued lines stay in the queue.
     */
    private static BufferedWriter bw = null;

    /**
     * Created on the first file-log call; each later call only wakes it.
     */
    private static LogThread logThread = null;

    /**
     * A concurrent queue lets callers on any thread add lines while the writer thread polls them.
     */
    private static Queue<String> queLogs = new ConcurrentLinkedQueue<String>();

    /**
     * Maps Log priority constants to the one-letter level written after "<D>" in file lines.
     */
    private static SparseArray<String> degreeLabel = new SparseArray<String>();
    static
    {
        degreeLabel.put(Log.VERBOSE, "V");
        degreeLabel.put(Log.DEBUG, "D");
        degreeLabel.put(Log.INFO, "I");
        degreeLabel.put(Log.WARN, "W");
        degreeLabel.put(Log.ERROR, "E");
    }

    /**
     * Logcat gets TAG with the caller's tag prefixed, so v("Net", "a", "b") logs "[Net]ab". The
     * file branch runs independently of the logcat gate and joins and masks the message a second
     * time.
     */
    public static void v(String tag, String... msg) {
        if (DEBUG || Log.isLoggable(TAG, Log.VERBOSE)) {
            String msgStr = combineLogMsg(msg);
            Log.v(TAG, "[" + tag + "]" + msgStr);
        }
        if (IS_NEED_FILELOG) {
            String msgStr = combineLogMsg(msg);
            writeLogToFile(Log.VERBOSE, tag, msgStr, null);
        }
    }

    /**
     * Like v, the logcat gate asks for VERBOSE loggability, so one switch turns on logcat output
     * for every level.
     */
    public static void d(String tag, String... msg)
    {
        if (DEBUG || Log.isLoggable(TAG, Log.VERBOSE))
        {
            String msgStr = combineLogMsg(msg);
            Log.d(TAG, "[" + tag + "]" + msgStr);
        }
        if (IS_NEED_FILELOG)
        {
            String msgStr = combineLogMsg(msg);
            writeLogToFile(Log.DEBUG, tag, msgStr, null);
        }

    }

    public static void i(String tag, String... msg) {
        if (DEBUG || Log.isLoggable(TAG, Log.VERBOSE)) {
            String msgStr = combineLogMsg(msg);
            Log.i(TAG, "[" + tag + "]" + msgStr);
        }
        if (IS_NEED_FILELOG) {
            String msgStr = combineLogMsg(msg);
            writeLogToFile(Log.INFO, tag, msgStr, null);
        }
    }

    public static void w(String tag, String... msg)
    {
        if (DEBUG || Log.isLoggable(TAG, Log.VERBOSE))
        {
            String msgStr = combineLogMsg(msg);
            Log.w(TAG, "[" + tag + "]" + msgStr);
        }
        if (IS_NEED_FILELOG)
        {
            String msgStr = combineLogMsg(msg);
            writeLogToFile(Log.WARN, tag, msgStr, null);
        }
    }

    /**
     * Only the throwable's message is logged; null is passed as the throwable, so the file line
     * carries no "<E>" section or stack frames.
     */
    public static void w(String tag, Throwable tr)
    {
        if (DEBUG || Log.isLoggable(TAG, Log.VERBOSE))
        {
            String msgStr = combineLogMsg(tr.getMessage());
            Log.w(TAG, "[" + tag + "]" + msgStr);
        }
        if (IS_NEED_FILELOG)
        {
            String msgStr = combineLogMsg(tr.getMessage());
            writeLogToFile(Log.WARN, tag, msgStr, null);
        }
    }

    public static void e(String tag, String... msg)
    {
        if (DEBUG || Log.isLoggable(TAG, Log.VERBOSE))
        {
            String msgStr = combineLogMsg(msg);
            Log.e(TAG, "[" + tag + "]" + msgStr);
        }
        if (IS_NEED_FILELOG)
        {
            String msgStr = combineLogMsg(msg);
            writeLogToFile(Log.ERROR, tag, msgStr, null);
        }
    }

    /**
     * Logcat receives the message without the trace, while the file line includes the full stack
     * trace.
     */
    public static void e(String tag, String msg, Throwable tr)
    {
        if (DEBUG || Log.isLoggable(TAG, Log.VERBOSE))
        {
            String msgStr = combineLogMsg(msg);
            Log.e(TAG, "[" + tag + "]" + msgStr);
        }
        if (IS_NEED_FILELOG)
        {
            String msgStr = combineLogMsg(msg);
            writeLogToFile(Log.ERROR, tag, msgStr, tr);
        }
    }

    /**
     * The throwable reaches both outputs: Log.e prints its trace and the file line lists its
     * frames.
     */
    public static void e(String tag, Throwable tr, String... msg)
    {
        if (DEBUG || Log.isLoggable(TAG, Log.VERBOSE))
        {
            String msgStr = combineLogMsg(msg);
            Log.e(TAG, "[" + tag + "]" + msgStr, tr);
        }
        if (IS_NEED_FILELOG)
        {
            String msgStr = combineLogMsg(msg);
            writeLogToFile(Log.ERROR, tag, msgStr, tr);
        }
    }

    /**
     * Pieces are joined with no separator, so masking runs on the whole text and a key and value
     * passed as separate arguments still match. A null array returns "" without masking.
     */
    private static String combineLogMsg(String... msg)
    {
        String logs = "";
        if (msg != null)
        {
            StringBuilder builder = new StringBuilder();
            for (String temp : msg)
            {
                builder.append(temp);
            }
            logs = builder.toString();
            return replaceSensiviveInfo(logs);
        }
        else
        {
            return logs;
        }
    }

    /**
     * Each entry reads "timestamp, <D>level, <T>tag, <M>message". With a throwable, it adds ",
     * <E>" and the throwable's message, then one tab-indented "at Class.method(Class.java line)"
     * per frame, every piece ending in CRLF.
     */
    private static void writeLogToFile(int degree, String tag, String msg, Throwable tr)
    {
        if (IS_NEED_FILELOG)
        {
            StringBuffer sb = new StringBuffer();
            // A fresh formatter per call means callers on different threads never share one
            // SimpleDateFormat, which is not thread-safe.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            sb.append(df.format(Calendar.getInstance().getTime()));
            sb.append(", <D>").append(degreeLabel.get(degree));
            sb.append(", <T>").append(tag).append(", <M>").append(msg);
            if (tr != null)
            {
                StackTraceElement stacks[] = tr.getStackTrace();
                if (stacks != null)
                {
                    sb.append(", <E>").append(tr.getMessage()).append("\r\n");
                    for (int i = 0; i < stacks.length; i++)
                    {
                        sb.append("\t\tat ").append(stacks[i].getClassName()).append(".")
                                .append(stacks[i].getMethodName()).append("(")
                                .append(stacks[i].getClassName()).append(".java").append(" ")
                                .append(stacks[i].getLineNumber()).append(")").append("\r\n");
                    }
                }
            }

            // The line is queued before the thread is started or woken, so its next drain always
            // sees it.
            queLogs.add(sb.toString());
            if (logThread == null)
            {
                // LogThread.start opens the writer before the thread begins running.
                logThread = new LogThread();
                logThread.start();
            }
            else
            {
                // notifyAll requires holding logThread's monitor. run() holds that monitor except
                // while inside wait(), so a caller can block here until the thread finishes
                // draining. This ordering also means a wake-up cannot be lost between the last
                // poll and wait().
                synchronized (logThread)
                {
                    if (logThread != null)
                    {
                        logThread.notifyAll();
                    }
                }
            }
        }
    }

    /**
     * Synchronized on LogUtil so the writer thread's reopen and the first start cannot open
     * writers at the same time. If storage is not mounted, bw stays null, file logging is turned
     * off and the thread writes nothing.
     */
    private static synchronized void initWriter()
    {
        if (queLogs.size() > MAX_CACHE_SIZE)
        {
            queLogs.clear();
        }
        // An open writer is closed before a new one is opened over the same file.
        if (bw != null)
        {
            try
            {
                bw.close();
                bw = null;
            }
            catch (IOException e)
            {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        try
        {
            boolean mExternalStorageWriteable = false;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state))
            {
                mExternalStorageWriteable = true;
            }
            else
            {
                // Once cleared, this flag is never set again, so the writer is not reopened later
                // in the process.
                IS_NEED_FILELOG = false;
            }
            if (mExternalStorageWriteable)
            {
                File file = new File(LOG_FILE.substring(0, LOG_FILE.lastIndexOf("/")));
                if (!file.exists())
                {
                    IS_NEED_FILELOG = false;
                }
                else
                {
                    // Append mode keeps earlier lines from previous runs in the file.
                    fileOutputStream = new FileOutputStream(LOG_FILE, true);
                    outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                    bw = new BufferedWriter(outputStreamWriter);
                }
            }

        }
        catch (Exception ioe)
        {
            try
            {
                if (bw != null)
                {
                    bw.close();
                }
                if (outputStreamWriter != null)
                {
                    outputStreamWriter.close();
                }
                if (fileOutputStream != null && fileOutputStream.getFD().valid())
                {
                    fileOutputStream.close();
                }
                Log.e(TAG, ioe.getMessage(), ioe);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private static class LogThread extends Thread
    {
        /**
         * Synchronized on the thread object, so initWriter completes before run() can start.
         */
        @Override
        public synchronized void start()
        {
            initWriter();
            super.start();
        }

        @Override
        public synchronized void run()
        {
            while (true)
            {
                if (bw != null)
                {
                    String log = null;
                    // Each line is flushed as soon as it is written, so the file stays current
                    // even if the process dies. A line whose write fails is not queued again.
                    while ((log = queLogs.poll()) != null)
                    {
                        try
                        {
                            bw.write(log);
                            bw.newLine();
                            bw.flush();
                        }
                        catch (IOException e)
                        {
                            Log.e(TAG, e.getMessage(), e);
                            // Reopens the file so the following queued lines go to a fresh writer.
                            initWriter();
                        }
                    }
                }
                try
                {
                    // Runs while the thread still holds its own monitor from the drain. The
                    // monitor is released only here, and the thread wakes on the notifyAll in
                    // writeLogToFile.
                    wait();
                }
                catch (InterruptedException e)
                {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        /**
         * Closes the streams and clears bw; the thread keeps waiting and skips draining until
         * initWriter runs again.
         */
        @Deprecated
        public void destroy()
        {
            try
            {
                if (bw != null)
                {
                    bw.close();
                }
                if (outputStreamWriter != null)
                {
                    outputStreamWriter.close();
                }
                if (fileOutputStream.getFD().valid())
                {
                    fileOutputStream.close();
                }
            }
            catch (IOException e)
            {
                Log.e(TAG, e.getMessage(), e);
            }
            bw = null;
        }
    }

    // Masks values that follow sensitive XML tags, JSON keys and key= pairs
    private static String replaceSensiviveInfo(String msg)
    {
        if (msg == null)
        {
            return msg;
        }
        String[] keyStringArray =
                {
                        "CurrentPin", "NewPin", "PukCode", "SimSavepinPIN", "OldPassword",
                        "NewPassword", "imei", "Imei", "imsi", "Imsi", "Msisdn", "Esn", "Meid",
                        "WPSPin", "WifiAuthSecret", "WifiWepKey1", "WifiWepKey2", "WifiWepKey3",
                        "WifiWepKey4", "WifiWpapsk", "WifiWep128Key1", "WifiWep128Key2",
                        "WifiWep128Key3", "WifiWep128Key4", "MixWifiWpapsk", "wifiwisprpwd",
                        "Password", "Content", "Phone", "SesInfo", "TokInfo", "SimLockCode",
                        "password", "CurrentPassword"
                };
        String[] keyStringArrayJson =
                {
                        "WifiWpsApPinCode", "WifiWpsPinCode", "SipNumber", "wifiwisprpwd",
                        "Password", "rakey", "upassword", "SerialNumber", "confirmpwd", "newpwd",
                        "curpwd", "wpakey", "WpaPreSharedKeyTemp", "WpaPreSharedKey", "password",
                        "SessionID_R3", "SessionID", "CurrentPassword"
                };
        // Builds one lookbehind alternation with a bounded length, as Java requires, for "<Key>",
        // "\"Key\":" and "Key=". Each match is then masked up to the next '<', ',' or ';'. For
        // example, "<imei>123</imei>" becomes "<imei>*****</imei>", and "newpwd=abc;x" becomes
        // "newpwd=*****;x".
        StringBuffer regexBuilder = new StringBuffer("(?<=<");
        regexBuilder.append(keyStringArray[0]);
        regexBuilder.append(">");
        for (int i = 1; i < keyStringArray.length; i++)
        {
            regexBuilder.append("|");
            regexBuilder.append("<");
            regexBuilder.append(keyStringArray[i]);
            regexBuilder.append(">");
        }
        for (int i = 0; i < keyStringArrayJson.length; i++)
        {
            regexBuilder.append("|");
            regexBuilder.append("\"");
            regexBuilder.append(keyStringArrayJson[i]);
            regexBuilder.append("\":");

            regexBuilder.append("|");
            regexBuilder.append(keyStringArrayJson[i]);
            regexBuilder.append("=");
        }
        regexBuilder.append("|");
        regexBuilder.append("WepKey");
        regexBuilder.append("=");
        regexBuilder.append(")[^<,;]+");
        // The pattern is rebuilt and compiled on every call.
        Pattern p = Pattern.compile(regexBuilder.toString());
        Matcher matcher = p.matcher(msg);
        msg = matcher.replaceAll("*****");

        // A second pass masks everything inside the braces after "WepKey", up to the first '}'.
        // For example, "\"WepKey\":{\"k1\":\"a\"}" becomes "\"WepKey\":{*****}".
        regexBuilder = new StringBuffer("(?<=");
        regexBuilder.append("\"");
        regexBuilder.append("WepKey");
        regexBuilder.append("\":\\{");
        regexBuilder.append(")[^\\}]+");
        p = Pattern.compile(regexBuilder.toString());
        matcher = p.matcher(msg);
        msg = matcher.replaceAll("*****");

        return msg;
    }
}
