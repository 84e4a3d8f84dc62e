/*
 * Drives audio playback through the MediaPlayerManager singleton, passing the audio media type and
 * mDeviceId on every call. onCreate registers a broadcast receiver, then runs initPlay at once if
 * the player service is already started, or later when PLAYER_SERVICE_START arrives; mIsStarted
 * makes that happen only once. While resumed, a handler loop polls the position every 500 ms, and
 * broadcasts and the shuffle callback refresh the title and controls. Moving to another device
 * stops the old id, copies the playlist and index to the new id and plays there from the saved
 * position.
 */
package com.huawei.android.ttshare.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.DLNAAVInfo;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.info.AudioDataInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.fragment.MusicFragment;
import com.huawei.android.ttshare.util.MediaPlayerManagerUtils;
import com.huawei.android.ttshare.util.Utils;

import java.util.List;

/**
 * Music player screen. Plays the current song of the audio playlist the caller has set, on the
 * phone (device "-1") or on a renderer, and offers play/pause, previous, next, seek, volume, the
 * play mode and push to TV. On finish it returns the playing item's path and its play state.
 */
public class MusicPlayerActivity extends BaseActivity {

    /**
     * Told by the play list which item a shuffle pick chose when it fell back to its default value.
     */
    public interface NextSuffeIndexCallBackListener {
        void onSuccessedSeq(boolean isSuccess, int index);
    }

    /**
     * Passed as the media-type argument of every MediaPlayerManager call here, so all queries and
     * commands address the audio player.
     */
    private static final int MEDIA_TYPE_AUDIO = 2;

    private static final int MSG_SYNC_PROGRESS = 1;

    private static final int MSG_UPDATE_INFO = 2;

    /**
     * Delay in milliseconds before the progress message posts itself again, so the bar refreshes
     * about twice a second while resumed.
     */
    private static final int NUM_SYNC_PROGRESS_INTERVAL = 500;

    private MediaPlayerManager mMedia;

    /**
     * "-1" is what isLocalPlay tests for the phone. Any other id must parse as an Integer, because
     * updatePlayState uses it as a key into the renderer map. initPlay and switchToDevice replace
     * it, and every manager call reads it.
     */
    private String mDeviceId = "-1";

    /**
     * Makes initPlay run at most once, since both onCreate and the PLAYER_SERVICE_START broadcast
     * can call it.
     */
    private boolean mIsStarted;

    /**
     * True while the user drags the progress bar, so updateProgress leaves the bar alone and
     * polling does not pull the thumb from under the finger.
     */
    private boolean mIsSeeking;

    private MusicBroadcastReceiver mReceiver;

    private TextView mTxvName;

    private TextView mTxvArtist;

    private TextView mTxvModeInfo;

    private TextView mTxvPushInfo;

    private TextView mTxvCurrent;

    private TextView mTxvTotal;

    private ImageView mIvPlayMode;

    private ImageView mIvChooseDevice;

    private ImageButton mBtnPlay;

    private ImageButton mBtnBeam;

    private ImageButton mBtnVolume;

    private SeekBar mSkbProgress;

    private SeekBar mSkbVolume;

    private View mLayVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_music_layout);
        mTxvName = (TextView) findViewById(R.id.music_name);
        mTxvArtist = (TextView) findViewById(R.id.music_artist);
        mTxvModeInfo = (TextView) findViewById(R.id.tv_music_play_info);
        mTxvPushInfo = (TextView) findViewById(R.id.tv_music_play_tv);
        mTxvCurrent = (TextView) findViewById(R.id.tv_current_time);
        mTxvTotal = (TextView) findViewById(R.id.tv_total_time);
        mIvPlayMode = (ImageView) findViewById(R.id.iv_play_mode);
        mIvChooseDevice = (ImageView) findViewById(R.id.music_topbar_choose_icon);
        mBtnPlay = (ImageButton) findViewById(R.id.btn_control_play);
        mBtnBeam = (ImageButton) findViewById(R.id.btn_control_beam);
        mBtnVolume = (ImageButton) findViewById(R.id.btn_control_volume);
        mSkbProgress = (SeekBar) findViewById(R.id.sb_music_progress);
        mSkbVolume = (SeekBar) findViewById(R.id.volume_control_bar);
        mLayVolume = findViewById(R.id.rl_audio_volume_bar);
        mSkbProgress.setOnSeekBarChangeListener(mProgressListener);
        mSkbVolume.setOnSeekBarChangeListener(mVolumeListener);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Service start, play state, playing item and play error broadcasts, in local and remote
        // variants, plus renderer preemption.
        IntentFilter filter = new IntentFilter();
        filter.addAction("PLAYER_SERVICE_START");
        filter.addAction("PLAY_STATE_CHANGE_LOCAL_AUDIO");
        filter.addAction("PLAY_STATE_CHANGE_REMOTE_AUDIO");
        filter.addAction("PLAY_ITEM_CHANGE_LOCAL_AUDIO");
        filter.addAction("PLAY_ITEM_CHANGE_REMOTE_AUDIO");
        filter.addAction("PLAY_ERROR_LOCAL_AUDIO");
        filter.addAction("PLAY_ERROR_REMOTE_AUDIO");
        filter.addAction("AUDIO_DMR_PREEMPTED");
        mReceiver = new MusicBroadcastReceiver();
        registerReceiver(mReceiver, filter);

        // The receiver is registered before this check. So if the service is not started yet, its
        // later PLAYER_SERVICE_START broadcast still reaches initPlay.
        mMedia = MediaPlayerManager.getInstance();
        mMedia.init(getApplicationContext());
        if (mMedia.isPlayerServiceStarted()) {
            initPlay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first guarantees that only one self-reposting poll chain runs.
        mHandler.removeMessages(MSG_SYNC_PROGRESS);
        mHandler.sendEmptyMessage(MSG_SYNC_PROGRESS);
    }

    @Override
    protected void onPause() {
        // Stops the poll loop while the screen is not visible; onResume starts it again.
        mHandler.removeMessages(MSG_SYNC_PROGRESS);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        // Drops queued polls and info refreshes so none runs after the views are gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Hands the playing item's path and play state to the caller (HomeActivity, request 5).
     */
    @Override
    public void finish() {
        PlayListItemInfo item = getPlayingItem();
        Intent data = new Intent();
        // The extra is null when there is no item at the current index or the item has no media
        // node.
        data.putExtra(MusicFragment.PLAYING_ITEM_EXRTA,
                (item == null || item.getItemNode() == null) ? null : item.getItemNode().getData());
        // The raw play state of the current device goes back with it.
        data.putExtra(MusicFragment.PLAY_STATE, mMedia.getPlayState(MEDIA_TYPE_AUDIO, mDeviceId));
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * Runs once the player service is bound. Only a screen opened on the song already playing
     * leaves playback as it is.
     */
    private void initPlay() {
        if (mIsStarted) {
            return;
        }
        mIsStarted = true;
        Intent intent = getIntent();
        // A device given by the caller wins; otherwise the device currently playing audio is used.
        mDeviceId = intent.getStringExtra("CHOICED_DEVICE_ID");
        if (mDeviceId == null) {
            mDeviceId = MediaPlayerManagerUtils.getPlayingDevice("audio");
        }
        // The first argument of play is a start position (switchToDevice passes a saved one), so
        // here the current item starts from 0.
        if (MediaPlayerManagerUtils.getOpenType(intent) != MediaPlayerManagerUtils.OPEN_TYPE_PLAYING) {
            mMedia.play(0, MEDIA_TYPE_AUDIO, mDeviceId);
        }
        // Registered here so that shuffle picks from now on refresh the title through the handler.
        mMedia.setNextSuffeIndexCallBackListener(mNextSuffeListener);
        updatePlayMode(mMedia.getPlayMode(MEDIA_TYPE_AUDIO, mDeviceId));
        updateMusicInfo();
        updatePlayState();
    }

    /**
     * Single click handler for the screen's buttons, chosen by view id.
     */
    public void onButtonClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back_music) {
            finish();
        } else if (id == R.id.btn_control_play) {
            // States 2 and 3 are the ones updatePlayState shows a pause icon for, so they pause.
            // State 1 resumes, 5 is left alone, and any other state starts the current item from
            // position 0.
            int state = mMedia.getPlayState(MEDIA_TYPE_AUDIO, mDeviceId);
            if (state == 2 || state == 3) {
                mMedia.pause(MEDIA_TYPE_AUDIO, mDeviceId);
            } else if (state == 1) {
                mMedia.resume(MEDIA_TYPE_AUDIO, mDeviceId);
            } else if (state != 5) {
                mMedia.play(0, MEDIA_TYPE_AUDIO, mDeviceId);
            }
        } else if (id == R.id.btn_control_pre) {
            // The first-song limit applies only in in-order mode. An index of 0 or below,
            // including -1, shows a toast instead of calling playPre; other modes always call
            // playPre.
            if (isOrderly() && mMedia.getCurrentPlayingIndex(MEDIA_TYPE_AUDIO, mDeviceId) <= 0) {
                showToast(R.string.common_the_first_music, Toast.LENGTH_SHORT);
            } else {
                mMedia.playPre(MEDIA_TYPE_AUDIO, mDeviceId);
            }
        } else if (id == R.id.btn_control_next) {
            List<PlayListItemInfo> list = mMedia.getPlaylist(mDeviceId, MEDIA_TYPE_AUDIO);
            // Same limit at the end: with 5 items, index 4 is at least 5 - 1, so the toast
            // appears. A null playlist skips the check and goes straight to playNext.
            if (isOrderly() && list != null
                    && mMedia.getCurrentPlayingIndex(MEDIA_TYPE_AUDIO, mDeviceId) >= list.size() - 1) {
                showToast(R.string.common_the_last_music, Toast.LENGTH_SHORT);
            } else {
                mMedia.playNext(MEDIA_TYPE_AUDIO, mDeviceId);
            }
        } else if (id == R.id.iv_play_mode) {
            // in order (0) -> repeat list (2) -> repeat one (1) -> in order
            int mode = mMedia.getPlayMode(MEDIA_TYPE_AUDIO, mDeviceId);
            int next = mode == 0 ? 2 : (mode == 2 ? 1 : 0);
            mMedia.setPlayMode(next, MEDIA_TYPE_AUDIO, mDeviceId);
            // The icon follows the value just set rather than reading the mode back.
            updatePlayMode(next);
        } else if (id == R.id.btn_control_volume) {
            showVolumeBar(mLayVolume.getVisibility() != View.VISIBLE);
        } else if (id == R.id.btn_control_beam) {
            // On the phone the beam button offers renderers to push to; on a renderer it pulls
            // playback back to the phone.
            if (isLocalPlay()) {
                pushToDevice(false);
            } else {
                switchToDevice("-1", false);
            }
        } else if (id == R.id.music_topbar_choose_icon) {
            // The top-bar icon passes true for isForceShowList, while the beam button passes
            // false.
            pushToDevice(true);
        }
    }

    private boolean isLocalPlay() {
        // Calling equals on the constant gives false rather than throwing when mDeviceId is null.
        return "-1".equals(mDeviceId);
    }

    private boolean isOrderly() {
        // Mode 0 is in-order, the only mode in which previous and next stop at the ends of the
        // list.
        return mMedia.getPlayMode(MEDIA_TYPE_AUDIO, mDeviceId) == 0;
    }

    /**
     * May return null; every caller checks before using the item.
     */
    private PlayListItemInfo getPlayingItem() {
        return mMedia.getPlayListItemByIndex(MEDIA_TYPE_AUDIO, mDeviceId,
                mMedia.getCurrentPlayingIndex(MEDIA_TYPE_AUDIO, mDeviceId));
    }

    private void updateMusicInfo() {
        PlayListItemInfo item = getPlayingItem();
        if (item == null || item.getItemNode() == null) {
            return;
        }
        DLNAMediaInfo node = item.getItemNode();
        String artist = null;
        // Only these two node types carry an artist; for any other type the artist text is cleared
        // to null.
        if (node instanceof AudioDataInfo) {
            artist = ((AudioDataInfo) node).getmArtist();
        } else if (node instanceof DLNAAVInfo) {
            artist = ((DLNAAVInfo) node).getArtist();
        }
        // An empty or missing node title falls back to the item's name.
        mTxvName.setText(TextUtils.isEmpty(node.getTitle()) ? item.getItemName() : node.getTitle());
        mTxvArtist.setText(artist);
    }

    private void updatePlayState() {
        boolean local = isLocalPlay();
        mBtnBeam.setImageResource(local ? R.drawable.common_push : R.drawable.common_pull);
        mIvChooseDevice.setVisibility(local ? View.INVISIBLE : View.VISIBLE);
        mTxvPushInfo.setVisibility(local ? View.INVISIBLE : View.VISIBLE);
        // A renderer's friendly name comes from the DMR map keyed by the numeric id; a missing
        // entry shows the error name string.
        if (!local) {
            Device device = DeviceManager.getInstance().getDeviceDMRMap().get(Integer.valueOf(mDeviceId));
            String name = device == null ? getString(R.string.get_error_device_name) : device.getFriendlyName();
            mTxvPushInfo.setText(getString(R.string.player_play_other_device, name));
        }
        int state = mMedia.getPlayState(MEDIA_TYPE_AUDIO, mDeviceId);
        // Shows pause for the same states 2 and 3 that the play button treats as playing.
        mBtnPlay.setImageResource((state == 2 || state == 3) ? R.drawable.btn_playback_pause
                : R.drawable.btn_playback_play);
    }

    /**
     * Any mode other than 1 or 2, including 0, shows the in-order icon and text.
     */
    private void updatePlayMode(int mode) {
        if (mode == 2) {
            mIvPlayMode.setImageResource(R.drawable.icon_playmode_repeat_list);
            mTxvModeInfo.setText(R.string.player_string_repeat_list);
        } else if (mode == 1) {
            mIvPlayMode.setImageResource(R.drawable.icon_playmode_repeat_single);
            mTxvModeInfo.setText(R.string.player_string_repeat_single);
        } else {
            mIvPlayMode.setImageResource(R.drawable.icon_playmode_orderly);
            mTxvModeInfo.setText(R.string.player_string_orderly);
        }
    }

    private void updateProgress() {
        int position = mMedia.getPlayingPosition(MEDIA_TYPE_AUDIO, mDeviceId);
        int duration = mMedia.getDuration(MEDIA_TYPE_AUDIO, mDeviceId);
        // Skips while dragging, and when the player reports a negative position or a duration of 0
        // or less. That also keeps the division below from dividing by zero.
        if (mIsSeeking || position < 0 || duration <= 0) {
            return;
        }
        // The long cast keeps position times max from overflowing. With position 90000, duration
        // 180000 and max 1000, the bar goes to 500.
        mSkbProgress.setProgress((int) ((long) position * mSkbProgress.getMax() / duration));
        mTxvCurrent.setText(Utils.formatTime(position));
        mTxvTotal.setText(Utils.formatTime(duration));
    }

    private void showVolumeBar(boolean show) {
        mLayVolume.setVisibility(show ? View.VISIBLE : View.GONE);
        mBtnVolume.setImageResource(show ? R.drawable.media_control_button_volume_focus
                : R.drawable.media_control_button_volume);
        // The bar is reloaded from the player only when it opens, so it starts at the current
        // volume. This setProgress is not from the user, so the volume listener does not send it
        // back.
        if (show) {
            mSkbVolume.setProgress(mMedia.getVolume(MEDIA_TYPE_AUDIO, mDeviceId));
        }
    }

    private void pushToDevice(boolean isForceShowList) {
        // The chosen renderer's numeric id, as a string, becomes the target of switchToDevice. No
        // renderer, or a selection that is down, only shows a toast.
        MediaPlayerManagerUtils.pushToOtherDevice(this, false, isForceShowList,
                new MediaPlayerManagerUtils.PushCallBack() {
                    @Override
                    public void onSelectedDevice(Device device) {
                        switchToDevice(String.valueOf(device.getDeviceID()), false);
                    }

                    @Override
                    public void onDMRInvalid() {
                        showToast(R.string.common_no_renderer_exist, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSelectInvalidDevice(Device device) {
                        showToast(R.string.common_selected_dmr_down, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Moves the playlist and the playing position from the current device to deviceId ("-1" is
     * the phone). A renderer another phone took over (syncOnly) is left playing.
     */
    private void switchToDevice(String deviceId, boolean syncOnly) {
        List<PlayListItemInfo> list = mMedia.getPlaylist(mDeviceId, MEDIA_TYPE_AUDIO);
        // Nothing happens when the target is already current or there is no playlist to carry
        // over.
        if (deviceId.equals(mDeviceId) || list == null || list.isEmpty()) {
            return;
        }
        // Index and position are read from the old device before it is stopped and before
        // mDeviceId changes, since every later call uses the new id. A negative position is
        // clamped to 0.
        int index = mMedia.getCurrentPlayingIndex(MEDIA_TYPE_AUDIO, mDeviceId);
        int position = Math.max(0, mMedia.getPlayingPosition(MEDIA_TYPE_AUDIO, mDeviceId));
        // syncOnly is passed to stop for the old device.
        mMedia.stop(MEDIA_TYPE_AUDIO, syncOnly, mDeviceId);
        mDeviceId = deviceId;
        // The same list and index are installed on the new device, and play then starts there at
        // the saved position.
        mMedia.setPlaylist(1, mDeviceId, index, list);
        mMedia.play(position, MEDIA_TYPE_AUDIO, mDeviceId);
        // Refreshes the beam icon and the renderer name for the new device.
        updatePlayState();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_UPDATE_INFO is a one-shot refresh. MSG_SYNC_PROGRESS posts itself again each
            // time, so polling runs until onPause or onDestroy removes it.
            if (msg.what == MSG_UPDATE_INFO) {
                updateMusicInfo();
            } else if (msg.what == MSG_SYNC_PROGRESS) {
                updateProgress();
                sendEmptyMessageDelayed(MSG_SYNC_PROGRESS, NUM_SYNC_PROGRESS_INTERVAL);
            }
        }
    };

    // may be called on the player's thread, so the UI is refreshed through the handler
    private NextSuffeIndexCallBackListener mNextSuffeListener = new NextSuffeIndexCallBackListener() {
        @Override
        public void onSuccessedSeq(boolean isSuccess, int index) {
            // Only a refresh is posted; updateMusicInfo reads the playing item back from the
            // manager instead of using these arguments.
            mHandler.sendEmptyMessage(MSG_UPDATE_INFO);
        }
    };

    private SeekBar.OnSeekBarChangeListener mProgressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeking happens once, on release, not on every progress change.
            mIsSeeking = false;
            int duration = mMedia.getDuration(MEDIA_TYPE_AUDIO, mDeviceId);
            if (duration > 0) {
                // Progress is mapped back onto the duration: progress 250 of max 1000 with
                // duration 200000 seeks to 50000. A duration of 0 or less sends no seek.
                mMedia.seekTo((int) ((long) seekBar.getProgress() * duration / seekBar.getMax()),
                        MEDIA_TYPE_AUDIO, mDeviceId);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    private SeekBar.OnSeekBarChangeListener mVolumeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags send a volume, so setProgress calls made in code do not echo back to
            // the player.
            if (fromUser) {
                mMedia.setVolume(progress, MEDIA_TYPE_AUDIO, mDeviceId);
            }
        }
    };

    private class MusicBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The early return skips the refresh below, because initPlay already refreshes the
            // title and controls.
            if ("PLAYER_SERVICE_START".equals(action)) {
                initPlay();
                return;
            }
            if ("PLAY_ERROR_LOCAL_AUDIO".equals(action) || "PLAY_ERROR_REMOTE_AUDIO".equals(action)) {
                // The error code from the extra is mapped to a message, with the local flag taken
                // from the action name; -1 means there is no message to show.
                int res = MediaPlayerManagerUtils.getErrorMessageRes(intent.getIntExtra("BROADCAST_EXTRA_INFO", 0),
                        MEDIA_TYPE_AUDIO, "PLAY_ERROR_LOCAL_AUDIO".equals(action));
                if (res != -1) {
                    showToast(res, Toast.LENGTH_SHORT);
                }
            } else if ("AUDIO_DMR_PREEMPTED".equals(action) && !isLocalPlay()) {
                // Preemption is handled only while on a renderer, and control returns to the
                // phone.
                showToast(R.string.common_sync_dmr_steal, Toast.LENGTH_SHORT);
                switchToDevice("-1", true);
            }
            // Every other action, including play state and item changes, ends with a refresh of
            // the title and controls.
            updateMusicInfo();
            updatePlayState();
        }
    }
}
