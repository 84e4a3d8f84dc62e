/*
 * Lists the phone's own images, audio and video, lets the user check items, pushes a selection to
 * a renderer device, and deletes checked files. A LocalFragmentContentHelper subclass loads items
 * from the media store as PlayListItemInfo entries. Deletion runs on DeleteFilesThread, which
 * calls deleteFiles, setAllItemState, updateList and sendDeleteDataBroadcast in that order and
 * reaches the UI through mHandler. One shared receiver and IntentFilter deliver delete and
 * playback broadcasts to the observers passed to registerObervers; unRegisterObservers undoes that
 * registration. Playback state comes from MediaPlayerManager's playing-info list, whose first and
 * last entries count as the items now playing.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.MediaPlayerManagerUtils;
import com.huawei.android.ttshare.util.image.BitmapManager;
import com.huawei.android.ttshare.util.image.ImageBitmapManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Subclasses provide fragmentContentHelper and mHandler through BaseFragment, fill mDatas and the
 * selection fields, and override notifiedUIChange to redraw after a push or a delete.
 */
public class LocalBaseFragment extends BaseFragment {
    private static final String TAG = "LocalBaseFragment";
    /**
     * The action and extra key must match between sendDeleteDataBroadcast, which sends them, and
     * ItemChangedBroadcastReveiver, which reads them back.
     */
    private static final String DELETE_ITEM_ACTION = "delete_item_action";
    private static final String DELETE_DATAS_KEY = "delete_datas_key";
    /**
     * Created together with receiver on the first registerObervers call; the two register helpers
     * add actions to it, so they must not run before it exists.
     */
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    /**
     * Both observers are called from the receiver's onReceive and stay null until registerObervers
     * sets them, so broadcasts arriving earlier are ignored.
     */
    private DataDeleteObserver<String[]> mDataDeleteObserver;
    private PlayingItemChangedObserver<Integer> mPlayingItemChangedObserver;

    /**
     * itemClick copies this list and uses the clicked position as an index into it, so it must be
     * in the same order as the adapter.
     */
    protected List<PlayListItemInfo> mDatas = new ArrayList<PlayListItemInfo>();
    /**
     * Holds item paths (getItemNode().getData()), not item objects; being a set, checking the same
     * file twice keeps a single entry.
     */
    protected HashSet<String> mSelectedFiles = new HashSet<String>();
    /**
     * updateList reads the media type of the first element, so this list must not be empty when a
     * delete runs.
     */
    protected List<PlayListItemInfo> mSelectedItemInfos = new ArrayList<PlayListItemInfo>();
    protected String mPlayingUrl;
    /**
     * Updated by itemClick for audio and video only; an image click leaves the last value in
     * place.
     */
    protected int mPlayState = 0;
    public static final String ISMYPHONEFLAG = "myphone";

    // -----------------------Override methods---------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Dropping the selection here means a re-created fragment starts with nothing checked.
        mSelectedFiles.clear();
        mSelectedItemInfos.clear();
        super.onDestroy();
    }

    /**
     * Returns true as soon as the device picker has been started for a non-empty list, not when
     * the push completes; an empty list, or a null first element, returns false and shows nothing.
     * The caller's list is copied so the playlist later handed to the chosen device does not
     * follow later changes to the caller's list.
     */
    protected boolean pushMultiMediaToDMR(final List<PlayListItemInfo> datas, View container, final String mediaType) {
        boolean isPushSuc = false;
        final List<PlayListItemInfo> selectedInfoList = new ArrayList<PlayListItemInfo>();
        selectedInfoList.addAll(datas);

        PlayListItemInfo plitem = selectedInfoList.isEmpty() ? null : selectedInfoList.get(0);
        if (selectedInfoList.size() > 0 && plitem != null) {
            MediaPlayerManagerUtils.pushToOtherDevice(getActivity(), false, new MediaPlayerManagerUtils.PushCallBack() {

                @Override
                public void onSelectedDevice(Device selectedDevice) {
                    // The playlist is stored under the device id as a string and starts at index
                    // 0, so the push always begins with the first selected item.
                    int mDeviceId = selectedDevice.getDeviceID();
                    MediaPlayerManager.getInstance().setPlaylist(1,
                            String.valueOf(mDeviceId), 0, selectedInfoList);
                    // A mediaType other than image, audio or video still sets the playlist and
                    // calls notifiedUIChange(false), but pushes nothing.
                    if ("image".equals(mediaType)) {
                        MediaPlayerManager.getInstance().pushToDMR(mDeviceId, 0, true, false,
                                ImagePlayerActivity.class, ISMYPHONEFLAG);
                    } else if ("audio".equals(mediaType)) {
                        MediaPlayerManager.getInstance().pushToDMR(mDeviceId, 0, false, false,
                                MusicPlayerActivity.class);
                    } else if ("video".equals(mediaType)) {
                        MediaPlayerManager.getInstance().pushToDMR(mDeviceId, 0, false, false,
                                NativePlayerActivity.class);
                    }
                    notifiedUIChange(false);
                }

                @Override
                public void onDMRInvalid() {
                    // Called when no renderer can be offered; only a toast is shown and no
                    // playlist is set.
                    DlnaApplication.showToast(R.string.common_no_renderer_exist, Toast.LENGTH_SHORT);
                }

                @Override
                public void onSelectInvalidDevice(Device selectedDevice) {
                    DlnaApplication.showToast(R.string.common_selected_dmr_down, Toast.LENGTH_SHORT);
                }
            });
            isPushSuc = true;
        }
        return isPushSuc;
    }

    /**
     * Keeps each item's checked flag and mSelectedFiles in step: true adds every item's path to
     * the set, false removes them, so clearing after a delete leaves no stale paths.
     */
    protected void setAllItemState(List<PlayListItemInfo> datas, boolean selectedstate) {
        for (PlayListItemInfo dlnaListItemInfo : datas) {
            dlnaListItemInfo.setChecked(selectedstate);
            if (selectedstate)
                mSelectedFiles.add(dlnaListItemInfo.getItemNode().getData());
            else
                mSelectedFiles.remove(dlnaListItemInfo.getItemNode().getData());
        }
    }

    /**
     * Builds two arrays parallel to deleteDatas; a skipped item (empty path, or one matching a
     * playing item) leaves null in filePath and 0 in ids at its index. For three items where the
     * second is playing, filePath becomes {a, null, c} and ids {1, 0, 3}.
     */
    private void deleteFiles(List<PlayListItemInfo> deleteDatas, int fileType) {
        String path = "";
        String[] filePath = new String[deleteDatas.size()];
        int[] ids = new int[deleteDatas.size()];
        List<PlayingInfo> playInfos = MediaPlayerManager.getInstance().getPlayingInfo();
        for (int i = 0; i < deleteDatas.size(); i++) {
            final PlayListItemInfo item = deleteDatas.get(i);
            path = item.getItemNode().getData();
            LogUtil.i(TAG, "the path is : " + path);
            if (!TextUtils.isEmpty(path)) {

                // An item is deleted only when nothing is playing or its path differs from both
                // the first and the last playing entry; the thread has already refused the whole
                // delete in that case, so this check matters for other callers.
                if (playInfos == null || playInfos.isEmpty()
                        || (!path.equals(playInfos.get(0).getPlayListItemInfo().getItemNode().getData()) && !path
                                .equals(playInfos.get(playInfos.size() - 1).getPlayListItemInfo().getItemNode()
                                        .getData()))) {
                    ids[i] = item.getId();
                    filePath[i] = path;
                    File deleteFile = new File(path);
                    // The result of File.delete is only logged; the path stays in filePath either
                    // way, so the provider call below still receives it.
                    if (deleteFile.delete()) {
                        LogUtil.i(TAG, path + " is delete success...........");
                    }
                }
            }
        }
        // delete from provider
        DLNAProvider.deleteMediaFiles(getActivity(), filePath, fileType);
        // Audio and plain files, and a null helper, return here before any thumbnail work; only
        // image and video go on to thumbnail cleanup.
        if (fragmentContentHelper == null || fragmentContentHelper.getMediaType().equals("audio")
                || fragmentContentHelper.getMediaType().equals("file")) {
            return;
        }
        // Thumbnail paths are looked up by the collected ids, so this lookup has to run before
        // deleteMediaThumbnails removes those rows.
        String[] thumbnailPaths = DLNAProvider.getMediaFilesThumbnailPath(getActivity(), ids, fileType);
        for (int i = 0; i < thumbnailPaths.length; i++) {
            if (!TextUtils.isEmpty(thumbnailPaths[i])) {
                File deleteFile = new File(thumbnailPaths[i]);
                // Each thumbnail file is deleted only if it exists; a failure is logged and the
                // loop goes on with the rest.
                if (deleteFile != null && deleteFile.exists()) {
                    if (!deleteFile.delete()) {
                        LogUtil.e(TAG, deleteFile.getPath() + " is delete failed!");
                    }
                }
            }
        }
        DLNAProvider.deleteMediaThumbnails(getActivity(), ids, fileType);

    }

    /**
     * Runs the whole delete off the main thread; any UI work such as toasts is posted through the
     * fragment's mHandler, and the fragment reference is held for the thread's lifetime.
     */
    public static class DeleteFilesThread extends Thread {
        private LocalBaseFragment fragment;
        private List<PlayListItemInfo> selectedItems;
        private int fileType;

        public DeleteFilesThread(LocalBaseFragment fragment, List<PlayListItemInfo> selectedItems, int fileType) {
            this.fragment = fragment;
            this.selectedItems = selectedItems;
            this.fileType = fileType;
        }

        @Override
        public void run() {
            super.run();
            // delete from storage

            if (isContainPlayingItem()) {
                // If any selected item is playing, nothing at all is deleted; the toast goes
                // through the handler because this code is not on the main thread.
                fragment.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DlnaApplication.showToast(R.string.delete_selected_file_is_playing, Toast.LENGTH_SHORT);
                    }
                });
                return;
            }

            if (selectedItems.size() > 0) {
                // Messages 0 and 1 come before and after the file, state and playlist work, so the
                // fragment's handler can mark when the delete begins and ends.
                fragment.mHandler.sendEmptyMessage(0);
                fragment.deleteFiles(selectedItems, fileType);
                // Unchecking after the delete removes the deleted paths from mSelectedFiles.
                fragment.setAllItemState(selectedItems, false);
                fragment.mHandler.sendEmptyMessage(1);
                // updateList works from mSelectedItemInfos, not from selectedItems, so the two
                // lists are expected to hold the same items.
                fragment.updateList();
                // The broadcast lets other registered fragments drop the same paths through their
                // DataDeleteObserver.
                fragment.sendDeleteDataBroadcast(selectedItems);
                fragment.notifiedUIChange(true);
            } else {
                fragment.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
                    }
                });
            }
        }

        /**
         * Compares each selected path with the path of the first and the last playing entry and
         * stops at the first match; an empty path or a null or empty playing list never matches,
         * so the result is then false.
         */
        private boolean isContainPlayingItem() {
            String path = "";
            boolean result = false;

            List<PlayingInfo> playInfos = MediaPlayerManager.getInstance().getPlayingInfo();
            for (int i = 0; i < selectedItems.size(); i++) {
                final PlayListItemInfo item = selectedItems.get(i);
                path = item.getItemNode().getData();
                LogUtil.i(TAG, "the path is : " + path);
                if (!TextUtils.isEmpty(path) && playInfos != null && !playInfos.isEmpty()) {
                    if ((path.equals(playInfos.get(0).getPlayListItemInfo().getItemNode().getData()) || path
                            .equals(playInfos.get(playInfos.size() - 1).getPlayListItemInfo().getItemNode().getData()))) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }
    }

    /**
     * Empty hook: called with true after a delete and with false after a push to a renderer.
     */
    protected void notifiedUIChange(boolean needToRefresh) {
    }

    /**
     * Paths are gathered on the calling thread and only the send is posted to mHandler, so the
     * broadcast leaves from the handler's thread.
     */
    private void sendDeleteDataBroadcast(List<PlayListItemInfo> datas) {
        final String[] urlDatas = new String[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
            urlDatas[i] = datas.get(i).getItemNode().getData();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(DELETE_ITEM_ACTION);
                intent.putExtra(DELETE_DATAS_KEY, urlDatas);
                LocalBaseFragment.this.getActivity().sendBroadcast(intent);
            }
        });
    }

    /**
     * Routes each action to one observer: delete actions carry a path array, item and state
     * changes carry an int extra, and preemption actions carry nothing.
     */
    private class ItemChangedBroadcastReveiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String[] datas = intent.getStringArrayExtra(DELETE_DATAS_KEY);
            // -1 marks a missing extra; item and state callbacks are skipped in that case, while
            // preemption callbacks are made regardless.
            int extraInfo = intent.getIntExtra("BROADCAST_EXTRA_INFO", -1);
            if (DELETE_ITEM_ACTION.equals(action)) {
                // A delete broadcast without a path array is ignored even when an observer is set.
                if (mDataDeleteObserver != null && datas != null)
                    mDataDeleteObserver.onDelete(datas);

            } else if ("PLAY_ITEM_CHANGE_LOCAL_AUDIO".equals(action)
                    || "PLAY_ITEM_CHANGE_REMOTE_AUDIO".equals(action)
                    || "PLAY_ITEM_CHANGE_REMOTE_VIDEO".equals(action)
                    || "PLAY_ITEM_CHANGE_LOCAL_VIDEO".equals(action)
                    || "PLAY_ITEM_CHANGE_REMOTE_IMAGE".equals(action)) {
                if (mPlayingItemChangedObserver != null && extraInfo != -1)
                    mPlayingItemChangedObserver.onPlayingItemChanged(action, extraInfo);

            } else if ("PLAY_STATE_CHANGE_LOCAL_AUDIO".equals(action)
                    || "PLAY_STATE_CHANGE_REMOTE_AUDIO".equals(action)
                    || "PLAY_STATE_CHANGE_LOCAL_VIDEO".equals(action)
                    || "PLAY_STATE_CHANGE_REMOTE_VIDEO".equals(action)
                    || "PLAY_STATE_CHANGE_REMOTE_IMAGE".equals(action)) {
                if (mPlayingItemChangedObserver != null && extraInfo != -1)
                    mPlayingItemChangedObserver.onPlayingItemStateChanged(action, extraInfo);

            } else if ("AUDIO_DMR_PREEMPTED".equals(action)
                    || "VIDEO_DMR_PREEMPTED".equals(action)
                    || "IMAGE_DMR_PREEMPTED".equals(action)) {
                if (mPlayingItemChangedObserver != null)
                    mPlayingItemChangedObserver.onPlayerPreempted(action);
            }
        }
    }

    /**
     * Receives the deleted paths from a delete broadcast, including ones this fragment sent
     * itself.
     */
    interface DataDeleteObserver<T> {
        public void onDelete(T datas);
    }

    /**
     * Receives the action string with each call, so one implementation can tell audio, video and
     * image, local and remote apart.
     */
    interface PlayingItemChangedObserver<T> {
        void onPlayingItemChanged(String action, T extraInfo);

        void onPlayingItemStateChanged(String action, T extraInfo);

        void onPlayerPreempted(String action);
    }

    /**
     * Page animation is turned off only around startActivityForResult and then set back to its
     * earlier value. MusicFragment's request code is used for every media type.
     */
    protected void startToActivity(Intent intent) {
        boolean originalAnimationMode = ((BaseActivity) getActivity()).getActivityAnimationEnabled();
        ((BaseActivity) getActivity()).setActivityAnimationEnabled(false);
        getActivity().startActivityForResult(intent, MusicFragment.MUSIC_REQUEST_CODE);
        ((BaseActivity) getActivity()).setActivityAnimationEnabled(originalAnimationMode);
    }

    /**
     * Assumes filter was created by registerObervers; it only adds the delete action and does not
     * register anything itself.
     */
    private void registerDeleteDataObserver(DataDeleteObserver<String[]> observer) {
        mDataDeleteObserver = observer;
        filter.addAction(DELETE_ITEM_ACTION);
    }

    private void registerPlayingItemChangedObserver(PlayingItemChangedObserver<Integer> observer) {
        mPlayingItemChangedObserver = observer;
        filter.addAction("PLAY_ITEM_CHANGE_LOCAL_AUDIO");
        filter.addAction("PLAY_ITEM_CHANGE_REMOTE_AUDIO");
        filter.addAction("PLAY_STATE_CHANGE_LOCAL_AUDIO");
        filter.addAction("PLAY_STATE_CHANGE_REMOTE_AUDIO");
        filter.addAction("AUDIO_DMR_PREEMPTED");
        filter.addAction("PLAY_ITEM_CHANGE_LOCAL_VIDEO");
        filter.addAction("PLAY_ITEM_CHANGE_REMOTE_VIDEO");
        filter.addAction("PLAY_STATE_CHANGE_LOCAL_VIDEO");
        filter.addAction("PLAY_STATE_CHANGE_REMOTE_VIDEO");
        filter.addAction("VIDEO_DMR_PREEMPTED");
        filter.addAction("PLAY_ITEM_CHANGE_REMOTE_IMAGE");
        filter.addAction("PLAY_STATE_CHANGE_REMOTE_IMAGE");
        filter.addAction("IMAGE_DMR_PREEMPTED");
        // Registration happens here, after the delete action was added by the previous helper, so
        // one receiver covers every action.
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * The receiver and filter are created only on the first call; a later call adds the same
     * actions again to the existing filter and registers the same receiver again.
     */
    protected void registerObervers(DataDeleteObserver<String[]> dataDeleteobserver,
            PlayingItemChangedObserver<Integer> playingItemChangedobserver) {
        if (receiver == null) {
            receiver = new ItemChangedBroadcastReveiver();
            filter = new IntentFilter();
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        }
        registerDeleteDataObserver(dataDeleteobserver);
        registerPlayingItemChangedObserver(playingItemChangedobserver);
    }

    /**
     * Does nothing if registerObervers never ran; after it runs receiver is kept, so a later
     * registerObervers reuses it.
     */
    protected void unRegisterObservers() {
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    /**
     * Scans every playing entry and keeps the device id of the last one whose media type equals
     * targetMediaType; with no match or a null list the result is "-1". For entries [audio on "3",
     * video on "5", audio on "7"] and "audio" the answer is "7". Entries without an item are
     * skipped.
     */
    public String getPushDeviceId(String targetMediaType) {
        String deviceId = "-1";
        List<PlayingInfo> infos = MediaPlayerManager.getInstance().getPlayingInfo();
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                PlayingInfo info = infos.get(i);
                if (info.getPlayListItemInfo() == null) {
                    continue;
                }
                String mediaType = info.getPlayListItemInfo().getItemMediaType();
                if (targetMediaType.equals(mediaType)) {
                    deviceId = info.getDeviceId();
                }
            }
        } else {
            return deviceId;
        }
        return deviceId;
    }

    /**
     * Like getPushDeviceId, the last playing entry of the given media type wins; null if none
     * matches or the list is null.
     */
    private PlayListItemInfo getCurrentPlayListItem(String mediaType) {
        PlayListItemInfo currentItemInfo = null;
        List<PlayingInfo> infos = MediaPlayerManager.getInstance().getPlayingInfo();
        if (infos != null) {
            for (PlayingInfo playingInfo : infos) {
                if (playingInfo.getPlayListItemInfo() != null
                        && mediaType.equals(playingInfo.getPlayListItemInfo().getItemMediaType())) {
                    currentItemInfo = playingInfo.getPlayListItemInfo();
                }
            }
        } else {
            return currentItemInfo;
        }
        return currentItemInfo;
    }

    /**
     * Removes the deleted items from a copy of the matching device's playlist and writes that copy
     * back. Items still playing stay in it, and removal depends on PlayListItemInfo equality.
     */
    private void updateList() {
        String targetMediaTpye = mSelectedItemInfos.get(0).getItemMediaType();
        // The first selected item's media type picks the playback type and device for the whole
        // update, so a selection mixing types only updates one playlist.
        int playBackType = getplayBackType(targetMediaTpye);
        String deviceId = getPushDeviceId(targetMediaTpye);
        List<PlayListItemInfo> infos = MediaPlayerManager.getInstance().getPlaylist(deviceId, playBackType);
        List<PlayListItemInfo> dataInfos = new ArrayList<PlayListItemInfo>();
        if (infos != null)
            dataInfos.addAll(infos);

        String path = "";
        List<PlayingInfo> playInfos = MediaPlayerManager.getInstance().getPlayingInfo();
        for (int i = 0; i < mSelectedItemInfos.size(); i++) {
            final PlayListItemInfo info = mSelectedItemInfos.get(i);
            path = info.getItemNode().getData();
            // Same playing check as deleteFiles, so the playlist loses exactly the items whose
            // files were deleted here.
            if (playInfos == null || playInfos.isEmpty()
                    || (!path.equals(playInfos.get(0).getPlayListItemInfo().getItemNode().getData()) && !path
                            .equals(playInfos.get(playInfos.size() - 1).getPlayListItemInfo().getItemNode().getData()))) {
                if (dataInfos.contains(info)) {
                    dataInfos.remove(info);
                }
            }
        }
        MediaPlayerManager.getInstance().updatePlayList(deviceId, dataInfos);
    }

    /**
     * Maps image, audio and video to 1, 2 and 3; any other value, including null, gives 0.
     */
    public int getplayBackType(String mediaType) {
        int playBackType = 0;
        if ("image".equals(mediaType)) {
            playBackType = 1;
        } else if ("audio".equals(mediaType)) {
            playBackType = 2;
        } else if ("video".equals(mediaType)) {
            playBackType = 3;
        }

        return playBackType;
    }

    public static abstract class LocalFragmentContentHelper implements FragmentContentHelper<List<PlayListItemInfo>> {
        /**
         * 72 dp is turned into pixels with the screen density; at a density of 2.0 both thumbnail
         * sides become 144 px.
         */
        private static final int ICON_SIZE = 72; // 图片的大小
        /**
         * Uses the application context, so the helper does not hold on to any one activity.
         */
        public final Context mContext = DlnaApplication.getContext();
        public final int mThumbHeightPx;
        public final int mThumbWidthPx;
        public BitmapManager mBitmapManager;
        public int mSortType = 0;
        private int datasTodayCount;
        private int datasYesterdayCount;
        private int datasAgoCount;

        public LocalFragmentContentHelper() {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE, dm);
            mThumbHeightPx = (int) defaultSize;
            mThumbWidthPx = (int) defaultSize;
            // getMediaType is called from this constructor, before any subclass constructor has
            // run, so an override must not depend on subclass fields. Images get an
            // ImageBitmapManager; every other type gets a plain BitmapManager.
            if (getMediaType().equals("image"))
                mBitmapManager = new ImageBitmapManager(mContext);
            else
                mBitmapManager = new BitmapManager(mContext);
        }

        /**
         * Reads the whole media store for the helper's type and converts each record to a
         * PlayListItemInfo; a type other than image, audio or video gives an empty list.
         */
        @Override
        public List<PlayListItemInfo> loadItemList() {
            ArrayList<PlayListItemInfo> result = new ArrayList<PlayListItemInfo>();
            if (getMediaType().equals("image")) {
                List<DLNAImageInfo> infoList = DLNAProvider.getAllImagesFromMediaStore(mContext);
                for (DLNAImageInfo itemInfo : infoList) {
                    PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
                    result.add(item);
                }
            } else if (getMediaType().equals("audio")) {
                List<DLNAAudioInfo> infoList = DLNAProvider.getAllAudioFromMediaStore(mContext);
                for (DLNAAudioInfo itemInfo : infoList) {
                    PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
                    result.add(item);
                }
            } else if (getMediaType().equals("video")) {
                List<DLNAVideoInfo> infoList = DLNAProvider.getAllVideoFromMediaStore(mContext);
                for (DLNAVideoInfo itemInfo : infoList) {
                    PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
                    result.add(item);
                }
            }
            return result;
        };

        @Override
        public List<PlayListItemInfo> loadItemListByPage(int page) {
            ArrayList<PlayListItemInfo> result = new ArrayList<PlayListItemInfo>();
            if (getMediaType().equals("image")) {
                // Pages are 100 items apart, so page 0 starts at offset 0 and page 2 at offset
                // 200.
                int start = page * 100;
                List<DLNAImageInfo> infoList = DLNAProvider.getAllImagesFromMediaStoreWithPagination(mContext, start);
                for (DLNAImageInfo itemInfo : infoList) {
                    PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
                    result.add(item);
                }
            } else if (getMediaType().equals("audio")) {
                int start = page * 100;
                List<DLNAAudioInfo> infoList = DLNAProvider.getAllAudioFromMediaStoreWithPagination(mContext, start);
                for (DLNAAudioInfo itemInfo : infoList) {
                    PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
                    result.add(item);
                }
            } else if (getMediaType().equals("video")) {
                int start = page * 100;
                List<DLNAVideoInfo> infoList = DLNAProvider.getAllVideoFromMediaStoreWithPagination(mContext, start);
                for (DLNAVideoInfo itemInfo : infoList) {
                    PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
                    result.add(item);
                }
            }
            return result;
        }

        @Override
        public List<PlayListItemInfo> loadItemListToPage(int page) {
            List<PlayListItemInfo> result = new ArrayList<PlayListItemInfo>();
            if (getMediaType().equals("image")) {
                int start = page * 100;
                List<DLNAImageInfo> infoList = DLNAProvider.getAllImagesFromMediaStoreWithPagination(mContext, start);
                for (DLNAImageInfo itemInfo : infoList) {
                    PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
                    result.add(item);
                }
            } else if (getMediaType().equals("audio")) {
                int start = page * 100;
                List<DLNAAudioInfo> infoList = DLNAProvider.getAllAudioFromMediaStoreWithPagination(mContext, start);
                for (DLNAAudioInfo itemInfo : infoList) {
                    PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
                    result.add(item);
                }
            } else if (getMediaType().equals("video")) {
                int start = page * 100;
                List<DLNAVideoInfo> infoList = DLNAProvider.getAllVideoFromMediaStoreWithPagination(mContext, start);
                for (DLNAVideoInfo itemInfo : infoList) {
                    PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
                    result.add(item);
                }
            }
            return result;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate(int type) {
            List<PlayListItemInfo> result = new ArrayList<PlayListItemInfo>();
            if (getMediaType().equals("image")) {
                List<DLNAImageInfo> infoList = DLNAProvider.getAllImagesFromMediaStoreByDate(mContext, type);
                for (DLNAImageInfo itemInfo : infoList) {
                    PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
                    result.add(item);
                }
            } else if (getMediaType().equals("audio")) {
                List<DLNAAudioInfo> infoList = DLNAProvider.getAllAudioFromMediaStoreByDate(mContext, type);
                for (DLNAAudioInfo itemInfo : infoList) {
                    PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
                    result.add(item);
                }
            } else if (getMediaType().equals("video")) {
                List<DLNAVideoInfo> infoList = DLNAProvider.getAllVideoFromMediaStoreByDate(mContext, type);
                for (DLNAVideoInfo itemInfo : infoList) {
                    PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
                    result.add(item);
                }
            }
            return result;
        };

        @Override
        public List<PlayListItemInfo> loadItemListByDate() {
            // 1 = today, 2 = yesterday, 3 = earlier
            List<PlayListItemInfo> todayDatas = loadItemListByDate(1);
            List<PlayListItemInfo> yesterdayDatas = loadItemListByDate(2);
            List<PlayListItemInfo> agoDatas = loadItemListByDate(3);

            // A null group is turned into an exception here instead of failing later in size() or
            // addAll.
            if (null == todayDatas || null == yesterdayDatas || null == agoDatas) {
                throw new NullPointerException(" there is a nullPoint .");
            }

            // The result is ordered today, yesterday, earlier; with counts 3, 5 and 10, indices 0
            // to 2 are today, 3 to 7 yesterday and 8 to 17 earlier.
            datasTodayCount = todayDatas.size();
            datasYesterdayCount = yesterdayDatas.size();
            datasAgoCount = agoDatas.size();

            // Sizing the list to the sum of the three counts up front avoids regrowing it during
            // the three addAll calls.
            List<PlayListItemInfo> result = new ArrayList<PlayListItemInfo>(datasTodayCount + datasYesterdayCount
                    + datasAgoCount);
            result.addAll(todayDatas);
            result.addAll(yesterdayDatas);
            result.addAll(agoDatas);
            return result;
        };

        @Override
        public List<PlayListItemInfo> loadItemListByStoreDir(String storeDir) {
            List<PlayListItemInfo> result = null;
            // A null directory means no filter, so every item of the type is returned.
            if (storeDir == null) {
                result = loadItemList();
            } else {
                result = new ArrayList<PlayListItemInfo>();
                if (getMediaType().equals("image")) {
                    List<DLNAImageInfo> infoList = DLNAProvider.getAllImagesFromMediaStoreByDir(mContext, storeDir);
                    for (DLNAImageInfo itemInfo : infoList) {
                        PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
                        result.add(item);
                    }
                } else if (getMediaType().equals("audio")) {
                    List<DLNAAudioInfo> infoList = DLNAProvider.getAudiosFromMediaStoreByDir(mContext, storeDir);
                    for (DLNAAudioInfo itemInfo : infoList) {
                        PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
                        result.add(item);
                    }

                } else if (getMediaType().equals("video")) {
                    List<DLNAVideoInfo> infoList = DLNAProvider.getAllVideoFromMediaStore(mContext);
                    for (DLNAVideoInfo itemInfo : infoList) {
                        PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
                        result.add(item);
                    }
                }
            }
            return result;
        };

        @Override
        public int getLoadDatasPage() {
            return 0;
        }

        /**
         * The first call stores defaultImage as the manager's default, and later calls keep that
         * first bitmap. Loading goes by item id and path at the thumbnail size computed in the
         * constructor.
         */
        public void setIconBitmap(PlayListItemInfo item, ImageView imageView, Resources r, Bitmap defaultImage) {
            if (mBitmapManager.getDefultBitmap() == null) {
                mBitmapManager.setDefaultBitmap(defaultImage);
            }
            mBitmapManager.loadBitmap(item.getId(), item.getItemNode().getData(), imageView, mThumbWidthPx,
                    mThumbHeightPx);
        }
    }

    /**
     * Opens the player for the clicked item with the whole list as the playlist, on the device
     * that is already playing this media type or "-1" when none is.
     */
    protected void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // get playerIntent
        List<PlayListItemInfo> playList = new ArrayList<PlayListItemInfo>();
        // The copy is handed to MediaPlayerManager, so later changes to mDatas do not alter the
        // playlist being played.
        playList.addAll(mDatas);
        LogUtil.d(TAG, "playMediaItem*index/playList.size=====" + position + "/" + playList.size());

        Intent intent;
        String mediaType = fragmentContentHelper.getMediaType();
        String deviceId = getPushDeviceId(mediaType);
        PlayListItemInfo currentItemInfo = getCurrentPlayListItem(mediaType);
        intent = getIntentFromMediaType(mediaType);

        int index = position;
        mPlayingUrl = playList.get(index).getItemNode().getData();
        if (!"image".equals(mediaType)) {
            int playState = MediaPlayerManager.getInstance().getPlayState(getplayBackType(mediaType), deviceId);
            // A play state of -101 is stored as 2; any other value is kept as returned.
            if (playState == -101) {
                playState = 2;
            }
            mPlayState = playState;
        }
        // startPlayActivity
        if (intent != null) {
            String currentUrl;
            // IS_FROM_PLAYING is added only when the clicked path equals the item now playing for
            // this type, so the player can continue rather than restart.
            if (currentItemInfo != null) {
                currentUrl = currentItemInfo.getItemNode().getData();
                if (mPlayingUrl.equals(currentUrl)) {
                    intent.putExtra("IS_FROM_PLAYING", true);
                }
            }
            // The playlist is set before the activity starts, so the player finds it at PLAY_INDEX
            // when it opens.
            MediaPlayerManager.getInstance().setPlaylist(1, deviceId, index, playList);
            intent.putExtra("PLAY_INDEX", index);
            intent.putExtra("CHOICED_DEVICE_ID", deviceId);
            startToActivity(intent);
        }
    }

    /**
     * The activity is chosen by fragmentContentHelper's media type, not by the argument; only the
     * image player gets the ISMYPHONEFLAG extra, and other types return null.
     */
    protected Intent getIntentFromMediaType(String mediaType) {
        Intent intent = null;
        String meidaType = this.fragmentContentHelper.getMediaType();
        if (meidaType.equals("image")) {
            intent = new Intent(getActivity(), ImagePlayerActivity.class);
            intent.putExtra("extra", ISMYPHONEFLAG);
        } else if (meidaType.equals("video")) {
            intent = new Intent(getActivity(), NativePlayerActivity.class);
        } else if (meidaType.equals("audio")) {
            intent = new Intent(getActivity(), MusicPlayerActivity.class);
        }
        return intent;
    }
}
