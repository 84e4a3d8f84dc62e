/*
 * Shows the video files offered by a box on the local network, and lets the user play them, select
 * them, download them to the phone's SD card or delete them on the box. loadData gates the work on
 * Wi-Fi, then on the box's guide check, then on its disk check, and re-enters itself once each
 * check succeeds. The final list request runs on a worker thread. The success listener's command 1
 * stores the new files and requests the downloaded ones. Command 2 merges both lists into the
 * inherited mDatas on the UI thread, and ListViewAdapter draws it. mDatas, mVideoHelper and the
 * adapter share one list and one normal/edit mode, so the mode decides whether a row click plays
 * the file or toggles its selection.
 */
package com.huawei.android.ttshare.pocketcinema.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.magicbox.SdCardDirUtil;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.StringUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.IDownloadSuccessCallBack;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.SingleMediaScanner;
import com.huawei.android.ttshare.magicbox.transferrecord.model.FileModel;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.util.Base64SHA;
import com.huawei.android.ttshare.magicbox.util.EncodeConversion;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.pocketcinema.CommErrorStringUtil;
import com.huawei.android.ttshare.pocketcinema.Contents;
import com.huawei.android.ttshare.pocketcinema.PocketCinemaXmlParser;
import com.huawei.android.ttshare.pocketcinema.info.DataBaseInfo;
import com.huawei.android.ttshare.pocketcinema.info.PocketDownloadableInfo;
import com.huawei.android.ttshare.ui.fragment.FragmentContentHelper;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.PocketCinemaClientActivityEvent;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.FileUtil;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.Utils;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

// the class for getting the new files from pocket
public class PocketNewFileFragment extends PocketBaseFragment implements View.OnClickListener,
    AdapterView.OnItemClickListener
{
    
    private static final String TAG = "PocketNewFileFragment";
    
    /**
     * Shared parser singleton for all list, report and delete requests. loadData assigns it, and
     * pocketCinemaDownloadFinish assigns it if it is still null; every request thread uses it, so
     * one of these must run first.
     */
    private PocketCinemaXmlParser mXmlParser;
    
    private View mMainView;
    
    private CustomListView mListView;
    
    private Button mCancelEditBtn;
    
    private RelativeLayout mDownLoadBtn;
    
    private RelativeLayout mDeleteBtn;
    
    private RelativeLayout mSelectAllBtn;
    
    private LinearLayout mOpLayout;
    
    private Button mPushEditBtn;
    
    private TextView mOpLayoutCopy;
    
    private Button mLeftButton;
    
    private Button mRightButton;
    
    /**
     * Delete confirmation dialog. A new one is built on each delete click, and its two buttons are
     * routed back into onClick.
     */
    private Dialog dialog;
    
    /**
     * Created once in onResume, not in onCreateView, so the UI-thread callbacks that call
     * notifyDataSetChanged rely on onResume having run.
     */
    private ListViewAdapter mListViewAdapter;
    
    /**
     * Receives the inherited mDatas during field initialisation, which runs after the superclass
     * constructor. The helper and the fragment therefore hold the same list object, and the
     * helper's counts follow every change to it.
     */
    private PocketDownloadableFragmentContentHelper mVideoHelper = new PocketDownloadableFragmentContentHelper(mDatas);
    
    /**
     * True when the number of selected items equals the row count. onClick's select-all branch
     * reads it to decide whether the next press selects or clears.
     */
    private boolean mIsSelectedAll = false;
    
    /**
     * Sent with every request as the device identity. It keeps this placeholder until onResume
     * replaces it with getImei's result, and pocketCinemaDownloadFinish retries the lookup while
     * the placeholder is still in place.
     */
    private String mImei = "deviceId";
    
    /**
     * Lets onResume start loadData only once per fragment instance, and only if the list is empty
     * at that point.
     */
    private boolean isReady = true;
    
    /**
     * Assigned in loadData just before the new-file request; command 2 of the success listener
     * reads its downloading items, so that request must go through loadData.
     */
    private DownloadManager mDownloadManager = null;
    
    private class CommandPageInfo
    {
    }
    
    /**
     * Keyed by command sequence number. The error path removes a failed sequence from it and hides
     * the loading view once it is empty.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, CommandPageInfo> mDataMap = new HashMap<Integer, CommandPageInfo>();
    
    /**
     * Files the box reports as already downloaded. It is filled by command 2 and each entry is
     * marked ITEM_DOWNLOADED before it joins the list.
     */
    private List<DataBaseInfo> mDownloadedInfo = new ArrayList<DataBaseInfo>();
    
    /**
     * Files the box reports as new. It is filled by command 1 and later pruned by execSuccess
     * after a delete.
     */
    private List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();
    
    /**
     * Built on the callback thread and copied into mDatas on the UI thread, so the shown list
     * changes only on the UI thread.
     */
    private List<PlayListItemInfo> tempList = new ArrayList<PlayListItemInfo>();
    
    /**
     * Receives the result of the guide check started by getGateWayGuideState. The no-argument
     * Handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler mCheckGuideHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            
            // Once the guide is checked, loadData is re-entered, and its guide gate now passes. A
            // device IP is still required, otherwise the user sees a find-failure toast and the
            // spinner is hidden.
            if (DlnaApplication.getbCheckedGuide())
            {
                
                String ip = DeviceFinderByATP.getInstance().getDeviceIp();
                if (ip != null && !ip.equals(""))
                {
                    loadData();
                }
                else
                {
                    // The toast and loadingView touch views, so they are posted to the home
                    // activity's UI thread instead of running on the handler's thread.
                    HomeActivity.gethHomeActivity().runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            DlnaApplication.showToast(R.string.find_fail_notic, 0);
                            loadingView(false);
                        }
                    });
                }
            }
            else
            {
                HomeActivity.gethHomeActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        DlnaApplication.showToast(R.string.set_wlan_to_enable_mytime, 0);
                        loadingView(false);
                    }
                });
            }
            
        }
    };
    
    /**
     * Handles the disk-existence reply for checkHarddisk. Every outcome is posted to the UI thread
     * because the reply may come from a worker thread.
     */
    private M660XmlParser.UICallBackListener mCheckHardDiskCallBack = new M660XmlParser.UICallBackListener()
    {
        
        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status)
        {
            switch (command)
            {
                case 1:
                    
                    // Status 100 records that a disk exists, both in memory and in the
                    // "is_has_disk" preference, and then calls loadData again, which now passes
                    // its disk gate and fetches the list.
                    if (status == 100)
                    {
                        HomeActivity.gethHomeActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                DlnaApplication.setbHasDisk(true);
                                SharedPreferenceManager.getInstance().putBoolean(
                                    "is_has_disk",
                                    true);
                                loadData();
                                LogUtil.d("check", "checkdisk.................HasDisk is true.");
                            }
                            
                        });
                        
                    }
                    else if (status == 109)
                    {
                        // Status 109 records that there is no disk, shows the no-disk toast and
                        // clears the list, so loadData will run this check again next time.
                        HomeActivity.gethHomeActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                DlnaApplication.setbHasDisk(false);
                                SharedPreferenceManager.getInstance().putBoolean(
                                    "is_has_disk",
                                    false);
                                DlnaApplication.showToast(R.string.noharddisk, 0);
                                mDatas.clear();
                                loadingView(false);
                                LogUtil.d("check", "checkdisk.................HasDisk is false.");
                            }
                            
                        });
                    }
                    else
                    {
                        // Any other status is reported as an unknown communication error and
                        // leaves the list empty.
                        HomeActivity.gethHomeActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                DlnaApplication.showToast(R.string.comm_error_unknown, 0);
                                mDatas.clear();
                                loadingView(false);
                                LogUtil.d("check", "checkdisk.................other, status = " + status);
                            }
                            
                        });
                    }
                    break;
            }
        }
        
        @Override
        public void onError(int command, int cmdseq, int errorType)
        {
            LogUtil.d("PocketNewFileFragment", "check disk communication error......errorType = " + errorType);
            switch (command)
            {
                case 1:
                    // A transport failure on the disk check ends loading with an empty list, just
                    // as an unknown status does.
                    HomeActivity.gethHomeActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DlnaApplication.showToast(R.string.comm_error_unknown, 0);
                            mDatas.clear();
                            loadingView(false);
                        }
                        
                    });
                    break;
            }
        }
    };
    
    /**
     * Registered with the download handler on each download click. When a file finishes, it has
     * the local copy media-scanned and marks the matching row as downloaded.
     */
    private class PocketCinemaSuccessCallback implements IDownloadSuccessCallBack
    {
        
        private static final String FILE_PATH = "scanner_file_path";
        
        private static final int FILE_SCANNER = 101;
        
        /**
         * Created together with the callback on the UI thread in onClick, so the media scan runs
         * on that thread's looper and not on the download thread.
         */
        private Handler h = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case FILE_SCANNER:
                        Bundle bundle = msg.getData();
                        if (bundle != null)
                        {
                            String file_path = bundle.getString(FILE_PATH);
                            
                            // Skips the scan when no save path came with the message, so a null or
                            // empty path never reaches SingleMediaScanner.
                            if (null != file_path && !StringUtil.isEmpty(file_path))
                            {
                                new SingleMediaScanner(file_path);
                            }
                        }
                        
                        break;
                    
                    default:
                        break;
                }
            };
        };
        
        @Override
        public void execute(DownloadItem item)
        {
            LogUtil.d("PocketNewFileFragment", "Callback dowanload finish item:" + item.filePath);
            // The local save path is scanned, while the row lookup below matches the server path
            // in filePath against each node's data.
            String filePath = item.savePath;
            Message message = h.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString(FILE_PATH, filePath);
            message.setData(bundle);
            message.what = FILE_SCANNER;
            h.sendMessage(message);
            
            // Every row whose path matches is marked, so duplicate paths in the list are all
            // updated.
            for (int i = 0; i < mDatas.size(); i++)
            {
                if (item.filePath != null
                    && item.filePath.equals(mDatas.get(i).getItemNode().getData()))
                {
                    PlayListItemInfo tmpItem = mDatas.get(i);
                    tmpItem.getItemNode().setItemDownloadStatus(Contents.ItemDownloadStatus.ITEM_DOWNLOADED);
                }
                
            }
            // Re-sorts by download status in ascending order. Collections.sort is stable, so rows
            // with equal status keep their relative order.
            Collections.sort(mDatas, new DownloadListComparator());
            // Both flags true: edit mode is left and the adapter redraws with album-art loading
            // enabled.
            notifiedUIChange(true, true);
        }
        
    }
    
    /**
     * Orders rows by their integer download status alone. For example, statuses 2 and 1 give 1, so
     * the second row moves ahead of the first.
     */
    private class DownloadListComparator implements Comparator<PlayListItemInfo>
    {
        @Override
        public int compare(PlayListItemInfo lhs, PlayListItemInfo rhs)
        {
            
            return compare(lhs.getItemNode().getItemDownloadStatus(), rhs.getItemNode().getItemDownloadStatus());
            
        }
        
        private int compare(Integer o1, Integer o2)
        {
            // The boxed statuses are unboxed here, so both nodes must carry a status value.
            int val1 = o1;
            int val2 = o2;
            return (val1 < val2 ? -1 : (val1 == val2 ? 0 : 1));
        }
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The helper and uiCallBackListener are both set before super.onCreate, so the base
        // fragment already sees them when its own creation code runs.
        setFragmentContentHelper(mVideoHelper);
        uiCallBackListener = new PocketCinemaXmlParser.UICallBackListener()
        {
            
            @Override
            public void onError(int command, int cmdseq, int errorType)
            {
                LogUtil.d(TAG, "PocketNewFileFragment" + "------command=" + command + ",cmdseq=" + cmdseq
                    + ",errorType=" + errorType);
                // The raw error is mapped by CommErrorStringUtil, and only the mapped error for
                // commands 1 and 2 affects this screen.
                CommErrorStringUtil.getCommErrorWhat(command,
                    cmdseq,
                    errorType,
                    new CommErrorStringUtil.UICallBackErrorListener()
                    {
                        
                        @Override
                        public void onError(int command, int cmdseq, int errorType, int errorInfo)
                        {
                            // remove cmdseq
                            switch (command)
                            {
                                case 1:
                                case 2:
                                    
                                    if (mDataMap.containsKey(cmdseq))
                                    {
                                        mDataMap.remove(cmdseq);
                                    }
                                    
                                    // The loading view is hidden once no tracked sequence is
                                    // pending, so the first error does not hide it while other
                                    // requests are still running.
                                    if (mDataMap == null || mDataMap.isEmpty())
                                    {
                                        loadingView(false);
                                    }
                                    
                                    break;
                                
                                default:
                                    
                                    break;
                            }
                        }
                        
                    });
            }
            
            @Override
            public void onSuccessedSeq(int command, int cmdseq, int status)
            {
                
                switch (command)
                {
                    // Command 1 answers the new-file request from loadData. It takes a snapshot of
                    // the parser's current list, then asks for the downloaded list, which comes
                    // back as command 2.
                    case 1:
                        
                        if (mMediaInfo == null)
                        {
                            mMediaInfo = new ArrayList<DataBaseInfo>();
                        }
                        
                        mMediaInfo.clear();
                        mMediaInfo.addAll(mXmlParser.getlistinfo());
                        LogUtil.d(TAG, "COMMAND_VIDEO :::::--> 11 " + mMediaInfo.size());
                        
                        // new thread
                        new Thread()
                        {
                            public void run()
                            {
                                // Each request is followed by a 50 ms pause and a getTestOnly call
                                // on the same parser, the same pattern that loadData,
                                // NotifyDownloadThread and deleteSelectFile use.
                                mXmlParser.getDownloadedDateInfo(PocketCinemaClientActivityEvent.increaseCommandId(),
                                    mImei,
                                    uiCallBackListener);
                                
                                try
                                {
                                    LogUtil.d(TAG, "delay");
                                    Thread.sleep(50);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                                
                                mXmlParser.getTestOnly(PocketCinemaClientActivityEvent.increaseCommandId(),
                                    mImei,
                                    uiCallBackListener);
                            }
                        }.start();
                        
                        break;
                    
                    // Command 2 builds the whole list: new files first, each marked downloading if
                    // the download manager is fetching the same path, then all downloaded files.
                    // Example: 3 new and 2 downloaded give 5 rows, with rows 0 to 2 being the new
                    // ones.
                    case 2:
                        
                        LogUtil.d(TAG, "get downloaded list");
                        if (mDownloadedInfo == null)
                        {
                            mDownloadedInfo = new ArrayList<DataBaseInfo>();
                        }
                        
                        mDownloadedInfo.clear();
                        mDownloadedInfo.addAll(mXmlParser.getlistinfo());
                        
                        tempList.clear();
                        // Needs mDownloadManager from loadData. Only pocket-cinema downloads are
                        // compared here.
                        List<DownloadItem> downloadingList = mDownloadManager.getPocketCinemaDownloadingData();
                        int i = 0;
                        for (i = 0; i < mMediaInfo.size(); i++)
                        {
                            
                            // check this download info
                            
                            for (int j = 0; j < downloadingList.size(); j++)
                            {
                                // The inner loop runs over every downloading item without
                                // stopping, so several matches simply set the same status again.
                                if (mMediaInfo.get(i).getData() != null
                                    && mMediaInfo.get(i).getData().equals(downloadingList.get(j).filePath))
                                {
                                    LogUtil.d(TAG, "downloading filepath:" + downloadingList.get(j).filePath);
                                    mMediaInfo.get(i).setItemDownloadStatus(Contents.ItemDownloadStatus.ITEM_DOWNLOADING);
                                }
                                
                            }
                            
                            // The cast requires every stored entry to be a DLNAMediaInfo. The
                            // converted item wraps the node that was marked above.
                            tempList.add(DLNAInfoUtil.convert((DLNAMediaInfo)mMediaInfo.get(i)));
                            
                        }
                        for (i = 0; i < mDownloadedInfo.size(); i++)
                        {
                            mDownloadedInfo.get(i).setItemDownloadStatus(Contents.ItemDownloadStatus.ITEM_DOWNLOADED);
                            tempList.add(DLNAInfoUtil.convert((DLNAMediaInfo)mDownloadedInfo.get(i)));
                        }
                        
                        HomeActivity.gethHomeActivity().runOnUiThread(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                mDatas.clear();
                                if (tempList.size() > 0)
                                {
                                    mDatas.addAll(tempList);
                                    
                                }
                                // The swap ends edit mode and enables image loading before
                                // redrawing, so any selection from before the reload is dropped.
                                cancelEditMode();
                                mListViewAdapter.isNeedToRefresh = true;
                                mListViewAdapter.notifyDataSetChanged();
                                loadingView(false);
                                
                            }
                        });
                        
                        break;
                    
                    default:
                        
                        break;
                }
                
            }
        };
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the generic list layout; the empty-state image and text below are switched to
        // this screen's resources.
        mMainView = inflater.inflate(R.layout.fragment_content_layout, container, false);
        
        mListView = (CustomListView)mMainView.findViewById(R.id.fragment_list);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(this);
        // The fragment itself is passed as the long-click listener, so that handler is inherited
        // from the base fragment.
        mListView.setOnItemLongClickListener(this);
        
        ((ImageView)mMainView.findViewById(R.id.fragment_empty_iv)).setImageResource(R.drawable.no_video_default);
        ((TextView)mMainView.findViewById(R.id.fragment_empty_tv)).setText(R.string.no_pocket_cube);
        
        mOpLayout = (LinearLayout)mMainView.findViewById(R.id.fragment_op_layout);
        mOpLayoutCopy = (TextView)mMainView.findViewById(R.id.fragment_list_bottom_space);
        mCancelEditBtn = (Button)mMainView.findViewById(R.id.fragment_op_left);
        mCancelEditBtn.setOnClickListener(this);
        
        mPushEditBtn = (Button)mMainView.findViewById(R.id.fragment_op_right);
        mPushEditBtn.setOnClickListener(this);
        
        mDownLoadBtn = (RelativeLayout)mMainView.findViewById(R.id.fragment_op_download_rl);
        mDeleteBtn = (RelativeLayout)mMainView.findViewById(R.id.fragment_op_delete_rl);
        mSelectAllBtn = (RelativeLayout)mMainView.findViewById(R.id.fragment_op_selectall_rl);
        
        mDownLoadBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setVisibility(View.VISIBLE);
        mSelectAllBtn.setVisibility(View.VISIBLE);
        
        mDownLoadBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mSelectAllBtn.setOnClickListener(this);
        
        return mMainView;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Normal mode plays the clicked file; edit mode toggles its selection instead.
        if (mVideoHelper.getCurrentModel() == FragmentContentHelper.NORMAL_MODE)
        {
            // isPlaying is set after a play and cleared in onResume, so only one play is started
            // per visit to this screen.
            if (mListViewAdapter.isPlaying)
            {
                // if is playing, the click action is invalid
            }
            else
            {
                
                // A row needs a node with a non-empty path to be playable; otherwise the
                // unplayable-URL toast is shown.
                if (mDatas.size() > position && mDatas.get(position).getItemNode() != null
                    && !TextUtils.isEmpty(mDatas.get(position).getItemNode().getData()))
                {
                    
                    String mUrl = mDatas.get(position).getItemNode().getData();
                    
                    if (mUrl != null)
                    {
                        // Only paths containing "/sd" are converted, and the conversion starts at
                        // that index, so the part before it is handed over as it was.
                        int sd_index = mUrl.indexOf("/sd");
                        if (-1 != sd_index)
                        {
                            mUrl = EncodeConversion.convertToUTF8(mUrl, sd_index);
                        }
                    }
                    
                    // The list's nodes carry the file name as their title.
                    String mTitle = mDatas.get(position).getItemNode().getTitle();
                    // The cast means every playable node must be a PocketDownloadableInfo.
                    int mMediaDuration =
                        ((PocketDownloadableInfo)mDatas.get(position).getItemNode()).getmDuration();
                    if (mUrl != null && !"".equals(mUrl))
                    {
                        Uri uri = Uri.parse(mUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setDataAndType(uri, "video/*");
                        
                        intent.putExtra("FILE_TITLE", mTitle);
                        intent.putExtra("FILE_MEDIA_DURATION", mMediaDuration);
                        LogUtil.d(TAG, "mUrl=" + mUrl + ",mTitle=" + mTitle + ",mMediaDuration="
                            + mMediaDuration);
                        startActivity(intent);
                    }
                    else
                    {
                        DlnaApplication.showToast(R.string.player_error_unurl, 0);
                    }
                    
                    // State 2 and the URL are stored in the adapter, so refreshItemView keeps
                    // highlighting this file's row when rows are recycled or redrawn.
                    mListViewAdapter.setPlayState(2);
                    mListViewAdapter.setPlayUrl(mUrl);
                    mListViewAdapter.isPlaying = true;
                    
                    // Recolours the rows that are on screen now; rows drawn later get their colour
                    // from the adapter's play URL.
                    setItemVideoPlayFlag(parent, view);
                    
                }
                else
                {
                    DlnaApplication.showToast(R.string.player_error_unurl, 0);
                }
                
            }
        }
        else if (mVideoHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE)
        {
            // In edit mode the row's checked flag is the source of truth. mSelectedFiles keeps the
            // paths and mSelectedItemInfos keeps the items, and both are changed together.
            PlayListItemInfo item = mDatas.get(position);
            ViewItemHolder itemHolder = (ViewItemHolder)view.getTag();
            if (!item.getChecked())
            {
                // A row without a path can never be checked, so delete and download only ever
                // receive rows that have a path.
                if (mDatas.size() > position && mDatas.get(position).getItemNode() != null
                    && !TextUtils.isEmpty(mDatas.get(position).getItemNode().getData()))
                {
                    item.setChecked(true);
                    mSelectedFiles.add(item.getItemNode().getData());
                    mSelectedItemInfos.add(item);
                    // mCheckBox is the checked indicator and mCheckBox2 the unchecked one; exactly
                    // one of them is shown in edit mode.
                    itemHolder.mCheckBox.setVisibility(View.VISIBLE);
                    itemHolder.mCheckBox2.setVisibility(View.INVISIBLE);
                }
                else
                {
                    return;
                }
            }
            else
            {
                item.setChecked(false);
                mSelectedFiles.remove(item.getItemNode().getData());
                mSelectedItemInfos.remove(item);
                itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.VISIBLE);
            }
            // Updates the select-all flag and then reports the new count to the outer listener, if
            // one is set.
            setSelectedNum(mSelectedFiles.size());
            if (onCancelMultipleChoiceClickListenr != null)
            {
                onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
            }
            
        }
    }
    
    /**
     * Goes only through the list's current child views, which are the visible rows. The clicked
     * one gets the highlight colour and every other row has its name and size colours reset.
     */
    private void setItemVideoPlayFlag(AdapterView<?> parent, View itemView)
    {
        int pressColor = Color.parseColor("#27bec6");
        
        int color = Color.parseColor("#d8000000");
        int authorColor = Color.parseColor("#a5000000");
        
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            if ((child != null) && (child == itemView))
            {
                ((TextView)child.findViewById(R.id.fragment_list_item_filename)).setTextColor(pressColor);
            }
            else if (child != null)
            {
                ((TextView)child.findViewById(R.id.fragment_list_item_filename)).setTextColor(color);
                ((TextView)child.findViewById(R.id.fragment_list_item_author)).setTextColor(authorColor);
            }
        }
        
    }
    
    /**
     * Example: with 5 rows, selecting the fifth sets the flag; deselecting any one clears it, so
     * the next select-all press selects everything again.
     */
    private void setSelectedNum(int num)
    {
        if (num == mDatas.size())
        {
            mIsSelectedAll = true;
        }
        else
        {
            mIsSelectedAll = false;
        }
        
    }
    
    public int getSelectorFileNumber()
    {
        return mSelectedFiles.size();
    }
    
    /**
     * Enters edit mode and shows the bottom operation bar, after clearing any earlier selection.
     */
    public void onSlectButtonClick()
    {
        mOpLayoutCopy.setVisibility(View.VISIBLE);
        // Called before the mode changes; the redraw it requests happens on a later layout pass,
        // when the rows already see EDIT_MODE.
        setSelectAllOrCancel(false);
        mVideoHelper.setCurrentMode(FragmentContentHelper.EDIT_MODE);
        
        mDownLoadBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setVisibility(View.VISIBLE);
        
        // The bar is 55 dp high, converted to pixels for the current screen density, and pinned to
        // the bottom centre of its parent.
        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(HomeActivity.gethHomeActivity(), 55.0F));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        
        mOpLayout.setLayoutParams(params);
        mOpLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Handles the edit bar, the dialog buttons and the download and delete actions. The dialog
     * buttons are compared against fields that stay null until the first dialog is built.
     */
    public void onClick(View v)
    {
        // This is also the path cancelEditMode takes: it leaves edit mode, hides the bar and its
        // spacer, tells the listener, and clears every selection.
        if (v == mCancelEditBtn)
        {
            mOpLayoutCopy.setVisibility(View.GONE);
            mVideoHelper.setCurrentMode(FragmentContentHelper.NORMAL_MODE);
            mOpLayout.setVisibility(View.GONE);
            if (onCancelMultipleChoiceClickListenr != null)
            {
                onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
            }
            setSelectAllOrCancel(false);
        }
        else if (v == mPushEditBtn)
        {
            
        }
        else if (v == mDeleteBtn)
        {
            // A selected row without a path blocks the whole delete with an error toast.
            if (checkSelectedItemInfos())
            {
                
                DlnaApplication.showToast(R.string.delete_error_file, 0);
                
            }
            else
            {
                
                if (mSelectedItemInfos.size() > 0)
                {
                    
                    // The confirmation dialog cannot be closed by touching outside it, so the user
                    // must choose one of its two buttons.
                    View view =
                        LayoutInflater.from(HomeActivity.gethHomeActivity())
                            .inflate(R.layout.transferrecord_upload_dialog, null);
                    
                    dialog = new Dialog(HomeActivity.gethHomeActivity(), R.style.ott_process_dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(view);
                    
                    if (!dialog.isShowing())
                    {
                        dialog.show();
                    }
                    
                    mLeftButton = (Button)view.findViewById(R.id.transferrecord_dialog_cancel_bt);
                    mRightButton = (Button)view.findViewById(R.id.transferrecord_dialog_delete_bt);
                    
                    mLeftButton.setOnClickListener(this);
                    mRightButton.setOnClickListener(this);
                    
                }
                else
                {
                    DlnaApplication.showToast(R.string.no_selected_file, 0);
                }
            }
            
        }
        else if (v == mSelectAllBtn)
        {
            setSelectAllOrCancel(!mIsSelectedAll);
        }
        else if (v == mLeftButton)
        {
            dialog.dismiss();
        }
        else if (v == mRightButton)
        {
            // Confirmed delete: the network request runs on a worker thread, and the delete button
            // stays disabled until execSuccess re-enables it through setBtnEnable.
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    deleteSelectFile();
                }
            }).start();
            
            mDeleteBtn.setEnabled(false);
            
        }
        else if (v == mDownLoadBtn)
        {
            
            // Downloading needs a network connection; selection and mode stay unchanged when there
            // is none.
            if (!Utils.hasNetwork(HomeActivity.gethHomeActivity().getBaseContext()))
            {
                DlnaApplication.showToast(R.string.alert_message, 0);
            }
            else if (mSelectedItemInfos.size() > 0)
            {
                
                // The file models are built while mSelectedItemInfos is still filled, because
                // cancelEditMode below clears the selection.
                ArrayList<FileModel> fileModels = getFileModels(mSelectedItemInfos);
                
                // Creates the shared download handler on first use, so the callback and the start
                // call below always have one.
                if (FusionField.getHandler() == null)
                {
                    FusionField.createHandler();
                }
                
                // A new success callback is set on every download click, replacing any earlier one
                // on the same handler.
                FusionField.getHandler().setSuccessCallback(new PocketCinemaSuccessCallback());
                DownloadManager.getInstance().startInitDownloads(FusionField.getHandler(),
                    fileModels,
                    true,
                    getDownloadSavePath());
                
                // downloadexec must run before cancelEditMode: it marks the selected items as
                // downloading, and cancelling edit mode empties the selection.
                downloadexec();
                cancelEditMode();
                
                // The toast names the same save path that the downloads were given, formatted into
                // the add-to-list message.
                DlnaApplication.showToast(String.format(getResources()
                    .getString(R.string.add_load_list_message), getDownloadSavePath()), 0);
                
            }
            else
            {
                DlnaApplication.showToast(R.string.no_selected_file, 0);
            }
            
        }
        
    }
    
    /**
     * Returns true as soon as one selected item has an empty path, and false for an empty
     * selection.
     */
    private boolean checkSelectedItemInfos()
    {
        if (mSelectedItemInfos.size() > 0)
        {
            for (int i = 0; i < mSelectedItemInfos.size(); i++)
            {
                if (TextUtils.isEmpty(mSelectedItemInfos.get(i).getItemNode().getData()))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Only rows with a non-null path take part. Selecting all replaces mSelectedItemInfos with
     * exactly those rows, and clearing empties both selection lists.
     */
    private void setSelectAllOrCancel(boolean isSelectedAll)
    {
        List<PlayListItemInfo> datas = new ArrayList<PlayListItemInfo>();
        
        for (PlayListItemInfo dlnaListItemInfo : mDatas)
        {
            
            if (dlnaListItemInfo.getItemNode().getData() != null)
            {
                datas.add(dlnaListItemInfo);
            }
            
        }
        
        // The listener receives the count of selectable rows, which can be smaller than mDatas
        // when some paths are null.
        if (isSelectedAll)
        {
            
            setAllItemState(datas, isSelectedAll);
            if (onCancelMultipleChoiceClickListenr != null)
            {
                onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(datas.size());
            }
            
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(datas);
            
        }
        else
        {
            setAllItemState(datas, isSelectedAll);
            if (onCancelMultipleChoiceClickListenr != null)
            {
                onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(0);
            }
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
        }
        mIsSelectedAll = isSelectedAll;
        // The redraw keeps image loading off, so toggling the selection does not reload album art.
        mListViewAdapter.isNeedToRefresh = false;
        mListViewAdapter.notifyDataSetChanged();
    }
    
    /**
     * Posted to the UI thread because it is reached from the delete worker thread through
     * execSuccess, as well as from the UI thread.
     */
    private void setBtnEnable()
    {
        HomeActivity.gethHomeActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                mDeleteBtn.setEnabled(true);
            }
        });
    }
    
    // hashed device id, or the "deviceId" placeholder when none is available
    private String getImei()
    {
        // Uses the application context kept in FusionField, so the lookup does not depend on this
        // fragment being attached.
        TelephonyManager tm = (TelephonyManager)FusionField.getM_Context().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        // The raw id is hashed twice, first with SHA-256 and then with MD5, before it is sent
        // anywhere.
        return deviceId == null ? "deviceId" : Util.getMD5ByStr(Base64SHA.encryptSha256NoBase64(deviceId));
    }
    
    /**
     * Static, so it keeps its own references to the fragment's list and helper; the fragment
     * changes isPlaying and isNeedToRefresh directly.
     */
    private static class ListViewAdapter extends BaseAdapter
    {
        private final Context mContext;
        
        private final List<PlayListItemInfo> mDatas;
        
        private Bitmap defaultIcon;
        
        private final PocketDownloadableFragmentContentHelper mFragmentContentHelper;
        
        /**
         * Play and refresh flags the fragment sets directly. isNeedToRefresh decides whether
         * getView starts album-art loading; mPlalyState is -1 until a file is played.
         */
        private boolean isPlaying = false;
        
        private boolean isNeedToRefresh = true;
        
        private String mPlayUrl;
        
        private int mPlalyState = -1;
        
        public ListViewAdapter(Context context,
            PocketDownloadableFragmentContentHelper fragmentContentHelper,
            List<PlayListItemInfo> datas)
        {
            mContext = context;
            mDatas = datas;
            mFragmentContentHelper = fragmentContentHelper;
            // The fallback icon is decoded once here and reused for every newly inflated row.
            defaultIcon =
                ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.default_icon_video)).getBitmap();
            
        }
        
        @Override
        public int getCount()
        {
            return mDatas == null ? 0 : mDatas.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return mDatas.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            // Rows have no stable ids; callers use the position.
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            PlayListItemInfo item;
            
            // A position past the end gets an empty placeholder item instead of an exception,
            // which lets a view that outlives a shrinking list still be drawn.
            if (position > (mDatas.size() - 1))
            {
                LogUtil.e(TAG, "getView position invalid !");
                item =
                    DLNAInfoUtil.convert(new PocketDownloadableInfo("",
                        "",
                        "",
                        0,
                        "",
                        (long)0));
            }
            else
            {
                item = mDatas.get(position);
            }
            
            ViewItemHolder itemHolder = null;
            if (convertView == null)
            {
                // A new row caches its child views in a ViewItemHolder kept as the row's tag;
                // recycled rows take the holder back in the else branch.
                itemHolder = new ViewItemHolder();
                convertView = View.inflate(mContext, R.layout.fragment_list_view_item, null);
                itemHolder.mImageIcon = (ImageView)convertView.findViewById(R.id.fragment_list_item_icon);
                itemHolder.mCheckBox = (ImageView)convertView.findViewById(R.id.fragment_list_item_checked);
                itemHolder.mCheckBox2 = (ImageView)convertView.findViewById(R.id.fragment_list_item_unchecked);
                itemHolder.mFilename = (TextView)convertView.findViewById(R.id.fragment_list_item_filename);
                itemHolder.mAuthor = (TextView)convertView.findViewById(R.id.fragment_list_item_author);
                convertView.findViewById(R.id.fragment_list_item_status_layout).setVisibility(View.VISIBLE);
                itemHolder.mStatusTxt = (TextView)convertView.findViewById(R.id.fragment_list_item_status);
                itemHolder.mStatusTxt.setVisibility(View.VISIBLE);
                itemHolder.mBelowDivider =
                    (ImageView)convertView.findViewById(R.id.fragment_list_item_below_devider);
                convertView.setTag(itemHolder);
                itemHolder.position = position;
                
                if ((position % 2) == 0)
                {
                    convertView.setBackgroundResource(R.drawable.list_item_bg_01);
                }
                else
                {
                    convertView.setBackgroundResource(R.drawable.list_item_bg_02);
                }
                
                if (position == (mDatas.size() - 1))
                {
                    itemHolder.mBelowDivider.setVisibility(View.VISIBLE);
                }
                else
                {
                    itemHolder.mBelowDivider.setVisibility(View.GONE);
                }
                
                if (itemHolder.mImageIcon.getVisibility() != View.VISIBLE)
                {
                    itemHolder.mImageIcon.setVisibility(View.VISIBLE);
                }
                // A new row starts with the default icon, and its tag is set to false until a real
                // image URL is assigned below.
                itemHolder.mImageIcon.setImageBitmap(defaultIcon);
                itemHolder.mImageIcon.setTag(false);
                
                itemHolder.mFilename.setText(item.getItemNode().getTitle());
                
                // Only non-DLNA nodes show the size and status texts. The size comes from
                // FileUtil, and the status text from the node's download status.
                if (!item.getItemNode().isDlna())
                {
                    if (itemHolder.mAuthor.getVisibility() != View.VISIBLE)
                    {
                        itemHolder.mAuthor.setVisibility(View.VISIBLE);
                    }
                    
                    if (itemHolder.mStatusTxt.getVisibility() != View.VISIBLE)
                    {
                        itemHolder.mStatusTxt.setVisibility(View.VISIBLE);
                    }
                    String size = "";
                    if (item.getItemNode() instanceof PocketDownloadableInfo)
                    {
                        size = FileUtil.getFileSize(((PocketDownloadableInfo)item.getItemNode()).getFileSize());
                    }
                    
                    itemHolder.mAuthor.setText(size);
                    
                    if (item.getItemNode() instanceof PocketDownloadableInfo)
                    {
                        PocketDownloadableInfo vv = (PocketDownloadableInfo)item.getItemNode();
                        // ITEM_DOWNLOADED and ITEM_DOWNLOADING each show their own label; any
                        // other status shows blank text.
                        if (vv.getItemDownloadStatus() == Contents.ItemDownloadStatus.ITEM_DOWNLOADED)
                        {
                            itemHolder.mStatusTxt.setText(R.string.pocket_status_downloaded);
                        }
                        else if (vv.getItemDownloadStatus() == Contents.ItemDownloadStatus.ITEM_DOWNLOADING)
                        {
                            itemHolder.mStatusTxt.setText(R.string.pocket_status_downloading);
                        }
                        else
                        {
                            itemHolder.mStatusTxt.setText("");
                        }
                    }
                    
                }
                else
                {
                    itemHolder.mAuthor.setVisibility(View.GONE);
                    
                }
                
            }
            else
            {
                // A recycled row keeps its icon, background and divider and only gets its texts
                // refreshed; the icon changes only when the art load below runs.
                itemHolder = (ViewItemHolder)convertView.getTag();
                itemHolder.mFilename.setText(item.getItemNode().getTitle());
                
                if (!item.getItemNode().isDlna())
                {
                    if (itemHolder.mAuthor.getVisibility() != View.VISIBLE)
                    {
                        itemHolder.mAuthor.setVisibility(View.VISIBLE);
                    }
                    if (itemHolder.mStatusTxt.getVisibility() != View.VISIBLE)
                    {
                        itemHolder.mStatusTxt.setVisibility(View.VISIBLE);
                    }
                    
                    String size = "";
                    if (item.getItemNode() instanceof PocketDownloadableInfo)
                    {
                        size = FileUtil.getFileSize(((PocketDownloadableInfo)item.getItemNode()).getFileSize());
                    }
                    itemHolder.mAuthor.setText(size);
                    
                    if (item.getItemNode() instanceof PocketDownloadableInfo)
                    {
                        PocketDownloadableInfo vv = (PocketDownloadableInfo)item.getItemNode();
                        if (vv.getItemDownloadStatus() == Contents.ItemDownloadStatus.ITEM_DOWNLOADED)
                        {
                            itemHolder.mStatusTxt.setText(R.string.pocket_status_downloaded);
                        }
                        else if (vv.getItemDownloadStatus() == Contents.ItemDownloadStatus.ITEM_DOWNLOADING)
                        {
                            itemHolder.mStatusTxt.setText(R.string.pocket_status_downloading);
                        }
                        else
                        {
                            itemHolder.mStatusTxt.setText("");
                        }
                        
                    }
                    
                }
            }
            
            String url = item.getItemNode().getAlbumArtUri();
            
            // Art is requested only while isNeedToRefresh is true and the node has a URL. The URL
            // is stored as the icon's tag before the loader is called.
            if (isNeedToRefresh && !TextUtils.isEmpty(url))
            {
                itemHolder.mImageIcon.setTag(url);
                ImageLoad.getInstance(mContext).refreshImageUI(itemHolder.mImageIcon, url);
            }
            
            itemHolder.position = position;
            
            // A failure while styling a row is logged, and the row is still returned.
            try
            {
                refreshItemView(itemHolder, item);
            }
            catch (Throwable e)
            {
                LogUtil.w(TAG, e);
            }
            
            return convertView;
        }
        
        /**
         * Colours the row by comparing its path with the last played URL. A matching path gets the
         * highlight colour; a different path, an empty path or no play URL all get the default
         * text colours.
         */
        private void refreshItemView(ViewItemHolder holder, PlayListItemInfo item) throws Throwable
        {
            String filePath = item.getItemNode().getData();
            
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl) && filePath.equals(mPlayUrl))
            {
                int color = Color.parseColor("#27bec6");
                int authorColor = Color.parseColor("#a5000000");
                holder.mFilename.setTextColor(color);
                holder.mAuthor.setTextColor(authorColor);
            }
            else if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl) && !filePath.equals(mPlayUrl))
            {
                int color = Color.parseColor("#d8000000");
                int authorColor = Color.parseColor("#a5000000");
                holder.mAuthor.setTextColor(authorColor);
                holder.mFilename.setTextColor(color);
            }
            else if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(mPlayUrl) || mPlalyState == -1)
            {
                int color = Color.parseColor("#d8000000");
                int authorColor = Color.parseColor("#a5000000");
                holder.mAuthor.setTextColor(authorColor);
                holder.mFilename.setTextColor(color);
                
            }
            
            // Normal mode hides both selection indicators; edit mode shows one of them, chosen by
            // the item's checked flag, where a null flag counts as unchecked.
            switch (mFragmentContentHelper.getCurrentModel())
            {
                case FragmentContentHelper.NORMAL_MODE:
                    holder.mCheckBox.setVisibility(View.INVISIBLE);
                    holder.mCheckBox2.setVisibility(View.INVISIBLE);
                    break;
                
                case FragmentContentHelper.EDIT_MODE:
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                    holder.mCheckBox2.setVisibility(View.INVISIBLE);
                    if (item.getChecked() != null && item.getChecked())
                    {
                        holder.mCheckBox.setVisibility(View.VISIBLE);
                        holder.mCheckBox2.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        holder.mCheckBox.setVisibility(View.INVISIBLE);
                        holder.mCheckBox2.setVisibility(View.VISIBLE);
                    }
                    break;
                
                default:
                    break;
            }
        }
        
        public void setPlayState(int playState)
        {
            this.mPlalyState = playState;
        }
        
        public void setPlayUrl(String playUrl)
        {
            this.mPlayUrl = playUrl;
        }
    }
    
    /**
     * Each call moves one step through the chain: Wi-Fi, then guide check, then disk check, then
     * the list request. The guide and disk steps call loadData again once they succeed, so this
     * method is entered repeatedly until the list request is sent or a step fails.
     */
    public void loadData()
    {
        LogUtil.d(TAG, "PocketDownloadableFragment loadData");
        super.loadData();
        // Shows the spinner at the start; every failure branch below hides it again and clears the
        // list.
        loadingView(true);
        Boolean wifiIsOn = NetworkIpUtil.checkNetworkStatus(HomeActivity.gethHomeActivity());
        if (!wifiIsOn)
        {
            DlnaApplication.showToast(R.string.wifi_isoff, 0);
            mDatas.clear();
            loadingView(false);
        }
        else if (!DlnaApplication.getbCheckedGuide())
        {
            // Asynchronous: the result arrives at mCheckGuideHandler, which calls loadData again.
            getGateWayGuideState();
        }
        else if (!DlnaApplication.getbHasDisk())
        {
            LogUtil.d("check", "checkdisk.................");
            // The disk check needs the box's IP from the device finder; without it the list stays
            // empty.
            String ip = DeviceFinderByATP.getInstance().getDeviceIp();
            if (ip != null && !ip.equals(""))
            {
                checkHarddisk();
            }
            else
            {
                mDatas.clear();
                loadingView(false);
                DlnaApplication.showToast(R.string.find_fail_notic, 0);
            }
        }
        else
        {
            
            // Must be assigned before the list request, because command 2 of the success listener
            // reads its downloading items.
            mDownloadManager = DownloadManager.getInstance();
            
            String ip = DeviceFinderByATP.getInstance().getDeviceIp();
            if (ip != null && !ip.equals(""))
            {
                mXmlParser = PocketCinemaXmlParser.getInstance(HomeActivity.gethHomeActivity());
                // new thread
                new Thread()
                {
                    public void run()
                    {
                        // Runs off the UI thread; the reply comes back through uiCallBackListener
                        // as command 1.
                        mXmlParser.getNewDownloadableDateInfo(PocketCinemaClientActivityEvent.increaseCommandId(),
                            mImei,
                            uiCallBackListener);
                        try
                        {
                            LogUtil.d(TAG, "delay");
                            Thread.sleep(50);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        mXmlParser.getTestOnly(PocketCinemaClientActivityEvent.increaseCommandId(),
                            mImei,
                            uiCallBackListener);
                    }
                }.start();
            }
            else
            {
                mDatas.clear();
                loadingView(false);
                DlnaApplication.showToast(R.string.find_fail_notic, 0);
            }
        }
    }
    
    /**
     * Sends the disk-existence request on a new thread, with an id from the client event counter;
     * the result goes to mCheckHardDiskCallBack.
     */
    private void checkHarddisk()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                M660XmlParser.getInstance(HomeActivity.gethHomeActivity()).checkDiskExist(MagicBoxClientActivityEvent.increaseCommandId(),
                    mCheckHardDiskCallBack);
            }
        }).start();
    }
    
    /**
     * Starts the device finder with the phone's own IP address; its result is delivered to
     * mCheckGuideHandler.
     */
    private void getGateWayGuideState()
    {
        if (NetworkIpUtil.checkNetworkStatus(HomeActivity.gethHomeActivity()))
        {
            LogUtil.d(TAG, "check guide");
            // The handler is registered before the finder starts, so the result cannot arrive
            // before a handler is set.
            DeviceFinderByATP.getInstance().setResultInfoHandler(mCheckGuideHandler);
            
            DeviceFinderByATP.getInstance()
                .setRequestUrl(NetworkIpUtil.getIPAddress(HomeActivity.gethHomeActivity()));
            DeviceFinderByATP.getInstance().startFinderDeviceIp();
        }
        else
        {
            LogUtil.d(TAG, "WiFi is not connect.....................");
            DlnaApplication.showToast(R.string.wifi_isoff, 0);
            mDatas.clear();
            loadingView(false);
        }
    }
    
    /**
     * True shows the spinner and hides both the list and the empty view. False hides the spinner
     * and shows the list if mDatas has rows, or the empty view if it has none.
     */
    private void loadingView(final boolean listEmpty)
    {
        FragmentActivity activity = HomeActivity.gethHomeActivity();
        // Does nothing if there is no home activity, so late callbacks after it is gone change no
        // view.
        if (activity == null)
        {
            return;
        }
        
        activity.runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                
                if (mMainView != null)
                {
                    if (listEmpty)
                    {
                        mMainView.findViewById(R.id.fragment_loading).setVisibility(View.VISIBLE);
                        mMainView.findViewById(R.id.fragment_empty).setVisibility(View.GONE);
                        if (mListView.getVisibility() != View.GONE)
                        {
                            mListView.setVisibility(View.GONE);
                        }
                        
                    }
                    else
                    {
                        mMainView.findViewById(R.id.fragment_loading).setVisibility(View.GONE);
                        // Decides from mDatas at the time the posted runnable runs, not at the
                        // time of the call.
                        if (mDatas.size() > 0)
                        {
                            mMainView.findViewById(R.id.fragment_empty).setVisibility(View.GONE);
                            if (mListView.getVisibility() != View.VISIBLE)
                            {
                                mListView.setVisibility(View.VISIBLE);
                            }
                            
                        }
                        else
                        {
                            mMainView.findViewById(R.id.fragment_empty).setVisibility(View.VISIBLE);
                            if (mListView.getVisibility() != View.GONE)
                            {
                                mListView.setVisibility(View.GONE);
                            }
                            
                        }
                        
                    }
                }
            }
        });
    }
    
    /**
     * Goes through the base fragment's mHandler and then the UI thread. Both branches leave edit
     * mode; only the refresh branch redraws and sets image loading to dataSetChanged.
     */
    @Override
    protected void notifiedUIChange(final boolean needToRefresh, final boolean dataSetChanged)
    {
        mHandler.post(new Runnable()
        {
            public void run()
            {
                
                HomeActivity.gethHomeActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (needToRefresh)
                        {
                            cancelEditMode();
                            mListViewAdapter.isNeedToRefresh = dataSetChanged;
                            mListViewAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            cancelEditMode();
                        }
                        
                    }
                });
            }
        });
    }
    
    /**
     * Simulates a click on the cancel button, so it follows the same path as onClick and needs the
     * view created in onCreateView.
     */
    @Override
    public void cancelEditMode()
    {
        mCancelEditBtn.performClick();
    }
    
    /**
     * onClick does nothing for the push button, so this has no visible effect.
     */
    @Override
    public void pushEditMode()
    {
        mPushEditBtn.performClick();
    }
    
    @Override
    public void onResume()
    {
        LogUtil.d(TAG, "PocketDownloadableFragment onResume");
        
        // The id is looked up again on every resume, replacing the placeholder before any request
        // made after this point.
        mImei = getImei();
        
        // The first resume loads data only if the list is empty; isReady then blocks any later
        // automatic reload.
        if (null != mDatas && mDatas.size() <= 0
            && isReady)
        {
            loadData();
            isReady = false;
            
        }
        
        if (mListViewAdapter == null)
        {
            mListViewAdapter = new ListViewAdapter(HomeActivity.gethHomeActivity(), mVideoHelper, mDatas);
            mListView.setAdapter(mListViewAdapter);
        }
        
        // Returning from the player re-enables clicks, and redraws skip reloading album art.
        if (null != mListViewAdapter)
        {
            mListViewAdapter.isPlaying = false;
            mListViewAdapter.isNeedToRefresh = false;
            
        }
        
        // The scroll listener does nothing; it is set on every resume and removed in onPause.
        mListView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener()
        {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                
            }
        });
        
        super.onResume();
    }
    
    @Override
    public void onPause()
    {
        mListView.setOnScrollListener(null);
        super.onPause();
    }
    
    /**
     * Called when a download finishes. It reports the finished file to the box, using the part of
     * the path from "/mnt/sda/sda1" onward.
     */
    public void pocketCinemaDownloadFinish(DownloadItem item)
    {
        LogUtil.d("PocketNewFileFragment", "PocketSuccessCallback, download finish, filepath:" + item.filePath);
        
        PocketDownloadableInfo itemInfo = new PocketDownloadableInfo();
        
        // Example: "abc/mnt/sda/sda1/v.mp4" gives "/mnt/sda/sda1/v.mp4". A path without the marker
        // falls back to index 0 and is sent whole.
        int index = item.filePath.indexOf("/mnt/sda/sda1");
        
        if (index < 0)
        {
            LogUtil.d("PocketNewFileFragment", "get index error");
            index = 0;
        }
        String serverFilePath = item.filePath.substring(index);
        itemInfo.setImageUrl(serverFilePath);
        itemInfo.setFileSize(item.fileSize);
        
        // If onResume has not replaced the placeholder yet, the real hashed id is fetched here so
        // the report is not sent under the placeholder.
        if ("deviceId".equals(this.mImei))
        {
            this.mImei = getImei();
            
        }
        
        // The parser may still be null if loadData never reached its request step, so it is
        // created here from the application context.
        if (mXmlParser == null)
        {
            mXmlParser = PocketCinemaXmlParser.getInstance(FusionField.getM_Context());
        }
        
        notifyDownloadFinish(itemInfo);
        
    }
    
    private void notifyDownloadFinish(PocketDownloadableInfo item)
    {
        
        // Type 1 with an item builds an XML document for that single item; the request itself goes
        // out on a separate thread.
        String param = produceXmlString(1, item);
        LogUtil.d(TAG, "notifyDownloadFinish,XML parm:" + param);
        Thread thread = new NotifyDownloadThread(param);
        
        thread.start();
        
    }
    
    /**
     * Sends the download-finished report and then the follow-up getTestOnly call, with the same 50
     * ms pause as the other request sequences.
     */
    private class NotifyDownloadThread extends Thread
    {
        String xmlparm = null;
        
        public NotifyDownloadThread(String parm)
        {
            xmlparm = parm;
        }
        
        @Override
        public void run()
        {
            mXmlParser.reportDownloadFinish(PocketCinemaClientActivityEvent.increaseCommandId(),
                mImei,
                xmlparm,
                uiCallBackListener);
            try
            {
                LogUtil.d(TAG, "delay");
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            mXmlParser.getTestOnly(PocketCinemaClientActivityEvent.increaseCommandId(),
                mImei,
                uiCallBackListener);
        }
    }
    
    /**
     * removefiles by pocket server
     */
    private void deleteSelectFile()
    {
        // Runs on the delete worker thread. Type 3 with no item makes produceXmlString list every
        // selected item by its server save path.
        String param = produceXmlString(3, null);
        
        LogUtil.d(TAG, "deletFile,XML parm:" + param);
        
        // The reply comes through uiCallBackListener, but the commands it handles there are only 1
        // and 2.
        mXmlParser.deleteItem(PocketCinemaClientActivityEvent.increaseCommandId(),
            mImei,
            param,
            uiCallBackListener);
        try
        {
            
            Thread.sleep(50);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        
        mXmlParser.getTestOnly(PocketCinemaClientActivityEvent.increaseCommandId(),
            mImei,
            uiCallBackListener);
        // The local list is pruned right after both requests are sent, without waiting for a
        // reply, on the UI thread, in the same step as the list hears of it.
        HomeActivity.gethHomeActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                execSuccess();
            }
        });
    }
    
    /**
     * Runs on the UI thread. It drops the selected paths from mMediaInfo and the selected items
     * from mDatas, then clears the selection and leaves edit mode.
     */
    private void execSuccess()
    {
        
        LogUtil.d(TAG, "delete success ");
        // Matching uses each item's path, so every mMediaInfo entry with that path is a removal
        // target.
        for (int i = 0; i < mSelectedItemInfos.size(); i++)
        {
            for (int j = 0; j < mMediaInfo.size(); j++)
            {
                if (mMediaInfo.get(j).getData().equals(mSelectedItemInfos.get(i).getItemNode().getData()))
                {
                    
                    mMediaInfo.remove(j);
                    
                }
            }
        }
        
        // removeAll compares with equals, so rows equal to a selected item are removed as well.
        mDatas.removeAll(mSelectedItemInfos);
        mListViewAdapter.notifyDataSetChanged();
        mSelectedItemInfos.clear();
        
        // Re-enables the delete button that was disabled when the user confirmed the delete.
        setBtnEnable();
        loadingView(false);
        
        notifiedUIChange(true, true);
        
    }
    
    /**
     * Marks every selected item as downloading and puts its node into each list row with the same
     * path, then clears the selection.
     */
    private void downloadexec()
    {
        LogUtil.d(TAG, "set Item Download flag");
        
        for (int i = 0; i < mSelectedItemInfos.size(); i++)
        {
            PlayListItemInfo item = mSelectedItemInfos.get(i);
            item.getItemNode().setItemDownloadStatus(Contents.ItemDownloadStatus.ITEM_DOWNLOADING);
            for (int j = 0; j < mDatas.size(); j++)
            {
                if (mDatas.get(j).getItemNode().getData() != null && mSelectedItemInfos.get(i).getItemNode().getData() != null && mDatas.get(j).getItemNode().getData().equals(mSelectedItemInfos.get(i).getItemNode().getData()))
                {
                    // The row takes the selected item's node object, so both now share the node
                    // with the new status.
                    mDatas.get(j).setItemNode(item.getItemNode());
                }
            }
        }
        mSelectedItemInfos.clear();
        
        setBtnEnable();
        loadingView(false);
        
        // Redraws only when the list has rows, and leaves edit mode with image loading turned on.
        HomeActivity.gethHomeActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDatas.size() > 0)
                {
                    cancelEditMode();
                    mListViewAdapter.isNeedToRefresh = true;
                    mListViewAdapter.notifyDataSetChanged();
                    
                }
            }
        });
    }
    
    /**
     * Writes an XML document with one item element per file, each holding path, size and date. On
     * any exception the trace is printed and whatever text was written so far is returned.
     */
    private String produceXmlString(int type, PocketDownloadableInfo item)
    {
        StringWriter stringWriter = new StringWriter();
        
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlSerializer xmlSerializer = factory.newSerializer();
            xmlSerializer.setOutput(stringWriter);
            
            // Declares UTF-8 encoding and a standalone document, before any item is written.
            xmlSerializer.startDocument("utf-8", true);
            
            // Only type 1 with a non-null item writes the single given item, using its data path.
            // Every other call writes the current selection, using server save paths instead.
            if (item != null && type == 1)
            {
                xmlSerializer.startTag(null, "item");
                xmlSerializer.startTag(null, "path");
                
                xmlSerializer.text(item.getData());
                
                xmlSerializer.endTag(null, "path");
                xmlSerializer.startTag(null, "size");
                
                xmlSerializer.text(String.valueOf(item.getFileSize()));
                
                xmlSerializer.endTag(null, "size");
                
                // The "MM/dd HH:mm" format has no year or seconds, and it formats in the device's
                // default time zone.
                SimpleDateFormat ymdFormatter = new SimpleDateFormat("MM/dd HH:mm");
                Date curDate = new Date();
                // Shifts the current time back by the raw offset difference between Asia/Shanghai
                // and GMT, 8 hours. A phone set to that zone therefore writes 10:00 local time as
                // 02:00.
                curDate =
                    changeTimeZone(curDate, TimeZone.getTimeZone("Asia/Shanghai"), TimeZone.getTimeZone("GMT"));
                String dateStr = ymdFormatter.format(curDate);
                
                xmlSerializer.startTag(null, "date");
                xmlSerializer.text(dateStr);
                xmlSerializer.endTag(null, "date");
                
                xmlSerializer.endTag(null, "item");
                
            }
            else
            {
                
                // An empty selection writes a document with no item elements.
                for (PlayListItemInfo selectItem : mSelectedItemInfos)
                {
                    xmlSerializer.startTag(null, "item");
                    
                    xmlSerializer.startTag(null, "path");
                    xmlSerializer.text(selectItem.getItemNode().getServerSavePath());
                    xmlSerializer.endTag(null, "path");
                    
                    xmlSerializer.startTag(null, "size");
                    xmlSerializer.text(String.valueOf(selectItem.getItemNode().getFileSize()));
                    xmlSerializer.endTag(null, "size");
                    
                    SimpleDateFormat ymdFormatter = new SimpleDateFormat("MM/dd HH:mm");
                    Date curDate = new Date();
                    curDate =
                        changeTimeZone(curDate,
                            TimeZone.getTimeZone("Asia/Shanghai"),
                            TimeZone.getTimeZone("GMT"));
                    String dateStr = ymdFormatter.format(curDate);
                    
                    xmlSerializer.startTag(null, "date");
                    xmlSerializer.text(dateStr);
                    xmlSerializer.endTag(null, "date");
                    
                    xmlSerializer.endTag(null, "item");
                }
            }
            xmlSerializer.endDocument();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // The string is taken after endDocument, so a complete run returns the whole document.
        return stringWriter.toString();
    }
    
    /**
     * One external SD path gives "<path>/PocketCinema/download". Two paths use the second one, for
     * example ["/a", "/b"] gives "/b/PocketCinema/download". No paths, a null list or three or
     * more paths give an empty string.
     */
    private String getDownloadSavePath()
    {
        String path = "";
        
        List<String> list = SdCardDirUtil.getAllExterSdcardPath();
        
        if (list != null)
        {
            
            if (list.size() == 1)
            {
                path = list.get(0) + "/PocketCinema/download";
            }
            if (list.size() == 2)
            {
                
                path = list.get(1) + "/PocketCinema/download";
            }
            
        }
        
        LogUtil.d(TAG, "set download path:" + path);
        return path;
    }
    
    /**
     * Subtracts oldZone's raw offset minus newZone's raw offset from the time. Raw offsets do not
     * include daylight saving, and a null date returns null.
     */
    private Date changeTimeZone(Date date, TimeZone oldZone, TimeZone newZone)
    {
        Date dateTmp = null;
        
        if (null != date)
        {
            int timeOffset = oldZone.getRawOffset() - newZone.getRawOffset();
            dateTmp = new Date(date.getTime() - timeOffset);
        }
        
        return dateTmp;
    }
    
    /**
     * Static helper holding the same list as the fragment; its mode field is what the fragment and
     * the adapter check to choose normal or edit behaviour.
     */
    public static class PocketDownloadableFragmentContentHelper extends PocketBaseFragmentContentHelper
    {
        private final List<PlayListItemInfo> mDatas;
        
        public PocketDownloadableFragmentContentHelper(List<PlayListItemInfo> datas)
        {
            mDatas = datas;
        }
        
        /**
         * Starts in normal mode. The fragment switches it with setCurrentMode when entering or
         * leaving edit mode.
         */
        private int mCurrentMode = FragmentContentHelper.NORMAL_MODE;
        
        private String mQueryDir = null;
        
        public void setCurrentMode(int mode)
        {
            mCurrentMode = mode;
        }
        
        @Override
        public int getCurrentModel()
        {
            return mCurrentMode;
        }
        
        @Override
        public int getDeviceFlag()
        {
            return 1;
        }
        
        @Override
        public int getMediaSortType()
        {
            return mSortType;
        }
        
        @Override
        public int getDataSize()
        {
            return mDatas.size();
        }
        
        @Override
        public int getCurrentDataSize()
        {
            return mDatas.size();
        }
        
        @Override
        public void clear()
        {
            if (this.mBitmapManager != null)
            {
                mBitmapManager.clear();
            }
        }
        
        @Override
        public String getStoreDir()
        {
            return mQueryDir;
        }
        
        @Override
        public String getMediaType()
        {
            return "video";
        }
        
        @Override
        public String getTitle()
        {
            return mContext.getString(R.string.video);
        }
        
        /**
         * Example: with 5 rows this gives the localized video title followed by "( 5 )".
         */
        @Override
        public String getMediaFileCountTitle()
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append(getTitle());
            buffer.append("( ");
            buffer.append(getDataSize());
            buffer.append(" )");
            return buffer.toString();
        }
        
        public void setStoreDir(String queryDir)
        {
            mQueryDir = queryDir;
        }
        
        /**
         * Paging is not used here: the page number is always 0 and every list-loading method
         * returns null, so the rows come only from the fragment's network loading.
         */
        @Override
        public int getLoadDatasPage()
        {
            return 0;
        }

	@Override
	public List<PlayListItemInfo> loadItemListByPage(int page) {
		return null;
	}

	@Override
	public List<PlayListItemInfo> loadItemListToPage(int page) {
		return null;
	}

	@Override
	public List<PlayListItemInfo> loadItemListWithStartAndLimit(int start,
			int limit) {
		return null;
	}

	@Override
	public List<PlayListItemInfo> loadItemListByDate(int type) {
		return null;
	}

	@Override
	public List<PlayListItemInfo> loadItemListByDate() {
		return null;
	}

	@Override
	public List<PlayListItemInfo> loadItemListByStoreDir(String storeDir) {
		return null;
	}
    }
}
