/*
 * Runs an app self-update flow: it asks UpdateManager to check for a new version, turns the
 * replies into messages for a caller's Handler and an update dialog, and once the user confirms,
 * it installs a package that is already present or starts a download shown in a status bar
 * notification. UpdateManager is given updateHandler, which stores the version details and
 * changelog from each check in fields. The dialog and the MD5 check before installing later read
 * those fields. NotifyManager redraws the notification on its own Looper thread, and
 * NotifyBroadcast reacts to taps on that notification. The two coordinate through downStatus.
 * Callers get an instance from getUpdateUI, call doUpdateCheck, and call close when finished.
 */
package com.huawei.multiscreen.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.multiscreen.update.bean.ElementFile;
import com.huawei.multiscreen.update.util.DialogCreater;
import com.huawei.multiscreen.update.util.Util;
import com.huawei.mytimeapp.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * management the update UI
 */

public class UpdateUI implements DialogCreater.GateWayDialog.IDialogCallback
{
    /**
     * The codes from here to NETWORK_ERROR_NOT_UPDATE_SHOW are Message.what values that
     * updateHandler receives from UpdateManager.
     */
    public static final int DIALOG_UPDATE_REMIND_HAVE_NOUPDATE = 0x2000;

    public static final int DIALOG_UPDATE_REMIND_HAVE_NEWVERSION = 0x2001;

    public static final int DIALOG_UPDATE_REMIND_DOWN_BEGIN = 0x2002;

    public static final int DIALOG_UPDATE_REMIND_DOWN_DONE = 0x2003;

    public static final int DIALOG_UPDATE_REMIND_NET_ERROR = 0x2004;

    public static final int DIALOG_UPDATE_REMIND_CANNOT_CHECK_FOR_UPDATE = 0x2010;

    public static final int DIALOG_UPDATE_NOT_AVAILABLE = 0x2011;

    public static final int NETWORK_ERROR_NOT_UPDATE_SHOW = 0x2012;

    public static final int DIALOG_UPDATE_REMIND_UPDATE_NET_ERROR = 0x00E6;

    /**
     * Dialog id passed to GateWayDialog.showDialog and matched again in processDialog when a
     * button is pressed.
     */
    public static final int DIALOG_UPDATE_REMIND = 0x00DE;

    public static final int DIALOG_UPDATE_REMIND_TIMER_CALL = 0x00E1;

    /**
     * The what codes for NotifyManager's handler. The first carries an int progress and redraws
     * the progress view. The second carries a success boolean and ends that thread.
     */
    public static final int NOTIFICATON_SEND_UPDATE = 0x00E7;

    public static final int NOTIFICATON_SEND_UPDATE_FINISH = 0x00E8;

    /**
     * The CALL_ codes are what updateHandler and handlerCheck send to the caller's mHandler as
     * empty messages.
     */
    public static final int CALL_FLAG_BUTTON_POSITIVE = 0x10000012;

    public static final int CALL_FLAG_BUTTON_NEGATIVE = 0x10000013;

    public static final int CALL_FLAG_CHECK_ERROR = 0x10000014;

    public static final int CALL_FLAG_TIMER_CALL = 0x10000015;

    public static final int CALL_FLAG_HAVE_NOUPDATE = 0x10000016;

    public static final int CALL_FLAG_CLOSE_WAITING = 0x10000017;

    public static final int CALL_FLAG_SHOW_UPDATE_DIALOG = 0x10000018;

    public static final int CALL_FLAG_SHOW_UPDATE_NOT_AVAILABLE = 0x10000019;
    
    public static final int CALL_NETWORK_ERROR_NOT_UPDATE_SHOW = 0x10000020;

    private static final String TAG = "update";

    private Context mContext;

    private static UpdateUI updateUI;

    private String versioncode;

    private String versionName;

    private String versionSize;

    /**
     * Created in the constructor with updateHandler, so every check and download result comes back
     * through that handler.
     */
    private UpdateManager update;

    private String fileName;

    private String md5;

    private String upContent;

    /**
     * Set from the flag passed to doUpdateCheck. When true, a check that finds no new version is
     * reported as CALL_FLAG_HAVE_NOUPDATE, and the dialog is not shown directly.
     */
    private boolean checkfromHelpActivity = false;
    
    /**
     * Cleared by close so that updateHandler drops any message that arrives afterwards.
     */
    private boolean canUpdateHandler = true;

    /**
     * The caller's Handler. Every send checks it for null, because close clears it.
     */
    private Handler mHandler;

    /**
     * Only created when the user accepts a download, so it is null until then and every use checks
     * for that.
     */
    private NotifyManager notifyManager = null;

    private NotifyBroadcast notifyBroadcast;
    
    /**
     * Download states kept in downStatus. They are static but never reassigned, and downStatus
     * starts at -1, the value of DOWNNOTSTART.
     */
    private static int DOWNLOADING = 0;
    
    private static int DOWNERROR = 1;
    
    private static int DOWNFINISH = 2;
    
    private static int DOWNNOTSTART = -1;
    
    private static final String PROGRESS = "progress";

    private int downStatus = -1;
    
    /**
     * Last progress value forwarded to the notification. It starts at -1 so that the first
     * reported value, even 0, is always shown.
     */
    private int lastProgress = -1;
    
    private UpdateUI(Context context)
    {
        mContext = context;
        // Field initializers run before the constructor body, so updateHandler already exists when
        // it is handed over here. Its no-argument Handler binds to the looper of the thread that
        // builds this object.
        update = new UpdateManager(context, updateHandler);
        IntentFilter intentfilter = new IntentFilter(NotifyManager.NOTIFY_BROADCAST);
        IntentFilter intentfilterCancle = new IntentFilter(NotifyManager.NOTIFY_CANCLE);
        notifyBroadcast = new NotifyBroadcast();
        // One receiver instance listens for both the notification tap action and the cancel button
        // action.
        context.registerReceiver(notifyBroadcast, intentfilter);
        context.registerReceiver(notifyBroadcast, intentfilterCancle);
    }

    /**
     * Detaches this object from its caller: mHandler is dropped, the receiver is unregistered (a
     * failure there, such as it not being registered, is only logged), and canUpdateHandler stops
     * updateHandler from acting on late messages.
     */
    public void close()
    {
        if (mHandler != null)
            mHandler = null;
        
        if (notifyBroadcast != null){
            try
            {
                mContext.unregisterReceiver(notifyBroadcast);
            }
            catch (Exception e)
            {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        canUpdateHandler = false;
    }
    
    
    /**
     * Stops a running download through UpdateManager; used only by the notification's cancel
     * button.
     */
    private void closeDown(){
        if (update != null){
            update.cancleDownload();
        }
    }

    /**
     * get the UpdateUI object
     * 
     * @param context
     * @param handler
     * @return
     */
    public static UpdateUI getUpdateUI(Context context, Handler handler)
    {
        // Each call builds a new instance, registering a new receiver, and replaces the static
        // reference. Callers must close the instance they hold to unregister its receiver.
        updateUI = null;
        updateUI = new UpdateUI(context);
        updateUI.setParameters(handler);
        return updateUI;
    }

    /**
     * set parameters
     * 
     * @param handler
     */
    private void setParameters(Handler handler)
    {
        mHandler = handler;
        canUpdateHandler = true;
    }

    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // After close, canUpdateHandler is false, so late results from UpdateManager are
            // ignored here.
            if (msg == null || !canUpdateHandler)
                return;
            switch (msg.what)
            {
                case DIALOG_UPDATE_REMIND_DOWN_BEGIN:
                    LogUtil.d(TAG, "DIALOG_UPDATE_REMIND_DOWN_BEGIN");
                    // A progress message without the "progress" key is ignored and leaves
                    // downStatus unchanged.
                    if (msg.getData() != null)
                    {
                        if (msg.getData().containsKey(PROGRESS))
                        {
                            LogUtil.d(TAG, msg.getData().getInt(PROGRESS) + " %");
                            int progress = msg.getData().getInt(PROGRESS);
                            String name = msg.getData().getString("name");
                            downStatus = DOWNLOADING;
                            // Only changed values reach the notification thread. For example,
                            // reports of 42, 42, 43 produce notification updates for 42 and 43
                            // only.
                            if (lastProgress != progress){
                                lastProgress = progress;
                                if (notifyManager != null)
                                {
                                    notifyManager.updateNotificationBar(NOTIFICATON_SEND_UPDATE, progress, name);
                                }
                            }
                        }
                    }
                    break;
                // A finished download switches the notification to its done text and then tries to
                // install straight away.
                case DIALOG_UPDATE_REMIND_DOWN_DONE:
                    LogUtil.d(TAG, "DIALOG_UPDATE_REMIND_DOWN_DONE");
                    downStatus = DOWNFINISH;
                    if (notifyManager != null)
                    {
                        notifyManager.updateNotificationBar(NOTIFICATON_SEND_UPDATE_FINISH, true, null);
                    }
                    install();
                    break;
                // A failed download leaves the notification showing the error text; tapping it
                // later resets downStatus through NotifyBroadcast.
                case DIALOG_UPDATE_REMIND_NET_ERROR:
                    LogUtil.d(TAG, "DIALOG_UPDATE_REMIND_NET_ERROR");
                    downStatus = DOWNERROR;
                    if (notifyManager != null)
                    {
                        notifyManager.updateNotificationBar(NOTIFICATON_SEND_UPDATE_FINISH, false, null);
                    }
                    break;
                case DIALOG_UPDATE_REMIND_HAVE_NEWVERSION:
                    LogUtil.d(TAG, " DIALOG_UPDATE_REMIND_HAVE_NEWVERSION");
                    handlerCheck(msg);
                    break;
                // From here on, each case only translates an UpdateManager code into the matching
                // CALL_ code for the caller. For example, DIALOG_UPDATE_NOT_AVAILABLE becomes
                // CALL_FLAG_SHOW_UPDATE_NOT_AVAILABLE.
                case DIALOG_UPDATE_REMIND_HAVE_NOUPDATE:
                    LogUtil.d(TAG, " DIALOG_UPDATE_REMIND_HAVE_NOUPDATE");
                    if(mHandler != null){
                        mHandler.sendEmptyMessage(CALL_FLAG_HAVE_NOUPDATE);
                    }
                    break;
                case DIALOG_UPDATE_REMIND_TIMER_CALL:
                    LogUtil.d(TAG, " DIALOG_UPDATE_REMIND_TIMER_CALL");
                    if(mHandler != null){
                        mHandler.sendEmptyMessage(CALL_FLAG_TIMER_CALL);
                    }
                    break;
                case DIALOG_UPDATE_REMIND_CANNOT_CHECK_FOR_UPDATE:
                    LogUtil.d(TAG, " DIALOG_UPDATE_REMIND_CANNOT_CHECK_FOR_UPDATE");
                    if (mHandler != null){
                        mHandler.sendEmptyMessage(CALL_FLAG_CHECK_ERROR);
                    }
                    break;
                case DIALOG_UPDATE_NOT_AVAILABLE:
                    LogUtil.d(TAG, " DIALOG_UPDATE_NOT_AVAILABLE");
                    if (mHandler != null){
                        mHandler.sendEmptyMessage(CALL_FLAG_SHOW_UPDATE_NOT_AVAILABLE);
                    }
                    break;
                case NETWORK_ERROR_NOT_UPDATE_SHOW:
                    LogUtil.d(TAG, " NETWORK_ERROR_NOT_UPDATE_SHOW");
                    if (mHandler != null){
                        mHandler.sendEmptyMessage(CALL_NETWORK_ERROR_NOT_UPDATE_SHOW);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * check whether the update is ok
     * 
     * @param msg
     */
    private void handlerCheck(Message msg)
    {
        // Reads the check result from the message Bundle. Any missing key, wrong type or missing
        // field ends in callNoUpdate, so the caller always hears CALL_FLAG_HAVE_NOUPDATE in those
        // cases.
        if (msg.getData() != null)
        {
            if (msg.getData().containsKey("fileCount"))
            {
                int fileCount = msg.getData().getInt("fileCount");
                // Only the last file entry is used. For example, fileCount 3 reads "versionInfo2",
                // while fileCount 0 looks up "versionInfo-1" and falls to callNoUpdate.
                if (msg.getData().containsKey("versionInfo" + (fileCount - 1)))
                {
                    if (msg.getData().getSerializable("versionInfo" + (fileCount - 1)) instanceof ElementFile)
                    {
                        ElementFile elementFile = (ElementFile) msg.getData().getSerializable(
                                "versionInfo" + (fileCount - 1));
                        if (elementFile == null)
                        {
                            callNoUpdate();
                        }
                        else
                        {
                            versioncode = elementFile.getVersionCode();
                            versionName = elementFile.getVersionName();
                            int size_v = 0;
                            // The size string is divided by 1048576 with integer division. For
                            // example, "5242880" gives 5 and then "5 M ", while anything under one
                            // megabyte shows as "0 M ".
                            if (elementFile.getSize() != null)
                                size_v = Integer.valueOf(elementFile.getSize()) / (1024 * 1024);
                            versionSize = String.valueOf(size_v) + " M ";

                            // When no changelog is present, upContent keeps whatever an earlier
                            // check left, which is null on a fresh instance.
                            String changelog = msg.getData().getString("changelog.xml");
                            if (changelog != null)
                            {
                                upContent = pullParse(new ByteArrayInputStream(changelog.getBytes()));
                            }
                            md5 = elementFile.getMD5();
                            fileName = elementFile.getDpath();

                            // All four values are needed later: the version for comparison, and
                            // the MD5 and file name for isUpdateFileExist in processDialog and
                            // install.
                            if (versioncode == null || versionName == null || md5 == null || fileName == null)
                            {
                                callNoUpdate();
                            }
                            else
                            {
                                boolean needUpdate = needShowUpdate(versioncode);
                                // This condition reduces to needUpdate || !checkfromHelpActivity.
                                // With the flag false and no update needed, it is entered but
                                // sends nothing to mHandler at all.
                                if ((checkfromHelpActivity && needUpdate)
                                        || checkfromHelpActivity == false)
                                {
                                    if (mHandler != null && needUpdate)
                                    {
                                        mHandler.sendEmptyMessage(CALL_FLAG_CLOSE_WAITING);
                                        mHandler.sendEmptyMessage(CALL_FLAG_SHOW_UPDATE_DIALOG);
                                    }
                                    
                                    // The dialog opens here only if MainHomeActivity reports that
                                    // it is resumed. Otherwise the update is merely recorded with
                                    // setHaveUpdate(true).
                                    if (checkfromHelpActivity == false && needUpdate){
                                        if(MainHomeActivity.isHasResume()){
                                            showDialog(false);
                                        }else{
                                            MainHomeActivity.setHaveUpdate(true);
                                        }
                                    }
                                }
                                else
                                {
                                    // Reached only when the flag is true and the installed version
                                    // already matches.
                                    if (mHandler != null)
                                    {
                                        mHandler.sendEmptyMessage(CALL_FLAG_HAVE_NOUPDATE);
                                    }
                                }
                            }

                        }
                    }
                    else
                    {
                        callNoUpdate();
                    }
                }
                else
                {
                    callNoUpdate();
                }
            }
            else
            {
                callNoUpdate();
            }
        }
        else
        {
            callNoUpdate();
        }

    }

    /**
     * check the versionCode
     * 
     * @param versioncode
     * @return
     */
    private boolean needShowUpdate(String versioncode)
    {
        // Compares version codes as plain strings, so any difference, higher or lower, counts as
        // needing an update.
        Util util = new Util(mContext);
        if (util.getPackageVersionCode().equals(versioncode))
            return false;
        else
            return true;
    }

    @SuppressLint("DefaultLocale")  
    private String pullParse(InputStream is)
    {

        StringBuilder sb_zh_cn = null;
        StringBuilder sb_en = null;
        // Builds two feature lists, one from "features"/"feature" and one from
        // "features_en"/"feature_en". Each item goes on its own line. For example, items A and B
        // give "A\nB" once the closing tag trims the last newline.
        XmlPullParser parser = Xml.newPullParser();
        try
        {
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        // A list builder is created only when its container tag is seen, so items
                        // outside a container are skipped.
                        if ("features".equals(parser.getName()))
                        {
                            if (sb_zh_cn == null)
                            {
                                sb_zh_cn = new StringBuilder();
                            }
                        }
                        else if ("features_en".equals(parser.getName()))
                        {
                            if (sb_en == null)
                            {
                                sb_en = new StringBuilder();
                            }
                        }
                        else if ("feature".equals(parser.getName()))
                        {
                            // Advances from the start tag to its text event so getText returns the
                            // item's content.
                            parser.next();
                            if (sb_zh_cn != null)
                            {
                                sb_zh_cn.append(parser.getText() + "\n");
                            }
                        }
                        else if ("feature_en".equals(parser.getName()))
                        {
                            parser.next();
                            if (sb_en != null)
                            {
                                sb_en.append(parser.getText() + "\n");
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        // drop the trailing line break
                        if ("features".equals(parser.getName()))
                        {
                            if (sb_zh_cn != null)
                            {
                                if (sb_zh_cn.length() > 0)
                                {
                                    sb_zh_cn.delete(sb_zh_cn.length() - 1, sb_zh_cn.length());
                                }
                            }

                        }
                        if ("features_en".equals(parser.getName()))
                        {
                            if (sb_en != null)
                            {
                                if (sb_en.length() > 0)
                                {
                                    sb_en.delete(sb_en.length() - 1, sb_en.length());
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }

        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Returns the list for the current locale. When that list was never started, the literal
        // text "null" is returned, and it then appears in the dialog.
        return isChineseLanguage() ? (sb_zh_cn == null ? "null" : sb_zh_cn.toString()) : (sb_en == null ? "null" : sb_en
                .toString());
    }

    private boolean isChineseLanguage()
    {
        // Both language and country must match, so zh with any country other than CN uses the
        // English list.
        String mlanguage = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if ("zh".equals(mlanguage) && "CN".equals(country))
            return true;
        else
            return false;
    }

    public void showDialog(Boolean cBox_ui)
    {
        // The dialog is shown only when the context is an Activity that is not finishing, since a
        // dialog needs a live window.
        if( mContext instanceof Activity &&
                !((Activity)mContext).isFinishing() ){
            DialogCreater.GateWayDialog.showDialog(mContext, mContext.getString(R.string.update_dialog_title),
                    updateDialogView(cBox_ui), this, null, DIALOG_UPDATE_REMIND,
                    mContext.getString(R.string.update_dialog_update_now), mContext.getString(R.string.msg_dialog_cancel));
        }
    }

    private View updateDialogView(Boolean cBox_ui)
    {

        View view = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.update_dialog_layout, null);
        TextView changeView = (TextView) view.findViewById(R.id.update_detail_content);
        LogUtil.e(TAG, "upContent = " + upContent);
        // Shows the changelog text chosen by pullParse in handlerCheck.
        changeView.setText(upContent);
        TextView txtVersion = (TextView) view.findViewById(R.id.update_version_label);
        // Fills the version label from versionName and versionSize as set by handlerCheck, for
        // example a name followed by "5 M ".
        txtVersion.setText(mContext.getString(R.string.update_dialog_newVersion, versionName, versionSize));
        return view;
    }

    /**
     * Dialog call back.
     * 
     * @param dialogId
     *            - dialog id
     * @param dialogView
     *            - dialog view
     * @param buttonId
     *            - button id.
     */
    public void processDialog(int dialogId, View dialogView, int buttonId)
    {
        // Called by GateWayDialog when a button is pressed. The update dialog is always closed
        // first, and only the positive button does more.
        switch (dialogId)
        {
            case DIALOG_UPDATE_REMIND:

                DialogCreater.GateWayDialog.closeDialog(mContext);

                switch (buttonId)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        if(md5 != null && fileName != null && update != null){
                            
                            String filepath;
                            try{
                                // The return value is either a path to an existing package, which
                                // is installed directly, or "false", which means a download is
                                // needed. An exception is reported as CALL_FLAG_CHECK_ERROR, and
                                // the break leaves the inner switch.
                                filepath = update.isUpdateFileExist(md5, fileName);
                            }catch(Exception e){
                                e.printStackTrace();
                                if (mHandler != null){
                                    mHandler.sendEmptyMessage(CALL_FLAG_CHECK_ERROR);
                                }
                                break;
                            }
                            if (null != filepath){
                                if (!"false".equals(filepath)){
                                    update.installApk(filepath);
                                }else{
                                    // A fresh notification thread is started for each accepted
                                    // download request.
                                    notifyManager = new NotifyManager(mContext);
                                    notifyManager.start();
                                    // A second confirmation while a download runs starts nothing
                                    // new.
                                    if (downStatus == DOWNLOADING){
                                        LogUtil.i(TAG, "isdownloading ...");
                                    }else{
                                        if (notifyManager != null)
                                        {
                                            LogUtil.d(TAG, "notifyManager.updateNotificationBar(NOTIFICATON_SEND_UPDATE,0);");
                                            // This call is dropped if the new thread has not yet
                                            // created its handler, because updateNotificationBar
                                            // ignores calls until then.
                                            notifyManager.updateNotificationBar(NOTIFICATON_SEND_UPDATE, 0, null);
                                        }
                                        LogUtil.i(TAG, "start down ....");
                                        // Reset so that the first progress report of this download
                                        // is always forwarded.
                                        lastProgress = -1;
                                        update.canDownload();
                                        update.downloadApk();
                                    }
                                }
                            }
                        }
                        break;
                }
                break;
            case DIALOG_UPDATE_REMIND_UPDATE_NET_ERROR:
                DialogCreater.GateWayDialog.closeDialog(mContext);
                break;

        }
    }

    /**
     * Required by IDialogCallback; dismissing a dialog needs no action here.
     */
    public void onDismiss(int dialogId){

    }

    /**
     * Called both when a download finishes and when the finished notification is tapped. Any
     * exception is only printed, so a failed install leaves downStatus at DOWNFINISH.
     */
    private void install(){
        if (update != null){
            try{
                // Only a download whose MD5 matches the one the file list gave is installed; a
                // finished download that differs is deleted.
                if (!"false".equals(update.isUpdateFileExist(md5, fileName))){
                    update.installApk();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Starts a new check. The answer arrives later on updateHandler, which then sees the flag
     * stored here.
     */
    public void doUpdateCheck(boolean isFromMain){
        this.checkfromHelpActivity = isFromMain;
        if(update != null){
            update.checkApk();
        }
    }

    public class NotifyBroadcast extends BroadcastReceiver
    {

        /**
         * Handles the notification's two actions. A tap installs a finished download or clears an
         * error state, and the cancel button stops a running download.
         */
        public void onReceive(Context context, Intent intent)
        {
            if (NotifyManager.NOTIFY_BROADCAST.equals(intent.getAction()))
            {
            // The tap only acts in these two states; a tap during a download does nothing.
            if (downStatus == DOWNFINISH)
                install();
            
            if (downStatus == DOWNERROR){
                LogUtil.i(TAG, "neterror");
                downStatus = DOWNNOTSTART;
                if (notifyManager != null)
                    notifyManager.cancel();
            }

                
            }
            if (NotifyManager.NOTIFY_CANCLE.equals(intent.getAction()))
            {
                // Cancel is honoured only while downloading, and downStatus then returns to
                // DOWNNOTSTART so a later confirmation can start over.
                if (downStatus == DOWNLOADING){
                    LogUtil.i(TAG, "stop");
                    closeDown();
                    if (notifyManager != null)
                        notifyManager.cancel();
                    downStatus = DOWNNOTSTART;
                }
                  
            }
        }
    }

    /**
     * Shared fallback for every incomplete or malformed check result in handlerCheck.
     */
    private void callNoUpdate(){
        if (mHandler != null){
            mHandler.sendEmptyMessage(CALL_FLAG_HAVE_NOUPDATE);
        }
    }
    
    /**
     * A thread with its own Looper that owns the download notification. Updates arrive as messages
     * whose obj is a Bundle holding "name" and "progress", where "progress" is an int for progress
     * and a boolean for the finish result.
     */
    public static class NotifyManager extends Thread
    {

        /**
         * A single fixed id, so each notify replaces the previous notification instead of adding
         * another.
         */
        private static final int NOTIFICATION_ID = 12;

        public static final String NOTIFY_BROADCAST = "UPDATE_BACKUP_NOTIFICATION_BROADCAST";

        public static final String NOTIFY_CANCLE = "UPDATE_BACKUP_NOTIFICATION_CANCEL";

        private Context mContext;

        private RemoteViews views;

        private NotificationManager mNotificationManager;

        private Notification notification;

        private Handler sendNotifyHandler;

        /**
         * Shows the progress row and hides the done text. For example, name "App" at 42 shows "App
         * " plus the downloading string and "42%", with the bar at 42 of 100.
         */
        public void setView(int progress, String name)
        {
            views.setViewVisibility(R.id.notify_cancle, View.VISIBLE);
            views.setViewVisibility(R.id.mytext, View.VISIBLE);
            views.setViewVisibility(R.id.mypro, View.VISIBLE);
            views.setViewVisibility(R.id.update_done_text, View.GONE);
            views.setTextViewText(R.id.mytext, name + " " + mContext.getString(R.string.update_downloading) + progress
                    + "%");
            views.setProgressBar(R.id.mypro, 100, progress, false);
        }

        /**
         * Swaps the progress row and cancel button for a single success or error line.
         */
        public void setDownFinishView(boolean isSuccessDown){
            if (isSuccessDown)
                views.setTextViewText(R.id.update_done_text, mContext.getString(R.string.update_down_finsh));
            else
                views.setTextViewText(R.id.update_done_text, mContext.getString(R.string.update_down_error));
            views.setViewVisibility(R.id.mytext, View.GONE);
            views.setViewVisibility(R.id.mypro, View.GONE);
            views.setViewVisibility(R.id.notify_cancle, View.GONE);
            views.setViewVisibility(R.id.update_done_text, View.VISIBLE);
        }
        
        @SuppressLint("HandlerLeak")
        public void run()
        {
            // The handler below needs this thread's own Looper, and loop() then blocks until close
            // quits it.
            Looper.prepare();
            sendNotifyHandler = new Handler()
            {
                public void handleMessage(Message msg)
                {
                    if (msg != null)
                    {
                        if (msg.what == NOTIFICATON_SEND_UPDATE)
                        {
                            LogUtil.d(TAG, "************************************************");
                            if (msg.obj != null && msg.obj instanceof Bundle)
                            {
                                
                                int progress = 0;
                                Bundle b = (Bundle) msg.obj;
                                // A Bundle without an int under "progress" draws the bar at 0.
                                Object o = b.get(PROGRESS);
                                if (o instanceof Integer){
                                    progress = (Integer)o;
                                }

                                LogUtil.d(TAG, ".................................................");
                                String name = b.getString("name");
                                setView(progress, name);
                                send();
                            }
                        }
                        if (msg.what == NOTIFICATON_SEND_UPDATE_FINISH)
                        {
                            if (msg.obj != null && msg.obj instanceof Bundle){
                                Object o = ((Bundle)msg.obj).get(PROGRESS);
                                boolean isSuccessDown = (Boolean)o;
                                setDownFinishView(isSuccessDown);
                                send();
                                // Posting the final view and quitting the Looper ends this thread,
                                // so each NotifyManager serves one download.
                                close();
                            }
                        }
                    }
                }
            };
            Looper.loop();

        }

        /**
         * Wraps an update as a Bundle message for this thread. The call is silently dropped while
         * sendNotifyHandler is null, which is the case before run has created it or after close.
         */
        private void updateNotificationBar(int what, Object o, String name)
        {
            if(sendNotifyHandler!=null){
                LogUtil.d(TAG, "updateNotificationBar()....notify............................");
                Message msg = new Message();
                msg.what = what;
                Bundle b = new Bundle();
                b.putString("name", name);
                if (o instanceof Boolean){
                    b.putBoolean(PROGRESS, (Boolean)o);
                } else if(o instanceof Integer){
                    b.putInt(PROGRESS, (Integer)o);
                }
                msg.obj = b;
                sendNotifyHandler.sendMessage(msg);
            }
        }

        /**
         * Reposts the shared Notification, whose RemoteViews the set methods have just changed.
         */
        final void send()
        {
            if(mNotificationManager!=null){
                LogUtil.d(TAG, "send()....notify.........................");
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        /**
         * Clears the handler before quitting, so later updateNotificationBar calls are dropped
         * instead of going to a dead looper.
         */
        final void close()
        {
            if (sendNotifyHandler != null)
            {
                Looper looper = sendNotifyHandler.getLooper();
                sendNotifyHandler = null;
                if (looper != null)
                {
                    looper.quit();
                }
            }
        }

        /**
         * Removes the notification and stops the thread. Both steps are skipped when no
         * NotificationManager was obtained.
         */
        private void cancel(){
            if(mNotificationManager != null){
                mNotificationManager.cancel(NOTIFICATION_ID);
                close();
            }
        }
        /**
         * Builds the Notification with custom RemoteViews. The body tap broadcasts
         * NOTIFY_BROADCAST, and the cancel button broadcasts NOTIFY_CANCLE. Both use request code
         * 0, but their different actions keep the two PendingIntents apart.
         */
        public NotifyManager(Context ctx)
        {
            mContext = ctx;
            mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification();
            notification.icon = R.drawable.icon_multiscreen_pro;
            notification.tickerText = ctx.getResources().getString(R.string.update_down_waiting);
            Intent intent = new Intent(NOTIFY_BROADCAST);
            views = new RemoteViews(ctx.getPackageName(), R.layout.notify);
            PendingIntent contentIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent cancletent = new Intent(NOTIFY_CANCLE);
            PendingIntent cancleIntent = PendingIntent.getBroadcast(ctx, 0, cancletent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.notify_cancle, cancleIntent);
            notification.contentView = views;
            notification.contentIntent = contentIntent;
        }

        
    }
}
