/*
 * Shows a status-bar notification for file upload progress under NOTIFICATION_UPLOAD. The
 * constructor builds one Notification with a custom progress layout and starts a thread with its
 * own Looper, which creates mHandler. Callers send messages whose obj is an UploadRecord: what 8
 * updates the percentage and bar, and what 2 shows cancelled or complete text and makes the entry
 * clearable. Each such message also refreshes the size text and re-posts. The single Notification
 * object and isTaskCancel are shared between calling threads and the handler thread.
 */
package com.huawei.android.ttshare.util.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;
import com.huawei.android.ttshare.util.magicbox.util.BackUpUtil;

public class NotificationProgressMgr {

    /**
     * Same value as NotificationMgr.NOTIFICATION_UPLOAD.
     */
    public static final int NOTIFICATION_UPLOAD = 1988;

    private static NotificationProgressMgr instance = null;
    private Context mContext = null;
    /**
     * One Notification mutated in place by the handler and re-posted after each message.
     */
    Notification notification = null;
    NotificationManager notifyManager = null;
    /**
     * Set by cancelUploadProgressNotification and reset to false by the next what 2 message.
     */
    private boolean isTaskCancel = false;
    /**
     * Account name read once at init and shown in the ticker and completion text.
     */
    private String loginUser;

    private Handler mHandler = null;

    /**
     * Builds the notification without posting it, then starts the handler thread.
     */
    public NotificationProgressMgr(Context context) {
        mContext = context;
        initUploadProgressNotification();
        // 启动进度条线程
        ProgressThread pt = new ProgressThread();
        pt.start();
    }

    /**
     * Returns null until ProgressThread has run far enough to create the handler, so messages
     * cannot be sent right after construction.
     */
    public Handler getmHandler() {
        return mHandler;
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Created lazily with the application context.
     */
    public static NotificationProgressMgr getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationProgressMgr(
                    context.getApplicationContext());
        }
        return instance;

    }

    private void initUploadProgressNotification() {
        // Falls back to an empty name if the preference is unset.
        loginUser = SharedPreferenceManager.getInstance().getString(
                "backup_appoint_account", "");
        // 实例化通知管理器NotificationManager
        notifyManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 实例化通知Notification
        notification = new Notification();
        notification.icon = R.drawable.ic_icon;
        // 在顶部状态栏中的提示信息
        String uploadingLabel = mContext.getResources().getString(
                R.string.file_uploading);
        // Ticker reads as label + ":(" + account + ")"; with an empty account it ends in ":()".
        notification.tickerText = uploadingLabel + ":" + "(" + loginUser + ")";

        // 只有这行是关键，使其他位置滑动不清除
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // 不被“全部清除”清除
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // 整个视图
        RemoteViews view = new RemoteViews(mContext.getPackageName(),
                R.layout.notificationbar_progress);
        notification.contentView = view;

        // 通知被点击后的动作
        PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                NOTIFICATION_UPLOAD, new Intent(), 0);
        notification.contentIntent = contentIntent;

    }

    /**
     * Removes the entry and sets the flag; a later what 2 message posts the notification again,
     * this time with the cancelled text.
     */
    public void cancelUploadProgressNotification() {
        notifyManager.cancel(NOTIFICATION_UPLOAD);
        isTaskCancel = true;
    }

    class ProgressThread extends Thread {
        @Override
        public void run() {
            // 子线程建立 Looper
            Looper.prepare();
            // Created after Looper.prepare, so the handler is bound to this thread's looper and
            // handleMessage runs here.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Messages without an UploadRecord in obj are dropped and nothing is posted.
                    if (msg.obj == null) {
                        return;
                    } else {
                        UploadManagerDataDefine.UploadRecord record = null;

                        if (msg.obj instanceof UploadManagerDataDefine.UploadRecord) {
                            record = (UploadManagerDataDefine.UploadRecord) msg.obj;
                        }
                        if (record == null) {
                            return;
                        }
                        int progress = 0;
                        // A zero result from Util.getProgress becomes 1 once any bytes are
                        // uploaded, so a started upload never shows 0%. For example, uploadLength
                        // 0 gives 0, while uploadLength 5 with getProgress 0 gives 1.
                        if (Util.getProgress(record.uploadLength,
                                record.fileSize) == 0 ) {
                            if(record.uploadLength==0){
                                progress = 0; 
                            }else
                              progress = 1;
                        } else {
                            progress = Util.getProgress(record.uploadLength,
                                    record.fileSize);

                        }
                        // Any other what value only refreshes the size text and re-posts.
                        switch (msg.what) {
                            case 8:
                                notification.icon = R.drawable.ic_icon;
                                String upload = mContext.getResources()
                                        .getString(R.string.upload);
                                notification.contentView.setTextViewText(
                                        R.id.noti_tv_pro, upload + " "
                                                + progress + "%");
                                // Determinate bar with max 100, so progress is used directly as a
                                // percentage.
                                notification.contentView.setProgressBar(
                                        R.id.noti_pd_pro, 100, progress, false);
                                break;

                            case 2:
                                notification.icon = R.drawable.anim3;
                                // Cancellation text wins over completion and consumes the flag.
                                if (isTaskCancel == true) {
                                    String uploadTaskCancel = mContext.getResources()
                                            .getString(R.string.upload_task_cancel);
                                    notification.tickerText = uploadTaskCancel;
                                    notification.contentView.setTextViewText(
                                            R.id.noti_tv_pro,
                                            uploadTaskCancel);
                                    isTaskCancel = false;
                                } else {
                                    // Completion text and a full bar are set only when BackUpUtil
                                    // reports auto backup switches not all off; otherwise the last
                                    // progress text stays.
                                    boolean autoSwitchIsOn = BackUpUtil
                                            .getInstance().isAutoSwitchNotAllOff();
                                    if (autoSwitchIsOn) {
                                        String uploadComplete = String
                                                .format(mContext.getResources()
                                                        .getString(
                                                                R.string.upload_complete),
                                                        loginUser);
                                        notification.tickerText = uploadComplete;
                                        notification.contentView
                                                .setTextViewText(R.id.noti_tv_pro,
                                                        uploadComplete);
                                        notification.contentView
                                                .setProgressBar(R.id.noti_pd_pro,
                                                        100, 100, false);
                                    }
                                }
                                // Both branches reset the backup state to INIT and clear both
                                // flags, letting the user dismiss the entry.
                                BackUpUtil.setmState(Contents.BackUpUtilState.INIT);
                                notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
                                // 允许被清除
                                notification.flags &= ~Notification.FLAG_NO_CLEAR;
                                break;

                            default:
                                break;
                        }
                        
                        //显示进度 
                        notification.contentView.setTextViewText(R.id.noti_size,
                                    Util.humanReadableFilesize(record.uploadLength)
                                    + "/"
                                    + Util.humanReadableFilesize(record.fileSize));
                        
                        // Re-posting under the same id updates the existing entry.
                        notifyManager.notify(NOTIFICATION_UPLOAD, notification);
                    }
                }
            };

            // 开始消息循环
            Looper.loop();
        }
    }
}
