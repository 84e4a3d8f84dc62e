/*
 * Lists media from either the local device or a remote device, choosing which through deviceId,
 * where LOCAL_DEVICE_ID (-1) means local. The fragment registers for device-change events in
 * onCreate and removes that registration in onDestroy. It registers for browse responses in
 * onResume only when the helper's device flag is 1, and removes that registration in onDestroy
 * under the same condition. Browse responses are debounced for 8 seconds before loadDatas reloads
 * the list. The nested MediaFragmentContentHelper hands local loads to its superclass and answers
 * remote loads from RemoteDBDataProvider by media type, in pages of 100 items.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.RemoteDBDataProvider;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.listener.BrowseResponseListener;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.ui.CheckUploadFileUtil;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.image.ImageBitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments that can show remote DLNA items as well as local ones.
 * 
 * @see LocalBaseFragment
 * @see MediaFragmentContentHelper
 */
public class MediaBaseFragment extends LocalBaseFragment implements BrowseResponseListener, BaseFragment.OnSetDeviceChangedListener, AdapterView.OnItemLongClickListener {

    /**
     * Sentinel for the local device; a pending browse reload returns early when deviceId equals
     * it.
     */
    protected static final int LOCAL_DEVICE_ID = -1;

    private static final String TAG = "MediaBaseFragment";

    /**
     * Last reload posted by onBrowseResponse. Each new response cancels it before posting a
     * replacement, so at most one reload from this field is pending.
     */
    private Runnable lastBrowseResponseRunnable;

    private static final String DEVICE_ID = "device_id";

    /**
     * Saved under DEVICE_ID in onSaveInstanceState and read back in onCreate, so the chosen device
     * survives recreation.
     */
    protected int deviceId = LOCAL_DEVICE_ID;

    /**
     * Must be set through the setter before a long click in normal mode, because onItemLongClick
     * calls it without checking it first.
     */
    protected onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListenr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, " on create ..");
        // Without saved state, deviceId keeps its current value. The restore happens before
        // super.onCreate runs.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getInt(DEVICE_ID, LOCAL_DEVICE_ID);
            setDeviceId(deviceId);
        }
        // Paired with the removal in onDestroy.
        ListenerManager.getInstance().addOnSetDeviceChangedListener(this);
        super.onCreate(savedInstanceState);
    }

    public void setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListener listener) {
        onCancelMultipleChoiceClickListenr = listener;
    }

    public interface onCancelMultipleChoiceClickListener {

        void onCancelMultipleChoiceClick();

        void onMultipleChoiceClick(int position);

        void onMultipleChoiceNumClick(int setNum);
    }

    @Override
    public void onBrowseResponse(final int _deviceId, final boolean needRefresh) {

        if (needRefresh) {
            mHandler.removeCallbacks(lastBrowseResponseRunnable);

            // Debounce: reload only after browse responses have settled for the current remote device
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // deviceId is read when the runnable runs, not when it is posted. If the user
                    // has switched to the local device within the 8 seconds, nothing is reloaded.
                    if (deviceId == LOCAL_DEVICE_ID) {
                        return;
                    }
                    // Responses for any device other than the one now shown are dropped.
                    // needRefresh is always true here, because the runnable is only posted in that
                    // case.
                    if (deviceId == _deviceId && needRefresh) {
                        loadDatas();
                    }
                }
            };
            mHandler.postDelayed(runnable, 8000);

            lastBrowseResponseRunnable = runnable;
        }

    }

    @Override
    public byte getInterestedEvents() {

        return 0x00;
    }

    @Override
    public void onSetDevice(int deviceId) {
        // Clears the previous device's thumbnails before switching the id and reloading. The cast
        // assumes the helper is a MediaFragmentContentHelper.
        if (((MediaFragmentContentHelper) fragmentContentHelper).mBitmapManager != null) {
            ((MediaFragmentContentHelper) fragmentContentHelper).mBitmapManager.clearResource();
        }
        setDeviceId(deviceId);
        loadDatas();
    }

    @Override
    public void onResume() {
        // Registers only for a helper whose device flag is 1; onDestroy checks the same condition
        // when unregistering.
        if (fragmentContentHelper != null && fragmentContentHelper.getDeviceFlag() == 1) {
            ListenerManager.getInstance().registerBrowseResponseListener(this);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back by onCreate through the same key.
        outState.putInt(DEVICE_ID, deviceId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, " on destroy ..");
        ListenerManager.getInstance().removeOnSetDeviceChangedListener(this);
        // Uses the same flag test as onResume. Here the bitmap manager is released with clear(),
        // whereas onSetDevice only calls clearResource().
        if (fragmentContentHelper != null && fragmentContentHelper.getDeviceFlag() == 1) {
            ListenerManager.getInstance().removeBrowseResponseListener(this);
            if (((MediaFragmentContentHelper) fragmentContentHelper).mBitmapManager != null) {
                ((MediaFragmentContentHelper) fragmentContentHelper).mBitmapManager.clear();
            }
        }
        super.onDestroy();
    }

    /**
     * Only stores the id and triggers no reload; onSetDevice calls loadDatas itself after this.
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Notifies the listener only in normal mode, so a long click during multiple choice does
        // nothing here. Returning false reports the long click as not consumed.
        if (fragmentContentHelper.getCurrentModel() == FragmentContentHelper.NORMAL_MODE) {
            onCancelMultipleChoiceClickListenr.onMultipleChoiceClick(position);
        }

        return false;
    }

    /**
     * click selectButton event
     */
    protected void onSelectButtonClick() {

    }

    /**
     * Default accepts any selection count; subclasses can override it to veto.
     */
    protected boolean onSelectButtonClick(int selectCount) {
        boolean isSelectedFile = true;
        return isSelectedFile;
    }

    /**
     * @return selected file's number
     */
    protected int getSelectorFileNumber() {
        // Default reports zero selected files.
        return 0;
    }

    /**
     * multi-Operation (upload,download,remove)
     */
    protected void pushEditMode() {

    }

    /**
     * Leaves the edit mode (upload,delete,downLoad)
     */
    protected void cancelEditMode() {
    }

    /**
     * Posts to the UI thread, so it can be called from a loader thread. When listEmpty is true,
     * the loading view shows and both the empty view and the list are hidden. Otherwise loading is
     * hidden and either the list (size > 0) or the empty view shows. A null _datas counts as size
     * 0.
     */
    protected void loadingView(final boolean listEmpty, final List<PlayListItemInfo> _datas, final View mMainView, final View mListView) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (listEmpty) {
                    mMainView.findViewById(R.id.fragment_loading).setVisibility(View.VISIBLE);
                    mMainView.findViewById(R.id.fragment_empty).setVisibility(View.GONE);
                    // The list's visibility is changed only when it differs from the target state.
                    if (mListView.getVisibility() != View.GONE) {
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    mMainView.findViewById(R.id.fragment_loading).setVisibility(View.GONE);
                    int itemSize = 0;
                    if (_datas != null) {
                        itemSize = _datas.size();
                    }
                    if (itemSize > 0) {
                        mMainView.findViewById(R.id.fragment_empty).setVisibility(View.GONE);
                        if (mListView.getVisibility() != View.VISIBLE) {
                            mListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mMainView.findViewById(R.id.fragment_empty).setVisibility(View.VISIBLE);
                        if (mListView.getVisibility() != View.GONE) {
                            mListView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

    }

    /**
     * Uploads the selected media files.
     * 
     * @param fragmentType
     */
    protected void uploadFileByLocalFragment(int fragmentType) {
        // With no network, a toast is shown and the method returns before any upload checker is
        // built.
        if (!NetworkIpUtil.checkNetworkStatus(getActivity().getBaseContext())) {
            DlnaApplication.showToast(R.string.wifi_isoff, 0);
            return;
        }
        // Passes the inherited selection mSelectedItemInfos. The callback set below leaves edit
        // mode when the checker asks it to.
        CheckUploadFileUtil fileUploadUtle = new CheckUploadFileUtil(getActivity());
        fileUploadUtle.setFragmentType(fragmentType);
        fileUploadUtle.setSelectedItemInfos(mSelectedItemInfos);
        fileUploadUtle.setCallBack(mCheckUploadCallback);
        fileUploadUtle.checkBackupUserAndUploadFile();
    }

    /**
     * CallBack to get the Upload state
     */
    private CheckUploadFileUtil.CheckUploadCallback mCheckUploadCallback = new CheckUploadFileUtil.CheckUploadCallback() {

        @Override
        public void checkUploadFail(int code) {

        }

        @Override
        public void cancelFragmentEditMode() {
            // Goes to cancelEditMode, which is a no-op unless a subclass overrides it.
            cancelEditMode();
        }

    };

    /**
     * The right button dismisses the dialog and opens the settings tab through HomeActivity; the
     * left button and cancel only dismiss it.
     */
    public void promptAlertDialog() {
        EspeciallyAlertDialog promptDialog = new EspeciallyAlertDialog(getActivity());
        promptDialog.setDefaultText(R.string.alert_dialog_title, R.string.appoint_upload_user_prompt,
                R.string.msg_cancel, R.string.msg_comfirm);
        promptDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

            @Override
            public void rigntClick(Dialog dlg, View v) {
                dlg.dismiss();
                HomeActivity.gethHomeActivity().gotoSettingTab();

            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void leftClick(Dialog dlg, View v) {
                dlg.dismiss();
            }
        });
        promptDialog.show();
    }

    /**
     * FragmentContentHelper With Media
     */
    public abstract static class MediaFragmentContentHelper extends LocalBaseFragment.LocalFragmentContentHelper {

        /**
         * Device whose records the remote branches query from RemoteDBDataProvider.
         */
        public int mDeviceId = -1;

        private final RemoteDBDataProvider mDataProvider;

        /**
         * Stores the device id and creates the provider used by every remote load.
         */
        public MediaFragmentContentHelper(int deviceId, BaseFragment.DatasLoader mDatasLoader) {
            super();
            mDeviceId = deviceId;
            mDataProvider = new RemoteDBDataProvider();
        }

        @Override
        public List<PlayListItemInfo> loadItemList() {
            List<PlayListItemInfo> tempDatas = null;
            if (getDeviceFlag() == 0) {
                tempDatas = super.loadItemList();
            } else {
                // getMediaType() must not be null, since equals is called on it.
                if (getMediaType().equals("image")) {
                    int dataSize = getDataSize();
                    if (dataSize < 100) {
                        tempDatas = mDataProvider.getImagesInfoByDeviceId(mDeviceId);
                    } else {
                        int tempValue = (dataSize / 100) + 1;
                        tempDatas = new ArrayList<PlayListItemInfo>();
                        for (int i = 0; i < tempValue; i++) {
                            int start = (i) * 100;
                            tempDatas.addAll(mDataProvider.getImagesInfoByDeviceIdWithPagination(mDeviceId, start));
                        }
                    }
                } else if (getMediaType().equals("audio")) {
                    int dataSize = getDataSize();
                    if (dataSize < 100) {
                        tempDatas = mDataProvider.getAudioInfoByDeviceId(mDeviceId);
                    } else {
                        int tempValue = (dataSize / 100) + 1;
                        tempDatas = new ArrayList<PlayListItemInfo>();
                        for (int i = 0; i < tempValue; i++) {
                            int start = (i) * 100;
                            tempDatas.addAll(mDataProvider.getAudioInfoByDeviceIdWithPagination(mDeviceId, start));
                        }
                    }
                } else if (getMediaType().equals("video")) {
                    int dataSize = getDataSize();
                    if (dataSize < 100) {
                        tempDatas = mDataProvider.getVideoInfoByDeviceId(mDeviceId);
                    } else {
                        int tempValue = (dataSize / 100) + 1;
                        tempDatas = new ArrayList<PlayListItemInfo>();
                        for (int i = 0; i < tempValue; i++) {
                            int start = (i) * 100;
                            tempDatas.addAll(mDataProvider.getVideoInfoByDeviceIdWithPagination(mDeviceId, start));
                        }
                    }
                }
            }
            return tempDatas;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByPage(int pageNum) {
            List<PlayListItemInfo> tempDatas = null;
            if (getDeviceFlag() == 0) {
                tempDatas = super.loadItemListByPage(pageNum);
            } else {
                if (getMediaType().equals("image")) {
                    int start = pageNum * 100;
                    tempDatas = mDataProvider.getImagesInfoByDeviceIdWithPagination(mDeviceId, start);
                } else if (getMediaType().equals("audio")) {
                    int start = pageNum * 100;
                    tempDatas = mDataProvider.getAudioInfoByDeviceIdWithPagination(mDeviceId, start);
                } else if (getMediaType().equals("video")) {
                    int start = pageNum * 100;
                    tempDatas = mDataProvider.getVideoInfoByDeviceIdWithPagination(mDeviceId, start);
                }
            }
            return tempDatas;
        }

        @Override
        public List<PlayListItemInfo> loadItemListToPage(int pageNum) {
            List<PlayListItemInfo> tempDatas = new ArrayList<PlayListItemInfo>();
            if (getDeviceFlag() == 0) {
                tempDatas = super.loadItemListToPage(pageNum);
            } else {
                if (getMediaType().equals("image")) {
                    for (int i = 0; i <= pageNum; i++) {
                        int start = i * 100;
                        tempDatas.addAll(mDataProvider.getImagesInfoByDeviceIdWithPagination(mDeviceId, start));
                    }
                } else if (getMediaType().equals("audio")) {
                    for (int i = 0; i <= pageNum; i++) {
                        int start = i * 100;
                        tempDatas.addAll(mDataProvider.getAudioInfoByDeviceIdWithPagination(mDeviceId, start));
                    }
                } else if (getMediaType().equals("video")) {
                    for (int i = 0; i <= pageNum; i++) {
                        int start = i * 100;
                        tempDatas.addAll(mDataProvider.getVideoInfoByDeviceIdWithPagination(mDeviceId, start));
                    }
                }

            }
            return tempDatas;
        }

        @Override
        public List<PlayListItemInfo> loadItemListWithStartAndLimit(int mOffset, int mLimitOffset) {
            List<PlayListItemInfo> tempDatas = null;
            if (getDeviceFlag() == 0) {
                // local devices are not loaded this way
            } else {
                if (getMediaType().equals("image")) {
                    tempDatas = mDataProvider.getImagesInfoByDeviceIdWithStartAndLimit(mDeviceId, mOffset, mLimitOffset);
                } else if (getMediaType().equals("audio")) {
                    tempDatas = mDataProvider.getAudioInfoByDeviceIdWithStartAndLimit(mDeviceId, mOffset, mLimitOffset);
                } else if (getMediaType().equals("video")) {
                    tempDatas = mDataProvider.getVideoInfoByDeviceIdWithStartAndLimit(mDeviceId, mOffset, mLimitOffset);
                }
            }
            return tempDatas;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate(int position) {
            List<PlayListItemInfo> tempDatas = new ArrayList<PlayListItemInfo>();
            if (getDeviceFlag() == 0) {
                tempDatas = super.loadItemListByDate(position);
            }
            return tempDatas;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate() {
            List<PlayListItemInfo> tempDatas = new ArrayList<PlayListItemInfo>();
            if (getDeviceFlag() == 0) {
                tempDatas = super.loadItemListByDate();
            }
            return tempDatas;
        }

        @Override
        public void setIconBitmap(PlayListItemInfo item, ImageView iconImageView, Resources res, Bitmap defaultIconBitmap) {
            if (getDeviceFlag() == 0) {
                super.setIconBitmap(item, iconImageView, res, defaultIconBitmap);
            } else {
                setRemoteDeviceIcon(item, iconImageView, res, defaultIconBitmap);
            }
        }

        /**
         * Creates the bitmap manager lazily, so its default bitmap comes from the first call.
         * Album art is loaded when present. Images without art load from their data path, and
         * other media without art get defaultIconBitmap directly. Loads are keyed by item id and
         * sized to the thumbnail dimensions.
         */
        private void setRemoteDeviceIcon(PlayListItemInfo item, ImageView iconImageView, Resources res, Bitmap defaultIconBitmap) {
            if (mBitmapManager == null) {
                mBitmapManager = new ImageBitmapManager(mContext);
                mBitmapManager.setDefaultBitmap(defaultIconBitmap);
            }
            if (TextUtils.isEmpty(item.getItemNode().getAlbumArtUri())) {
                if (getMediaType().equals("image")) {
                    mBitmapManager.loadBitmap(item.getId(), item.getItemNode().getData(), iconImageView, mThumbWidthPx, mThumbHeightPx);
                } else {
                    iconImageView.setImageBitmap(defaultIconBitmap);
                }
            } else {
                mBitmapManager.loadBitmap(item.getId(), item.getItemNode().getAlbumArtUri(), iconImageView, mThumbWidthPx, mThumbHeightPx);
            }
        }

    }

}
