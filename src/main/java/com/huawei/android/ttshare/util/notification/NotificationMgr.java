/*
 * Builds, posts and removes the ongoing music-playback notification for one playback device.
 * updateMusicNotification asks MediaPlayerManager what that device is playing. It fills a custom
 * RemoteViews layout with the title, artist and cover art, plus previous, play/pause and next
 * buttons whose taps send broadcasts carrying the device id, then posts it under
 * NOTIFICATION_MUSIC. cancelMusicNotification removes that same id. The last cover bitmap is held
 * in mMusicThumb so it can be recycled when a different one replaces it or when the notification
 * is cancelled.
 */
package com.huawei.android.ttshare.util.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.RemoteViews;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.magicbox.info.AudioDataInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.util.LogUtil;

public class NotificationMgr {
    private static final String LOG_TAG = "IShare.notification";

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static NotificationMgr instance = null;

    /**
     * Ids passed to NotificationManager, so posting or cancelling with NOTIFICATION_MUSIC always
     * addresses the same entry; NOTIFICATION_UPLOAD has the same value as
     * NotificationProgressMgr.NOTIFICATION_UPLOAD.
     */
    public static final int NOTIFICATION_MUSIC = 1987;
    public static final int NOTIFICATION_UPLOAD = 1988;

    private Context mContext = null;
    /**
     * Device id from the latest update call; here it is only logged.
     */
    private String mDeviceId;
    private Bitmap mMusicThumb = null;

    private NotificationMgr(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so concurrent first calls create one instance; the application context is
     * stored so the singleton holds no Activity.
     */
    public synchronized static NotificationMgr getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationMgr(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * isPausing overrides isPlaying for the middle button: if isPausing is true it shows play and
     * sends the play action. Otherwise isPlaying picks the button, so (isPlaying=true,
     * isPausing=false) gives the pause icon and the pause broadcast.
     */
    public void updateMusicNotification(boolean isPlaying, String deviceId,
            boolean isPausing) {
        String TAG = "IShare.updateMusicNotification";

        LogUtil.w(TAG, "isPlaying-----deviceId---" + isPlaying + deviceId);
        // Stored before the early return, so mDeviceId follows the latest call even when nothing
        // is posted.
        mDeviceId = deviceId;

        // While the app's activity is on top, nothing is posted or cancelled and any existing
        // notification stays as it was.
        if (DlnaApplication.isTopActivity()) {
            return;
        }

        PlayingInfo playingInfo = MediaPlayerManager.getInstance()
                .getPlayingInfo(deviceId);
        // Missing playback data or a media type other than "audio" removes the notification
        // instead of leaving stale content.
        if (playingInfo == null || playingInfo.getPlayListItemInfo() == null
                || playingInfo.getPlayListItemInfo().getItemNode() == null
                || !playingInfo.getPlayListItemInfo().getItemMediaType()
                        .equals("audio")) {
            cancelMusicNotification();
            return;
        }

        Notification notification = new Notification();
        notification.icon = R.drawable.icon;

        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        Intent intent = new Intent(mContext, MusicPlayerActivity.class);
        intent.putExtra("IS_FROM_PLAYING", true);
        // Tapping the body opens MusicPlayerActivity with IS_FROM_PLAYING set; the request code is
        // NOTIFICATION_MUSIC.
        PendingIntent pt = PendingIntent.getActivity(mContext,
                NOTIFICATION_MUSIC, intent, 0);
        notification.contentIntent = pt;

        RemoteViews mRemoteView = new RemoteViews(mContext.getPackageName(),
                R.layout.notificationbar_music);
        String title = null;
        String artist = null;
        Bitmap musicThumb = null;

        // An AudioDataInfo gives only title and artist, so the default icon is shown; any other
        // node is cast to DLNAAudioInfo and its cover is read from its data source.
        if (playingInfo.getPlayListItemInfo().getItemNode() instanceof AudioDataInfo) {
            AudioDataInfo audiodatainfo = (AudioDataInfo) (playingInfo
                    .getPlayListItemInfo().getItemNode());
            title = audiodatainfo.getTitle();
            artist = audiodatainfo.getmArtist();
        } else {
            DLNAAudioInfo audioinfo = (DLNAAudioInfo) (playingInfo
                    .getPlayListItemInfo().getItemNode());
            title = audioinfo.getTitle();
            artist = audioinfo.getArtist();
            musicThumb = getThumbnail(audioinfo);
        }

        if (musicThumb != null) {
            mRemoteView.setImageViewBitmap(R.id.icon, musicThumb);
            // The old cover is recycled only when it is a different object from the one just set
            // on the view.
            if (mMusicThumb != null && !mMusicThumb.isRecycled()
                    && mMusicThumb != musicThumb) {
                mMusicThumb.recycle();
            }
            mMusicThumb = musicThumb;
        } else {
            mRemoteView.setImageViewResource(R.id.icon, R.drawable.icon);
        }

        mRemoteView.setImageViewResource(R.id.pre_fg,
                R.drawable.btn_playback_pre);
        mRemoteView.setImageViewResource(R.id.next_fg,
                R.drawable.btn_playback_next);

        if (isPausing) {
            mRemoteView.setImageViewResource(R.id.play_fg,
                    R.drawable.btn_playback_play);

        } else {
            mRemoteView.setImageViewResource(R.id.play_fg, isPlaying ? // 标志位位真的话是播放
                    R.drawable.btn_playback_pause
                    : R.drawable.btn_playback_play);
        }

        mRemoteView.setTextViewText(R.id.notification_music_name, title);
        mRemoteView.setTextViewText(R.id.notification_music_artist, artist);

        // Every button's broadcast carries the device id so the receiver acts on the right device.
        // The three use request code 0 but different actions, so they stay distinct
        // PendingIntents, and FLAG_CANCEL_CURRENT swaps in fresh extras on each update.
        Intent temp_intent_pre = new Intent(
                "com.huawei.notification.pre.song");
        temp_intent_pre.putExtra("BROADCAST_EXTRA_INFO_DEVICEID",
                deviceId);
        mRemoteView.setOnClickPendingIntent(R.id.pre_fg,
                PendingIntent.getBroadcast(mContext, 0, temp_intent_pre,
                        PendingIntent.FLAG_CANCEL_CURRENT));

        Intent temp_intent_next;
        // The middle button's action mirrors its icon: play when paused or not playing, pause
        // while playing.
        if (isPausing) {
            temp_intent_next = new Intent("com.huawei.notification.play");

        } else {
            temp_intent_next = new Intent(
                    isPlaying ? "com.huawei.notification.pause"
                            : "com.huawei.notification.play");
        }
        temp_intent_next.putExtra("BROADCAST_EXTRA_INFO_DEVICEID",
                deviceId);
        mRemoteView.setOnClickPendingIntent(R.id.play_fg,
                PendingIntent.getBroadcast(mContext, 0, temp_intent_next,
                        PendingIntent.FLAG_CANCEL_CURRENT));

        Intent temp_intent_pp = new Intent(
                "com.huawei.notification.next.song");
        temp_intent_pp.putExtra("BROADCAST_EXTRA_INFO_DEVICEID",
                deviceId);
        mRemoteView.setOnClickPendingIntent(R.id.next_fg,
                PendingIntent.getBroadcast(mContext, 0, temp_intent_pp,
                        PendingIntent.FLAG_CANCEL_CURRENT));

        LogUtil.w(TAG, "mDeviceId---" + mDeviceId);

        notification.contentView = mRemoteView;
        NotificationManager nm = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the same id replaces the previous music notification in place.
        nm.notify(NOTIFICATION_MUSIC, notification);

    }

    public void cancelMusicNotification() {
        NotificationManager nm = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_MUSIC);
        // The cover is freed once the notification that showed it is gone.
        if (mMusicThumb != null && !mMusicThumb.isRecycled()) {
            mMusicThumb.recycle();
        }
    }

    /**
     * MediaMetadataRetriever needs API level 10.
     */
    @TargetApi(10)
    private Bitmap getThumbnail(DLNAAudioInfo audioinfo) {
        if (audioinfo == null)
            return null;
        MediaMetadataRetriever retriever = null;
        Bitmap bitmap = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(audioinfo.getData());
            byte[] b_bitmap = retriever.getEmbeddedPicture();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The decoded bitmap is tagged with the screen density from GlobalVariables.
            opt.inPurgeable = true;
            opt.inDensity = GlobalVariables.getDENSITY_DPI();
            if (b_bitmap != null) {
                bitmap = BitmapFactory.decodeByteArray(b_bitmap, 0,
                        b_bitmap.length, opt);
            }

        } catch (Exception e) {
            LogUtil.w(LOG_TAG, e);
        } finally {
            // Released in finally so the retriever is freed on success and on failure; an
            // IOException from release is only logged.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    LogUtil.w(LOG_TAG, e);
                }
            }
        }
        return bitmap;
    }

}
