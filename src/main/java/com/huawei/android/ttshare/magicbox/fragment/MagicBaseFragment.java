/*
 * Base fragment for the box's media list screens: it holds the shown items, the selection and the
 * clicked URL, and it opens a local player or pushes items to a renderer. itemClick copies the
 * public or user list into a playlist, registers it with MediaPlayerManager and starts the player
 * activity chosen by media type. pushMultiMediaToDMR asks the user for a device and hands the list
 * over there. The playback broadcast receiver forwards events to one observer.
 * setFragmentContentHelper, and for long clicks the multiple-choice listener, must be set before
 * the click handlers run, because those handlers use them without a null check.
 */
package com.huawei.android.ttshare.magicbox.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.android.ttshare.ui.fragment.FragmentContentHelper;
import com.huawei.android.ttshare.util.DownLoadFile;
import com.huawei.android.ttshare.util.MediaPlayerManagerUtils;
import com.huawei.android.ttshare.util.image.BitmapManager;
import com.huawei.android.ttshare.util.image.ImageBitmapManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressLint("InlinedApi")
public class MagicBaseFragment extends Fragment implements AdapterView.OnItemLongClickListener
{
    /**
     * Passed as the extra argument of pushToDMR for image and audio pushes, but not for video.
     */
    public static final String ISMAGICBOX = "magicbox";

    /**
     * itemClick takes its playlist from this list when mDisPlayPublic is true, and from
     * mDatasOfUser otherwise.
     */
    protected List<PlayListItemInfo> mDatas = new ArrayList<PlayListItemInfo>();

    // 选中的item
    protected List<PlayListItemInfo> mSelectedItemInfos = new ArrayList<PlayListItemInfo>();

    // my cloud 的数据
    protected List<PlayListItemInfo> mDatasOfUser = new ArrayList<PlayListItemInfo>();

    /**
     * true: 公有;<br>
     * false: 私有；
     */
    public boolean mDisPlayPublic = true;

    /**
     * Set by itemClick to the data string of the clicked item, then compared with the data of the
     * item that is playing now to tell whether the user reopened it.
     */
    protected String mPlayingUrl;

    // 保存被选中文件的地址
    protected HashSet<String> mSelectedFiles = new HashSet<String>();

    protected BroadcastReceiver receiver;

    protected IntentFilter filter;

    // 播放状态(播放/暂停/无数据)
    protected int mPlayState = 0;

    // 是否选中正在播放的文件项
    protected boolean mSelectedFilePlaying;

    /**
     * Set by registerPlayingItemChangedObserver; the receiver checks it for null before each
     * forward, so broadcasts that arrive before then are dropped.
     */
    private PlayingItemChangedObserver<Integer> mPlayingItemChangedObserver;

    public FragmentContentHelper<List<PlayListItemInfo>> mFragmentContentHelper;

    /**
     * onItemLongClick calls this with no null check, so it must be set before the list can be
     * long-pressed in normal mode.
     */
    protected onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListenr;

    /**
     * 回调函数，用于显示、隐藏进度条
     * 
     * @return
     */
    public M660XmlParser.UICallBackListener getUiCallBackListener() {
        return uiCallBackListener;
    }

    /**
     * Only stores the reference; the listener takes effect at the next long press.
     */
    public void setOnCancelMultipleChoiceClickListenr(
            onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListenr) {
        this.onCancelMultipleChoiceClickListenr = onCancelMultipleChoiceClickListenr;
    }

    /**
     * 回调函数，用于显示、隐藏进度条
     */
    public M660XmlParser.UICallBackListener uiCallBackListener;

    /**
     * Must run before itemClick, onItemLongClick or getIntentFromMediaType, since each of them
     * reads the media type or the mode from this helper.
     */
    public void setFragmentContentHelper(FragmentContentHelper<List<PlayListItemInfo>> fragmentContentHelper) {
        mFragmentContentHelper = fragmentContentHelper;
    }

    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler();

    /**
     * Takes the deleted rows out of a list's data on the UI thread, in the same step as the list
     * hears of it.
     */
    protected void removeOnUiThread(final List<PlayListItemInfo> data, final List<PlayListItemInfo> deleted,
            final BaseAdapter adapter) {
        // Removal and notification run in one posted runnable, so the adapter never sees the list
        // shrink without being told. Because it is posted, the list is unchanged when this method
        // returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                data.removeAll(deleted);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    public void loadData() {
    };

    /**
     * Hook for subclasses to show or hide their loading view; it does nothing here.
     */
    public void loadingView(boolean hasdata) {

    }

    /**
     * Subclasses supply getMediaType. The constructor calls it before the subclass's own fields
     * are set, so it must return a value that does not depend on those fields.
     */
    public static abstract class MagicMediaFragmentContentHelper implements FragmentContentHelper<List<PlayListItemInfo>>
    {

        public final Context mContext;

        /**
         * Thumbnail edge length in density-independent pixels, turned into real pixels in the
         * constructor.
         */
        private static final int ICON_SIZE = 72;

        public final int mThumbWidthPx;

        public final int mThumbHeightPx;

        public BitmapManager mBitmapManager;

        public int mSortType = 0;

        public MagicMediaFragmentContentHelper() {
            mContext = DlnaApplication.getContext();

            final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Turns 72 dp into pixels for this screen. For example, at density 1.5 the result is
            // 108.0, which the casts below truncate to 108 for both width and height.
            final float thumbSize = TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE, dm);
            mThumbHeightPx = (int) thumbSize;
            mThumbWidthPx = (int) thumbSize;
            // A media type of "image" gets the image-specific bitmap manager; any other type gets
            // the plain one.
            if (getMediaType().equals("image")) {

                mBitmapManager = new ImageBitmapManager(mContext);

            }
            else {
                mBitmapManager = new BitmapManager(mContext);
            }

        }

        /**
         * The default returns a new empty list each time; subclasses override this to load their
         * items.
         */
        @Override
        public List<PlayListItemInfo> loadItemList() {
            List<PlayListItemInfo> dlnaItemInfos = new ArrayList<PlayListItemInfo>();
            return dlnaItemInfos;
        }

    }

    /**
     * Returns true only when the list is non-empty and its first element is non-null. That result
     * says there was something to offer, not that a device was picked or the push succeeded. An
     * empty list returns false and shows no device picker.
     */
    protected boolean pushMultiMediaToDMR(List<PlayListItemInfo> datas, View parent, final String mediaType,
            final List<FloderDataInfo> mfolderinfo, final String currentPhotoType) {
        // 判斷是否有選中
        final List<PlayListItemInfo> selectedInfoList = new ArrayList<PlayListItemInfo>();

        // The callback works on this copy, so later changes to the caller's list do not reach the
        // playlist that gets pushed.
        selectedInfoList.addAll(datas);
        // A list whose first element is null counts as empty, so nothing is pushed.
        PlayListItemInfo first = selectedInfoList.isEmpty() ? null : selectedInfoList.get(0);

        boolean isSelectedAnyItem = false;

        if (selectedInfoList.size() > 0 && first != null) {
            isSelectedAnyItem = true;

            MediaPlayerManagerUtils.pushToOtherDevice(this.getActivity(), false,
                    new MediaPlayerManagerUtils.PushCallBack() {

                @Override
                public void onSelectedDevice(Device device) {
                    int mDeviceId = device.getDeviceID();

                    // The whole copied list becomes the playlist for the chosen device, starting
                    // at index 0.
                    MediaPlayerManager.getInstance().setPlaylist(1,
                            String.valueOf(mDeviceId), 0, selectedInfoList);

                    // 1.2 send to DMR
                    if ("image".equals(mediaType)) {
                        MediaPlayerManager.getInstance().pushToDMR(mDeviceId, 0, true, false, ImagePlayerActivity.class,
                                ISMAGICBOX, mfolderinfo, currentPhotoType);
                    }
                    else if ("audio".equals(mediaType)) {
                        MediaPlayerManager.getInstance().pushToDMR(mDeviceId, 0, false, false,
                                MusicPlayerActivity.class, ISMAGICBOX);
                    }
                    else if ("video".equals(mediaType)) {
                        MediaPlayerManager.getInstance().pushToDMR(mDeviceId, 0, false, false,
                                NativePlayerActivity.class);
                    }

                    // Lets a subclass leave selection mode after a push; both flags false mean
                    // neither a long click nor a cancel caused it.
                    notifiedUIChange(false, false);
                }

                @Override
                public void onDMRInvalid() {
                    DlnaApplication.showToast(R.string.common_no_renderer_exist, Toast.LENGTH_SHORT);
                }

                @Override
                public void onSelectInvalidDevice(Device device) {
                    DlnaApplication.showToast(R.string.common_selected_dmr_down, Toast.LENGTH_SHORT);
                }
            });
        }
        return isSelectedAnyItem;
    }

    /**
     * Keeps each item's checked flag and mSelectedFiles in step. For example, selecting all of
     * three items with data a, b and c leaves the set holding {a, b, c}, and clearing them empties
     * it again.
     */
    protected void setAllItemState(List<PlayListItemInfo> datas, boolean selectedstate) {
        for (PlayListItemInfo dlnaListItemInfo : datas) {
            dlnaListItemInfo.setChecked(selectedstate);

            // 2.2 刷新全选集合
            if (selectedstate) {
                mSelectedFiles.add(dlnaListItemInfo.getItemNode().getData());
            }
            else {
                mSelectedFiles.remove(dlnaListItemInfo.getItemNode().getData());
            }
        }
    }

    public void onSlectButtonClick() {
    };

    public int getSelectorFileNumber() {
        return 0;
    };

    /**
     * Builds a playlist from the list on screen, finds the device already playing this media type,
     * and starts the matching player activity at the clicked position. position must be a valid
     * index into the copied list; otherwise get throws.
     */
    protected void itemClick(AdapterView<?> parent, View view, int position, long id, List<FloderDataInfo> folderinfo,
            String currentPhotoType) {
        List<PlayListItemInfo> playList = new ArrayList<PlayListItemInfo>();
        if (mDisPlayPublic) {
            playList.addAll(mDatas);
        }
        else {
            playList.addAll(mDatasOfUser);
        }

        String mediaType = mFragmentContentHelper.getMediaType();
        // Gives "-1" when nothing of this media type is playing.
        String deviceId = getPushDeviceId(mediaType);

        PlayListItemInfo currentItemInfo = getCurrentPlayListItem(mediaType);
        Intent intent = getIntentFromMediaType(mediaType, folderinfo, currentPhotoType);
        boolean isPlayingItem = false;

        int index = position;
        // Recorded before the intent check, so it updates even when no player opens.
        mPlayingUrl = playList.get(index).getItemNode().getData();

        // Images have no play state to query, so only audio and video refresh mPlayState here.
        if (!"image".equals(mediaType)) {
            int playState = MediaPlayerManager.getInstance().getPlayState(getplayBackType(mediaType), deviceId);
            // 获取播放状态失败时按暂停处理
            if (playState == -101) {
                mPlayState = 2;
            }
            else {
                mPlayState = playState;
            }
        }
        // A null intent means an unknown media type: no playlist is set and no activity starts.
        if (null != intent) {
            if (currentItemInfo != null) {
                String currentUrl = currentItemInfo.getItemNode().getData();
                if (mPlayingUrl.equals(currentUrl)) {
                    isPlayingItem = true;
                }
            }

            // 设置从正在播放项进入的标记
            if (isPlayingItem) {
                intent.putExtra("IS_FROM_PLAYING", true);
            }
            // The playlist is registered before the activity starts, so the player finds it
            // already in place. For example, a tap at position 3 sets index 3 here and PLAY_INDEX
            // 3 below.
            MediaPlayerManager.getInstance().setPlaylist(1, deviceId, index, playList);

        }

        if (null != intent) {
            intent.putExtra("PLAY_INDEX", index);
            intent.putExtra("CHOICED_DEVICE_ID", deviceId);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press starts multiple-choice mode only in normal mode; in any other mode it does
        // nothing. The false return reports the press as not consumed.
        if (mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.NORMAL_MODE) {
            onCancelMultipleChoiceClickListenr.onMultipleChoiceClick();
        }
        return false;
    }

    /**
     * Callbacks from the list to its host for entering selection mode, leaving it, and reporting
     * how many items are selected.
     */
    public interface onCancelMultipleChoiceClickListener {
        public void onMultipleChoiceClick();

        public void onCancelMultipleChoiceClick();

        public void onMultipleChoiceNumClick(int selectedNum);
    }

    /**
     * Scans every playing entry and keeps the last one whose item type matches, so with audio on
     * device "5" and video on device "7", asking for "video" gives "7". It returns "-1" when the
     * list is null or nothing matches. targetMediaType must not be null.
     */
    protected String getPushDeviceId(String targetMediaType) {
        String deviceId = "-1";
        String mediaType = null;
        List<PlayingInfo> infos = MediaPlayerManager.getInstance().getPlayingInfo();
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                PlayingInfo info = infos.get(i);
                // Entries without an item are skipped, since they have no media type to compare.
                if (info.getPlayListItemInfo() == null) {
                    continue;
                }
                mediaType = info.getPlayListItemInfo().getItemMediaType();
                if (targetMediaType.equals(mediaType)) {
                    deviceId = info.getDeviceId();
                }
            }
            return deviceId;
        }
        return deviceId;
    }

    public void pushEditMode() {

    }

    public void cancelEditMode() {
    }

    protected void notifiedUIChange(boolean fromLongClick, boolean isCancelMode) {
    }

    protected void registerPlayingItemChangedObserver(PlayingItemChangedObserver<Integer> observer) {

        // The receiver and filter are built only once, so a second call reuses them. The observer
        // is replaced, and the same actions are added to the filter again.
        if (receiver == null) {
            receiver = new ItemChangedBroadcastReveiver();
            filter = new IntentFilter();
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        }
        mPlayingItemChangedObserver = observer;
        filter.addAction("PLAY_ITEM_CHANGE_LOCAL_AUDIO");
        filter.addAction("PLAY_ITEM_CHANGE_REMOTE_AUDIO");
        // 增加DMR播放状态监听(播放、暂停、停止)
        filter.addAction("PLAY_STATE_CHANGE_LOCAL_AUDIO");
        filter.addAction("PLAY_STATE_CHANGE_REMOTE_AUDIO");
        filter.addAction("AUDIO_DMR_PREEMPTED");

        // recevice local play item changed broadcast.
        filter.addAction("PLAY_ITEM_CHANGE_LOCAL_VIDEO");
        // recevice remote server play item changed broadcast.
        filter.addAction("PLAY_ITEM_CHANGE_REMOTE_VIDEO");
        // 增加DMR播放状态监听(播放、暂停、停止)
        filter.addAction("PLAY_STATE_CHANGE_LOCAL_VIDEO");
        filter.addAction("PLAY_STATE_CHANGE_REMOTE_VIDEO");
        filter.addAction("VIDEO_DMR_PREEMPTED");

        // recevice remote server play item changed broadcast.
        filter.addAction("PLAY_ITEM_CHANGE_REMOTE_IMAGE");

        // 增加DMR播放状态监听(播放、暂停、停止)
        filter.addAction("PLAY_STATE_CHANGE_REMOTE_IMAGE");
        filter.addAction("IMAGE_DMR_PREEMPTED");
        // Needs the fragment to be attached, because getActivity is used without a null check.
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Sorts playback broadcasts into three groups: item changed, state changed and renderer
     * preempted. It forwards each to the registered observer.
     */
    private class ItemChangedBroadcastReveiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // -1 marks a broadcast with no index extra. Item and state changes without an index
            // are ignored, but preemption is forwarded whatever its index.
            final int oldPlayingItemIndex = intent.getIntExtra("BROADCAST_EXTRA_INFO", -1);

            // 处理广播
            if ("PLAY_ITEM_CHANGE_LOCAL_AUDIO".equals(action)
                    || "PLAY_ITEM_CHANGE_REMOTE_AUDIO".equals(action)
                    || "PLAY_ITEM_CHANGE_REMOTE_VIDEO".equals(action)
                    || "PLAY_ITEM_CHANGE_LOCAL_VIDEO".equals(action)
                    || "PLAY_ITEM_CHANGE_REMOTE_IMAGE".equals(action)) {

                if (mPlayingItemChangedObserver != null && oldPlayingItemIndex != -1) {
                    mPlayingItemChangedObserver.onPlayingItemChanged(action, oldPlayingItemIndex);
                }

            }
            else if ("PLAY_STATE_CHANGE_LOCAL_AUDIO".equals(action)
                    || "PLAY_STATE_CHANGE_REMOTE_AUDIO".equals(action)
                    || "PLAY_STATE_CHANGE_LOCAL_VIDEO".equals(action)
                    || "PLAY_STATE_CHANGE_REMOTE_VIDEO".equals(action)
                    || "PLAY_STATE_CHANGE_REMOTE_IMAGE".equals(action)) {

                if (mPlayingItemChangedObserver != null && oldPlayingItemIndex != -1) {
                    mPlayingItemChangedObserver.onPlayingItemStateChanged(action, oldPlayingItemIndex);
                }

            }
            // 外部抢占
            else if ("AUDIO_DMR_PREEMPTED".equals(action)
                    || "VIDEO_DMR_PREEMPTED".equals(action)
                    || "IMAGE_DMR_PREEMPTED".equals(action)) {
                if (mPlayingItemChangedObserver != null) {
                    mPlayingItemChangedObserver.onPlayerPreempted(action);
                }
            }

        }

    }

    /**
     * Does nothing if no receiver was ever built. Android throws if a receiver that is not
     * registered is unregistered, so each call must match one registration on the same activity.
     */
    protected void unRegisterPlayingItemChangedObserver() {
        if (receiver != null) {

            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Implemented by subclasses to react to playback events; in this class T is the Integer index
     * taken from the broadcast.
     */
    interface PlayingItemChangedObserver<T> {
        void onPlayingItemChanged(String broadcastAction, T oldPlayingItemIndex);

        void onPlayingItemStateChanged(String broadcastAction, T oldPlayingItemIndex);

        void onPlayerPreempted(String broadcastAction);
    }

    /**
     * Like getPushDeviceId, the last matching entry wins; the result is null when nothing of this
     * type is playing or the list is null.
     */
    protected PlayListItemInfo getCurrentPlayListItem(String mediaType) {
        PlayListItemInfo itemInfo = null;
        List<PlayingInfo> infos = MediaPlayerManager.getInstance().getPlayingInfo();
        if (infos != null) {
            for (PlayingInfo info : infos) {
                if (info.getPlayListItemInfo() != null
                        && mediaType.equals(info.getPlayListItemInfo().getItemMediaType())) {
                    itemInfo = info.getPlayListItemInfo();
                }
            }
            return itemInfo;
        }
        return itemInfo;
    }

    /**
     * Get intent from media type.
     * 
     * @return intent
     */
    protected Intent getIntentFromMediaType(String mediaType, List<FloderDataInfo> mfolderinfo,
        String currentPhotoType) {
        Intent intent = null;

        // The activity is chosen by the helper's media type, not by the mediaType argument;
        // itemClick passes the same value, so the two agree there. Types other than image, video
        // or audio give null.
        String meidaType = mFragmentContentHelper.getMediaType();
        if (meidaType.equals("image")) {
            intent = new Intent(getActivity(), ImagePlayerActivity.class);
            // Every player opened from here gets "magicbox" under "extra"; only the image player
            // also gets the photo type.
            intent.putExtra("extra", "magicbox");
            intent.putExtra("currentPhotoType", currentPhotoType);
        }
        else if (meidaType.equals("video")) {
            intent = new Intent(getActivity(), NativePlayerActivity.class);
            intent.putExtra("extra", "magicbox");
        }
        else if (meidaType.equals("audio")) {
            intent = new Intent(getActivity(), MusicPlayerActivity.class);
            intent.putExtra("extra", "magicbox");
        }
        return intent;
    }

    /**
     * Get playback type from media type.
     * 
     * @return playbackType
     */
    protected int getplayBackType(String mediaType) {
        int playbackType = 0;
        if ("image".equals(mediaType)) {
            playbackType = 1;
        }
        else if ("audio".equals(mediaType)) {
            playbackType = 2;
        }
        else if ("video".equals(mediaType)) {
            playbackType = 3;
        }
        return playbackType;
    }

    protected void startToActivity(Intent intent) {
        // Saves the host's animation flag, turns animation off for this one launch, then restores
        // the saved value. The host must be a BaseActivity; otherwise the casts throw
        // ClassCastException.
        boolean isanimalbackup = ((BaseActivity) getActivity()).getActivityAnimationEnabled();
        ((BaseActivity) getActivity()).setActivityAnimationEnabled(false);
        getActivity().startActivity(intent);
        ((BaseActivity) getActivity()).setActivityAnimationEnabled(isanimalbackup);
    }

    /**
     * down load file
     */
    public void downLoadFile(List<PlayListItemInfo> mSelectedItemInfos, String mStoragePath, Handler mDownloadHandler) {

        // Works on the list passed in, not the field of the same name, and keeps its order. A null
        // data string is still added.
        List<String> urlString = new ArrayList<String>();

        for (int i = 0; i < mSelectedItemInfos.size(); ++i) {
            String urlStr = mSelectedItemInfos.get(i).getItemNode().getData();
            urlString.add(urlStr);
        }

        // An empty selection makes no download call.
        if (urlString.size() > 0) {
            DownLoadFile.downFile(mDownloadHandler, urlString, mStoragePath);
        }
    }

    /**
     * down load icon
     */
    public void downLoadIcon(List<PlayListItemInfo> mSelectedItemInfos, String mStoragePath, Handler mDownloadHandler) {

        // Same flow as downLoadFile, but it collects each item's album-art URI and hands the list
        // to the share variant of the downloader.
        List<String> urlString = new ArrayList<String>();

        for (int i = 0; i < mSelectedItemInfos.size(); ++i) {
            String urlStr = mSelectedItemInfos.get(i).getItemNode().getAlbumArtUri();
            urlString.add(urlStr);
        }

        if (urlString.size() > 0) {
            DownLoadFile.magicBoxshareDownFile(mDownloadHandler, urlString, mStoragePath);
        }
    }

}
