/*
 * Shows the files on a remote box as a lazily filled list, in a public and a per-user variant
 * chosen by mDisPlayPublic, and lets the user select rows to download or delete. loadData sends a
 * first request through M660XmlParser. refreshDates* turn the command 28 reply into one
 * placeholder row per file. Whenever scrolling stops, a runnable asks for a numbered range of up
 * to 31 rows, and refreshFile* copy the command 29 reply into those placeholders. Before it is
 * sent, every list request stores its cmdseq in mRecordFile with a public/user flag, and each
 * range goes into mDataMap or mDataMapUser, so replies reach the right list. Deletion runs one
 * file at a time, and each command 21 reply either sends the next request or ends the batch.
 */
package com.huawei.android.ttshare.magicbox.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.AsyncLoadImageCache;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.info.CommandPageInfo;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.FileDataInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.ui.fragment.FragmentContentHelper;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.FileUtil;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click and item-click listener. The base class supplies mDatas, mDatasOfUser, the
 * selection lists, mHandler and mDisPlayPublic, and that flag picks which of each paired
 * public/user field the code below uses.
 */
@SuppressLint("NewApi")
public class MagicFileFragment extends MagicBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener
{
    private static final String TAG = "MagicFileFragment";

    private MagicFileFragmentContentHelper mFileHelper = null;

    private ListViewAdapter mListViewAdapter;

    private CustomListView mListView;

    /**
     * Last fragment to run onCreate, stored there via setInstance; being static, it keeps that
     * reference until another instance replaces it.
     */
    private static MagicFileFragment mInstance;

    private Button mCancelEditBtn;

    private View mMainView;

    private LinearLayout mOpLayout;

    private TextView mOpLayoutCopy;

    private Button mPushEditBtn;

    /**
     * Handed to CommErrorStringUtil.showReChooseUserDialog when an error arrives with errorInfo 2.
     */
    private EspeciallyAlertDialog mReChooseUserDialog;

    /**
     * Assigned in loadData only when a device IP is known; the refresh methods and fetch runnables
     * use it without a null check, so loadData must have reached that branch first.
     */
    private M660XmlParser mXmlParser;

    /**
     * Static row positions kept index-for-index with lstView; changeListPosition shifts them after
     * deletions and refreshDates* clear both when the list is rebuilt. Shared by every instance of
     * the fragment.
     */
    private static List<Integer> lstPosition = new ArrayList<Integer>();

    private static List<View> lstView = new ArrayList<View>();

    /**
     * Scroll direction at the last idle state: true when the first visible row moved down or
     * stayed, which makes the fetch runnables look further ahead than behind; reset to true on
     * every rebuild.
     */
    private static boolean gridDerector = true;

    /**
     * Previous and current first visible positions, updated by onScroll only when the position
     * changes.
     */
    private static int oldfirst = 0;

    private static int newfirst = 0;

    /**
     * Non-cancelable progress dialog shown during a batch delete; setBtnEnable dismisses it.
     */
    private AlertDialog deleteDialog;

    /**
     * True from the moment a batch delete starts until setBtnEnable runs; deleteNextFile* do
     * nothing while it is false, so a command 21 reply after the batch has ended is ignored.
     */
    private boolean isShowToast = false;

    /**
     * Index into mSelectedItemInfos of the file whose delete request is outstanding.
     */
    private int deleteIndex = 0;

    /**
     * Totals set when a batch ends and read by the toast in setBtnEnable, which then zeroes them.
     */
    private int successsFile = 0;

    private int failedFile = 0;

    /**
     * Indexes into mSelectedItemInfos whose delete succeeded, in reply order; cleared at the end
     * of each batch.
     */
    private List<Integer> deleteSuccessIndex = new ArrayList<Integer>();

    private RelativeLayout mShareBtn, mDownLoadBtn, mDeleteBtn;

    /**
     * Maps each list request's cmdseq to whether it was sent for the public list. Guarded by
     * mRecordLock because it is written from the loadData worker thread as well as from the fetch
     * runnables.
     */
    private Map<Integer, Boolean> mRecordFile;

    /**
     * Zero-length array used only as the monitor for mRecordFile.
     */
    private byte[] mRecordLock = new byte[0];

    public int currentDirItem = 0;

    /**
     * map(cmdseq, pageinfo)
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, CommandPageInfo> mDataMap = new HashMap<Integer, CommandPageInfo>();

    /**
     * Same cmdseq-to-range map as mDataMap, kept for the user list.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, CommandPageInfo> mDataMapUser = new HashMap<Integer, CommandPageInfo>();

    /**
     * Folder entries from the last public command 28 reply; deleteFolderInfoCount lowers the count
     * of its single entry after deletions.
     */
    private List<DataBaseInfo> mDirInfo = new ArrayList<DataBaseInfo>();

    private List<DataBaseInfo> mDirInfoUser = new ArrayList<DataBaseInfo>();

    /**
     * Scratch copy of the parser's latest list, refilled by each refreshFileOfPublic call.
     */
    private List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();

    private List<DataBaseInfo> mMediaInfoUser = new ArrayList<DataBaseInfo>();

    /**
     * Returns null until some instance has run onCreate.
     */
    public static MagicFileFragment getInstance()
    {
        return mInstance;
    }

    public static void setInstance(MagicFileFragment instance)
    {
        MagicFileFragment.mInstance = instance;
    }

    /**
     * Inflates the shared content layout and binds the list, empty view, edit bar and
     * share/download/delete buttons, routing all of them to this fragment. The long-click listener
     * is also this fragment, so that interface comes from the base class.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // 构建于页面布局
        mMainView = inflater.inflate(R.layout.fragment_content_layout, container, false);
        mListView = (CustomListView)mMainView.findViewById(R.id.fragment_list);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // 设置提示无数据信息
        ((ImageView)mMainView.findViewById(R.id.fragment_empty_iv)).setImageResource(R.drawable.no_file_default);
        ((TextView)mMainView.findViewById(R.id.fragment_empty_tv)).setText(R.string.no_file);
        // mOpLayoutCopy is a spacer that is shown and hidden together with mOpLayout.
        mOpLayout = (LinearLayout)mMainView.findViewById(R.id.fragment_op_layout);
        mOpLayoutCopy = (TextView)mMainView.findViewById(R.id.fragment_list_bottom_space);
        // 设置底部编辑按钮
        mCancelEditBtn = (Button)mMainView.findViewById(R.id.fragment_op_left);
        mCancelEditBtn.setOnClickListener(this);
        mPushEditBtn = (Button)mMainView.findViewById(R.id.fragment_op_right);
        mPushEditBtn.setOnClickListener(this);
        // 设置共享、下载、删除按钮
        mShareBtn = (RelativeLayout)mMainView.findViewById(R.id.fragment_op_share_rl);
        mDownLoadBtn = (RelativeLayout)mMainView.findViewById(R.id.fragment_op_download_rl);
        mDeleteBtn = (RelativeLayout)mMainView.findViewById(R.id.fragment_op_delete_rl);
        mDownLoadBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setVisibility(View.VISIBLE);
        // The download icon is made fully opaque only when the application reports a disk;
        // otherwise it keeps the alpha from the layout.
        if (DlnaApplication.getbHasDisk())
        {
            ((ImageView)mMainView.findViewById(R.id.fragment_op_download_iv)).setAlpha(1f);
        }
        mShareBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mDownLoadBtn.setOnClickListener(this);
        return mMainView;
    }

    /**
     * 列表item点击监听
     */
    @Override
    public void onItemClick(AdapterView< ? > parent, View view, int position, long id)
    {
        // Taps do nothing outside edit mode. In edit mode the row is read from the displayed list
        // and toggled: its path enters or leaves mSelectedFiles, the item enters or leaves
        // mSelectedItemInfos, and the two check images swap.
        PlayListItemInfo info = null;
        // 多选模式
        if (mFileHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE)
        {
            if (mDisPlayPublic)
            {
                info = mDatas.get(position);
            }
            else
            {
                info = mDatasOfUser.get(position);
            }
            ViewItemHolder holder = (ViewItemHolder)view.getTag();
            if (!info.getChecked())
            {
                info.setChecked(true);
                mSelectedFiles.add(info.getItemNode().getData());
                mSelectedItemInfos.add(info);
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mCheckBox2.setVisibility(View.INVISIBLE);
            }
            else
            {
                info.setChecked(false);
                mSelectedFiles.remove(info.getItemNode().getData());
                mSelectedItemInfos.remove(info);
                holder.mCheckBox.setVisibility(View.INVISIBLE);
                holder.mCheckBox2.setVisibility(View.VISIBLE);
            }
            // The listener receives mSelectedFiles.size(), so the count is of selected paths.
            onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
        }
    }

    /**
     * Collects the displayed rows whose path is non-null and sets their checked flag through
     * setAllItemState. It then either makes them the whole of mSelectedItemInfos or empties both
     * selection lists; only the cancel branch touches mSelectedFiles. Ends with
     * notifyDataSetChanged, so mListViewAdapter must already exist.
     */
    private void setSelectAllOrCancel(boolean isSelectedAll)
    {
        List<PlayListItemInfo> datas = new ArrayList<PlayListItemInfo>();
        if (mDisPlayPublic)
        {
            for (PlayListItemInfo dlnaListItemInfo : mDatas)
            {
                if (null != dlnaListItemInfo.getItemNode().getData())
                {
                    datas.add(dlnaListItemInfo);
                }
            }
        }
        else
        {
            for (PlayListItemInfo dlnaListItemInfo : mDatasOfUser)
            {
                if (null != dlnaListItemInfo.getItemNode().getData())
                {
                    datas.add(dlnaListItemInfo);
                }
            }
        }
        if (isSelectedAll)
        {
            setAllItemState(datas, true);
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(datas);
        }
        else
        {
            setAllItemState(datas, false);
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
        }

        mListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Counts the paths in mSelectedFiles, which onItemClick maintains.
     */
    @Override
    public int getSelectorFileNumber()
    {
        return mSelectedFiles.size();
    }

    /**
     * Enters edit mode and clears any earlier selection, then pins the operation bar to the
     * bottom, full width and 55 dp high, and shows the spacer.
     */
    @Override
    public void onSlectButtonClick()
    {
        mFileHelper.setCurrentMode(FragmentContentHelper.EDIT_MODE);
        setSelectAllOrCancel(false);
        mDownLoadBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setVisibility(View.VISIBLE);
        // 用于占位
        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getActivity(), 55));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mOpLayout.setLayoutParams(layoutParams);
        mOpLayout.setVisibility(View.VISIBLE);
        mOpLayoutCopy.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v)
    {
        // cancelEditMode presses this button in code, so this branch is the one path back to
        // normal mode: it hides bar and spacer, tells the listener and clears the selection.
        if (v == mCancelEditBtn)
        {
            mFileHelper.setCurrentMode(FragmentContentHelper.NORMAL_MODE);
            mOpLayout.setVisibility(View.GONE);
            mOpLayoutCopy.setVisibility(View.GONE);
            if (null != onCancelMultipleChoiceClickListenr)
            {
                onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
            }
            setSelectAllOrCancel(false);
        }
        else if (v == mPushEditBtn)
        {
            // 不做处理
        }
        else if (v == mDownLoadBtn)
        {
            // Download and delete both stop with a toast when there is no network.
            if (!Utils.hasNetwork(getActivity().getBaseContext()))
            {
                DlnaApplication.showToast(R.string.alert_message, Toast.LENGTH_SHORT);
                return;
            }
            if (mSelectedItemInfos.size() > 0)
            {
                // startInitDownloads gets the selected items and the constant 7. Edit mode is left
                // and the toast naming the download folder is shown only when it returns true;
                // otherwise the selection stays as it is.
                if (DownloadManager.getInstance().startInitDownloads(mSelectedItemInfos, 7))
                {
                    cancelEditMode();
                    DlnaApplication.showToast(String.format(getResources().getString(R.string.add_load_list_message),
                            FusionField.getM_sDOWNLOAD_PATH_SD()), Toast.LENGTH_SHORT);
                }
            }
            else
            {
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }
        }
        else if (v == mDeleteBtn)
        {
            if (!Utils.hasNetwork(getActivity().getBaseContext()))
            {
                DlnaApplication.showToast(R.string.alert_message, Toast.LENGTH_SHORT);
                return;
            }
            // A single selected row with an empty path blocks the whole delete, because deleteFile
            // cuts its request string out of the path.
            if (checkSelectedItemInfos())
            {
                DlnaApplication.showToast(R.string.delete_error_file, Toast.LENGTH_SHORT);
                return;
            }
            if (mSelectedItemInfos.size() > 0)
            {
                // This local confirmation dialog shadows the deleteDialog field, which holds the
                // progress dialog made by showDeleteDialog.
                EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(getActivity());
                deleteDialog.setDefaultText(R.string.alert_dialog_title, R.string.comfirm_delete, R.string.msg_cancel,
                        R.string.msg_delete);
                deleteDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener()
                {
                    @Override
                    public void leftClick(Dialog dialog, View view)
                    {
                        dialog.dismiss();
                    }

                    @Override
                    public void rigntClick(Dialog dialog, View view)
                    {
                        // Confirming starts the chain: deleteIndex goes back to 0, the progress
                        // dialog appears, and a worker thread sends the request for the first
                        // selected file; every later file is sent from the reply handler through
                        // deleteNextFile*.
                        dialog.dismiss();
                        deleteIndex = 0;
                        showDeleteDialog();
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                String deletPath = mSelectedItemInfos.get(deleteIndex).getItemNode().getData();
                                deleteFile(deletPath);
                            }
                        }).start();
                        // isShowToast gates the reply handlers, and the delete button stays
                        // disabled until setBtnEnable ends the batch.
                        isShowToast = true;
                        mDeleteBtn.setEnabled(false);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        dialog.dismiss();
                    }
                });
                deleteDialog.show();
            }
            else
            {
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Returns true as soon as one selected item has a null or empty path, and false for an empty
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
     * Builds a blank AlertDialog that cannot be cancelled by the user, so it only closes when
     * setBtnEnable dismisses it.
     */
    private void showDeleteDialog()
    {
        deleteDialog = new AlertDialog.Builder(getActivity()).create();
        deleteDialog.setCancelable(false);
        deleteDialog.show();
        Window window = deleteDialog.getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        // The content is set after show(), once the AlertDialog has built its own views, so the
        // progressbar layout replaces them; the window fills the width and is centred vertically.
        window.setContentView(R.layout.progressbar);
    }

    /**
     * Builds the delete argument from a full item path and sends it with a fresh command id, the
     * global UID and the selected user name.
     */
    private void deleteFile(String fileurl)
    {
        String deleteString = fileurl.substring(fileurl.indexOf("/", 10));
        // 对删除路径做特殊字符转换
        deleteString = CommErrorStringUtil.deletePathConvert(deleteString);
        deleteString = "[" + deleteString + "]";
        // The command id is not stored in mRecordFile, so isPublicCmd finds no entry for the reply
        // and returns false; the command 21 handling does not use that flag.
        M660XmlParser
                .getInstance(getActivity())
                .deleteItem(MagicBoxClientActivityEvent.increaseCommandId(), DlnaApplication.getUID(),
                        MagicBoxClientActivityEvent.getmSelectedUserName(true), deleteString, uiCallBackListener);
    }

    /**
     * mFileHelper and uiCallBackListener are created and handed to the base class before
     * super.onCreate runs. The helper wraps the list that mDisPlayPublic selects at this moment
     * and keeps that list even if the flag changes later.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        if (mDisPlayPublic)
        {
            mFileHelper = new MagicFileFragmentContentHelper(mDatas);
        }
        else
        {
            mFileHelper = new MagicFileFragmentContentHelper(mDatasOfUser);
        }
        synchronized (mRecordLock)
        {
            mRecordFile = new HashMap<Integer, Boolean>();
        }
        setFragmentContentHelper(mFileHelper);
        // One callback object goes with every parser request in this fragment; it routes each
        // reply by command number and, for list commands, by the flag recorded for its cmdseq.
        uiCallBackListener = new M660XmlParser.UICallBackListener()
        {
            @Override
            public void onError(final int command, final int cmdseq, int errorType)
            {
                // Raw errors are first mapped by CommErrorStringUtil into an errorInfo code. The
                // inner callback then handles the command first and the errorInfo second.
                LogUtil.d(TAG, "MagicFileFragment------command=" + command + ",cmdseq=" + cmdseq + ","
                        + "errorType=" + errorType);
                // 处理所有的异常信息
                CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType,
                        new CommErrorStringUtil.UICallBackErrorListener()
                        {
                            @Override
                            public void onError(int command, int cmdseq, int errorType, int errorInfo)
                            {
                                // Reading the flag removes its record, so it can be read only once
                                // per reply.
                                boolean isPublic = isPublicCmd(cmdseq);
                                switch (command)
                                {
                                // 删除文件
                                case 21:
                                    // A failed delete with errorInfo 0 lets the chain go on to the
                                    // next file without counting a success. Any other errorInfo
                                    // ends the batch, and this file and all remaining ones count
                                    // as failed.
                                    boolean isSendNext = false;
                                    if (errorInfo == 0)
                                    {
                                        isSendNext = true;
                                    }
                                    if (mDisPlayPublic)
                                    {
                                        deleteNextFileOfPublic(isSendNext);
                                    }
                                    else
                                    {
                                        deleteNextFileOfUser(isSendNext);
                                    }
                                    break;
                                // An error on a command 28 request only removes the loading
                                // indicator.
                                case 28:
                                    getActivity().runOnUiThread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            loadingView(false);
                                        }
                                    });
                                    break;
                                // Drops the pending range record when the reply belongs to the
                                // displayed list; the rows keep their placeholder content.
                                case 29:
                                    if (mDisPlayPublic && isPublic)
                                    {
                                        if (mDataMap.containsKey(cmdseq))
                                        {
                                            mDataMap.remove(cmdseq);
                                        }
                                    }
                                    else if (!mDisPlayPublic && !isPublic)
                                    {
                                        if (mDataMapUser.containsKey(cmdseq))
                                        {
                                            mDataMapUser.remove(cmdseq);
                                        }
                                    }
                                    // loadingView posts to the UI thread itself, so it can be
                                    // called from this callback directly.
                                    loadingView(false);
                                    break;
                                default:
                                    break;

                                }
                                // These checks run after the command handling and independently of
                                // each other. errorInfo 1 shows a generic error toast, 3 opens the
                                // re-login prompt, and 2 opens the choose-user dialog, whose
                                // redirect goes to the main login activity through HomeActivity.
                                if (errorInfo == 1)
                                {
                                    getActivity().runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(getActivity(), R.string.comm_error_unknown,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                if (errorInfo == 3)
                                {
                                    getActivity().runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            CommErrorStringUtil.showReLogin(getActivity(), uiCallBackListener);
                                        }
                                    });
                                }
                                if (errorInfo == 2)
                                {
                                    getActivity().runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            CommErrorStringUtil.showReChooseUserDialog(getActivity(),
                                                    mReChooseUserDialog, new CommErrorStringUtil.ReDirectListener()
                                                    {
                                                        @Override
                                                        public void reDirectToLoginActivity()
                                                        {
                                                            ((HomeActivity)getActivity()).gotoMainLoginActivity();
                                                        }
                                                    });
                                        }
                                    });
                                }
                            }
                        });
            }

            // Successful replies. The list data is not passed in; the refresh methods read it back
            // from the parser with getlistinfo.
            @Override
            public void onSuccessedSeq(int command, int cmdseq, int status)
            {
                // UI处理
                boolean isPublic = isPublicCmd(cmdseq);
                switch (command)
                {
                // 登录
                case 4:
                    // Copies the UID the parser now holds into the application, saves it under
                    // "uid", then calls clearBackUpDir on the parser.
                    DlnaApplication.setUID(M660XmlParser.getInstance(getActivity()).getUid());
                    SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.getUID());
                    M660XmlParser.getInstance(getActivity()).clearBackUpDir();
                    break;
                // 删除文件
                case 21:
                    // Records the success by its index in mSelectedItemInfos before moving on, so
                    // the end of the batch can tell deleted items from failed ones.
                    deleteSuccessIndex.add(deleteIndex);
                    if (mDisPlayPublic)
                    {
                        deleteNextFileOfPublic(true);
                    }
                    else
                    {
                        deleteNextFileOfUser(true);
                    }
                    break;
                case 28:
                    // A list reply is applied only when the list it was sent for is still the one
                    // displayed; a reply for the other list is dropped, and its cmdseq record is
                    // already gone.
                    if (mDisPlayPublic && isPublic)
                    {
                        refreshDatesOfPublic();
                    }
                    else if (!mDisPlayPublic && !isPublic)
                    {
                        refreshDatesOfUser();
                    }
                    break;
                case 29:
                    if (mDisPlayPublic && isPublic)
                    {
                        refreshFileOfPublic(cmdseq);
                    }
                    else if (!mDisPlayPublic && !isPublic)
                    {
                        refreshFileOfUser(cmdseq);
                    }
                    break;

                default:
                    break;
                }
            }
        };
        // super.onCreate runs only after the helper and callback are set, and the static instance
        // is published last.
        super.onCreate(savedInstanceState);
        setInstance(this);
    }

    /**
     * Turns the folder summary of a command 28 reply into the public row count. Folder counts are
     * summed only if every folder entry has type 4; one other type makes the total 0, and
     * non-folder entries are skipped. When the total differs from mDatas.size(), the list is
     * rebuilt as that many empty placeholders and a fetch is scheduled; an equal total keeps the
     * rows. Example: two type-4 folders with counts 5 and 7 give 12 placeholders.
     */
    private void refreshDatesOfPublic()
    {
        LogUtil.d("dd", ".....refreshDatesOfPublic() enter.");
        if (mDirInfo == null)
        {
            mDirInfo = new ArrayList<DataBaseInfo>();
        }
        mDirInfo.clear();
        // Also resets the stored "upload_file_number" preference to 0 on every refresh.
        SharedPreferenceManager.getInstance().putInt("upload_file_number", 0);
        mDirInfo.addAll(mXmlParser.getlistinfo());
        int dirFileCount = 0;
        if (mDirInfo != null && mDirInfo.size() > 0)
        {
            for (int i = 0; i < mDirInfo.size(); i++)
            {
                DataBaseInfo dirInfo = mDirInfo.get(i);
                if (dirInfo instanceof FloderDataInfo)
                {
                    if (((FloderDataInfo)dirInfo).getmFloderType() != 4)
                    {
                        dirFileCount = 0;
                        break;
                    }
                    dirFileCount = dirFileCount + ((FloderDataInfo)dirInfo).getmCount();
                }
            }
        }
        LogUtil.d("MagicFileFragment", "MagicFileFragment,dirFileCount=" + dirFileCount + ",mDatas.size()="
                + mDatas.size() + ",mDirinfo.size()=" + mDirInfo.size());
        if (dirFileCount != mDatas.size())
        {
            mDataMap.clear();
            mMediaInfo.clear();
            // 重置数据后，清空记录item滑出屏幕的位置以及滑出屏幕的View，重新定位
            lstPosition.clear();
            lstView.clear();
            oldfirst = 0;
            newfirst = 0;
            // mFirstItem is zeroed so that the fetch scheduled below starts at the top of the new
            // list.
            mFirstItem = 0;
            gridDerector = true;
            mDatas.clear();
            if (dirFileCount > 0)
            {
                for (int i = 0; i < dirFileCount; i++)
                {
                    DataBaseInfo mfileInfo = new FileDataInfo();
                    mDatas.add(DLNAInfoUtil.convert(mfileInfo));
                }
                // With mFirstItem 0 and direction down, the runnable checks from row 0 and asks
                // for range 1 to 31, or 1 to the row count when there are fewer rows.
                galleryStopSroll();
            }
            else
            {
                mDatas.clear();
                loadingView(false);
            }
        }
        else
        {
            loadingView(false);
        }
        // A new adapter is installed even when the count did not change, and it binds to whichever
        // list is displayed when the runnable runs.
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (mDisPlayPublic)
                {
                    mListViewAdapter = new ListViewAdapter(getActivity(), mFileHelper, mDatas);
                }
                else
                {
                    mListViewAdapter = new ListViewAdapter(getActivity(), mFileHelper, mDatasOfUser);
                }
                mListView.setAdapter(mListViewAdapter);
            }
        });
    }

    /**
     * Same as refreshDatesOfPublic for the user list: it fills mDirInfoUser, compares with
     * mDatasOfUser, clears mDataMapUser and fetches through galleryStopSrollOfUser. The static
     * scroll state it resets is shared with the public list.
     */
    private void refreshDatesOfUser()
    {
        LogUtil.d("dd", ".....refreshDatesOfUser() enter.");
        if (mDirInfoUser == null)
        {
            mDirInfoUser = new ArrayList<DataBaseInfo>();
        }
        mDirInfoUser.clear();
        SharedPreferenceManager.getInstance().putInt("upload_file_number", 0);
        mDirInfoUser.addAll(mXmlParser.getlistinfo());
        int dirFileCount = 0;
        if (mDirInfoUser != null && mDirInfoUser.size() > 0)
        {
            for (int i = 0; i < mDirInfoUser.size(); i++)
            {
                DataBaseInfo dirInfo = mDirInfoUser.get(i);
                if (dirInfo instanceof FloderDataInfo)
                {
                    if (((FloderDataInfo)dirInfo).getmFloderType() != 4)
                    {
                        dirFileCount = 0;
                        break;
                    }
                    dirFileCount = dirFileCount + ((FloderDataInfo)dirInfo).getmCount();
                }
            }
        }
        LogUtil.d("MagicFileFragment", "MagicFileFragment,dirFileCount=" + dirFileCount + ",mDatasUser.size()="
                + mDatasOfUser.size() + ",mDirinfoUser.size()=" + mDirInfoUser.size());
        if (dirFileCount != mDatasOfUser.size())
        {
            mDataMapUser.clear();
            mMediaInfoUser.clear();
            // 重置数据后，清空记录item滑出屏幕的位置以及滑出屏幕的View，重新定位
            lstPosition.clear();
            lstView.clear();
            oldfirst = 0;
            newfirst = 0;
            mFirstItem = 0;
            gridDerector = true;
            mDatasOfUser.clear();
            if (dirFileCount > 0)
            {
                for (int i = 0; i < dirFileCount; i++)
                {
                    DataBaseInfo mfileInfo = new FileDataInfo();
                    mDatasOfUser.add(DLNAInfoUtil.convert(mfileInfo));
                }
                galleryStopSrollOfUser();
            }
            else
            {
                mDatasOfUser.clear();
                loadingView(false);
            }
        }
        else
        {
            loadingView(false);
        }
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (mDisPlayPublic)
                {
                    mListViewAdapter = new ListViewAdapter(getActivity(), mFileHelper, mDatas);
                }
                else
                {
                    mListViewAdapter = new ListViewAdapter(getActivity(), mFileHelper, mDatasOfUser);
                }
                mListView.setAdapter(mListViewAdapter);
            }
        });
    }

    /**
     * Copies a command 29 reply into the rows of the range stored for its cmdseq. The range is
     * 1-based and inclusive, and row i takes reply entry j, counted from the first row; range 31
     * to 60 fills indexes 30 to 59 from entries 0 to 29. A null row is replaced by a converted
     * entry, and a row with a null title gets the entry as its node and becomes a non-container
     * file. Titled rows are left alone but still use up an entry.
     */
    private void refreshFileOfPublic(int cmdseq)
    {
        if (mMediaInfo == null)
        {
            mMediaInfo = new ArrayList<DataBaseInfo>();
        }
        mMediaInfo.clear();
        mMediaInfo.addAll(mXmlParser.getlistinfo());
        LogUtil.d("MagicFileFragment", "COMMAND_FILE :::::--> 11 " + mDirInfo.size());
        CommandPageInfo indexInfo = mDataMap.get(cmdseq);
        // Without a stored range, or with an empty reply, nothing is copied and no record is
        // removed, yet the list is still redrawn below.
        if (indexInfo != null && mMediaInfo != null && mMediaInfo.size() > 0)
        {
            int startIndex = indexInfo.getmBeginIndex();
            int endIndex = indexInfo.getmEndIndex();
            int mDataStartIndex = startIndex - 1;
            int mDataEndIndex = endIndex - 1;
            LogUtil.d(
                    "MagicFileFragment",
                    "COMMAND_FILE senddata :::::--> 22 " + mDataStartIndex + " :: " + mDataEndIndex
                            + " ;;;; mMediaInfo.size = " + mMediaInfo.size() + " ---- getlistreq="
                            + (endIndex - startIndex + 1));
            // The range must lie inside the current list, so a reply whose range no longer fits,
            // for example after a rebuild shrank mDatas, is not applied.
            if (mDataStartIndex >= 0 && mDataEndIndex >= 0 && mDataStartIndex < mDatas.size()
                    && mDataEndIndex < mDatas.size() && mDataStartIndex <= mDataEndIndex)
            {
                int j = 0;
                PlayListItemInfo mInfo = null;
                for (int i = mDataStartIndex; i <= mDataEndIndex; i++)
                {
                    mInfo = mDatas.get(i);
                    if (mInfo == null)
                    {
                        if (mMediaInfo.size() > j)
                        {
                            mDatas.set(i, DLNAInfoUtil.convert(mMediaInfo.get(j)));
                            LogUtil.d("MagicFileFragment", "COMMAND_FILE " + mDatas.get(i).getItemNode().getData()
                                    + " ::: " + j);
                        }
                    }
                    else if (mInfo.getItemNode().getTitle() == null && mMediaInfo.size() > j)
                    {
                        mInfo.setItemMediaType("file");
                        mInfo.setContainer(false);
                        mInfo.setItemNode(mMediaInfo.get(j));
                        LogUtil.d(
                                "MagicFileFragment",
                                "COMMAND_FILE " + mInfo.getItemNode().getTitle() + " :: "
                                        + mInfo.getItemNode().getData() + " ::: " + j);
                    }
                    j++;
                }
            }
            // The record is removed even when the bounds check rejected the range.
            mDataMap.remove(cmdseq);
        }
        // A reply that comes after the fragment has left its activity has no list to redraw.
        if (getActivity() == null)
        {
            return;
        }
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                loadingView(false);
                mListViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * User-list version of refreshFileOfPublic with one extra condition: the reply must hold
     * exactly as many entries as the range, so range 31 to 60 is applied only when 30 entries came
     * back.
     */
    private void refreshFileOfUser(int cmdseq)
    {
        if (mMediaInfoUser == null)
        {
            mMediaInfoUser = new ArrayList<DataBaseInfo>();
        }
        mMediaInfoUser.clear();
        mMediaInfoUser.addAll(mXmlParser.getlistinfo());
        LogUtil.d("MagicFileFragment", "COMMAND_FILE :::::--> 11 " + mDirInfoUser.size());
        CommandPageInfo indexInfo = mDataMapUser.get(cmdseq);
        if (indexInfo != null && mMediaInfoUser != null && mMediaInfoUser.size() > 0)
        {
            int startIndex = indexInfo.getmBeginIndex();
            int endIndex = indexInfo.getmEndIndex();
            int mDataStartIndex = startIndex - 1;
            int mDataEndIndex = endIndex - 1;
            LogUtil.d("MagicFileFragment", "COMMAND_FILE :::::--> 22 " + mDataStartIndex + " :: " + mDataEndIndex);
            if (mDataStartIndex >= 0 && mDataEndIndex >= 0 && mDataStartIndex < mDatasOfUser.size()
                    && mDataEndIndex < mDatasOfUser.size() && mDataStartIndex <= mDataEndIndex
                    && endIndex - startIndex + 1 == mMediaInfoUser.size())
            {
                int j = 0;
                PlayListItemInfo mInfo = null;
                for (int i = mDataStartIndex; i <= mDataEndIndex; i++)
                {
                    mInfo = mDatasOfUser.get(i);
                    if (mInfo == null)
                    {
                        if (mMediaInfoUser.size() > j)
                        {
                            mDatasOfUser.set(i, DLNAInfoUtil.convert(mMediaInfoUser.get(j)));
                            LogUtil.d("MagicFileFragment", "COMMAND_FILE " + mDatasOfUser.get(i).getItemNode().getData()
                                    + " ::: " + j);
                        }
                    }
                    else if (mInfo.getItemNode().getTitle() == null && mMediaInfoUser.size() > j)
                    {
                        mInfo.setItemMediaType("file");
                        mInfo.setContainer(false);
                        mInfo.setItemNode(mMediaInfoUser.get(j));
                        LogUtil.d(
                                "MagicFileFragment",
                                "COMMAND_FILE " + mInfo.getItemNode().getTitle() + " :: "
                                        + mInfo.getItemNode().getData() + " ::: " + j);
                    }
                    j++;
                }
            }
            mDataMapUser.remove(cmdseq);
        }
        // A reply that comes after the fragment has left its activity has no list to redraw.
        if (getActivity() == null)
        {
            return;
        }
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                loadingView(false);
                mListViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Looks up and removes the flag for cmdseq, so each record answers once. An unknown cmdseq, an
     * empty map and a stored false all give false, which the handlers treat as a user-list reply.
     */
    private boolean isPublicCmd(int cmdseq)
    {
        boolean isPublic = false;
        synchronized (mRecordLock)
        {
            if (mRecordFile != null)
            {
                int size = mRecordFile.size();
                if (size > 0)
                {
                    Boolean publicFile = mRecordFile.get(cmdseq);
                    mRecordFile.remove(cmdseq);
                    if (publicFile != null && publicFile)
                    {
                        isPublic = true;
                    }
                    else
                    {
                        isPublic = false;
                    }
                }
            }
        }
        LogUtil.d("dd", ".....isPublicCmd, cmdseq = " + cmdseq + ", isPublic = " + isPublic);
        return isPublic;
    }

    /**
     * Called before each list request is sent, so the reply finds its flag; recreates the map if
     * it is null.
     */
    private void putCmdSeqToPublic(int cmdseq, boolean isPublic)
    {
        synchronized (mRecordLock)
        {
            if (mRecordFile == null)
            {
                mRecordFile = new HashMap<Integer, Boolean>();
            }
            mRecordFile.put(cmdseq, isPublic);
        }
    }

    /**
     * Moves a batch delete forward or ends it after each command 21 reply, and does nothing unless
     * a batch is running with a non-empty selection. With isSendNext true and files left, it
     * increments deleteIndex and sends the next request; otherwise it ends the batch. Example:
     * four files selected and the second failing with a non-zero errorInfo leave [0] in
     * deleteSuccessIndex, giving 1 success and 3 failures.
     */
    private void deleteNextFileOfPublic(boolean isSendNext)
    {
        LogUtil.d("MagicFileFragment", "deleteSuccessIndex.size()=" + deleteSuccessIndex.size() + ",deleteIndex="
                + deleteIndex);
        if (isShowToast && mSelectedItemInfos != null && mSelectedItemInfos.size() > 0)
        {
            // deleteIndex equal to size - 1 means the last file, so its reply always ends the
            // batch.
            if (!isSendNext || mSelectedItemInfos == null || deleteIndex >= mSelectedItemInfos.size() - 1)
            {
                successsFile = deleteSuccessIndex.size();
                failedFile = mSelectedItemInfos.size() - deleteSuccessIndex.size();
                // 记录删除成功的item在mDatas中的位置
                int[] sort = new int[mSelectedItemInfos.size()];
                // Positions are looked up before any row is removed, so they index the list as it
                // still is; slots of items that were not deleted keep the array default 0. Cached
                // images of the deleted files are dropped too.
                for (int i = 0; i < mSelectedItemInfos.size(); i++)
                {
                    if (deleteSuccessIndex.contains(i))
                    {
                        sort[i] = mDatas.indexOf(mSelectedItemInfos.get(i));
                        AsyncLoadImageCache.getInstance(getActivity()).deleteCacheFiles(
                                mSelectedItemInfos.get(i).getItemNode().getData());
                    }
                }
                // Shifts the recorded scroll positions, starting from the highest deleted row.
                sortAndChangeListPosition(sort);

                final List<PlayListItemInfo> deleted = new ArrayList<PlayListItemInfo>();
                for (int i = 0; i < mSelectedItemInfos.size(); i++)
                {
                    if (deleteSuccessIndex.contains(i))
                    {
                        deleted.add(mSelectedItemInfos.get(i));
                    }
                }
                // removeOnUiThread gets the list, the deleted items and the adapter. After it, the
                // selection and success list are cleared and the folder count is lowered by the
                // successes.
                removeOnUiThread(mDatas, deleted, mListViewAdapter);
                deleteIndex = 0;
                mSelectedItemInfos.clear();
                deleteSuccessIndex.clear();
                deleteFolderInfoCount(successsFile);
                setBtnEnable();
                loadingView(false);
                // notifiedUIChange(true, ...) leaves edit mode and redraws the list.
                notifiedUIChange(true, true);
            }
            else
            {
                deleteIndex++;
                String deletPath = mSelectedItemInfos.get(deleteIndex).getItemNode().getData();
                deleteFile(deletPath);
            }
        }
    }

    /**
     * Same as deleteNextFileOfPublic, but it removes rows from mDatasOfUser and adjusts
     * mDirInfoUser; both versions share deleteIndex, the selection and deleteSuccessIndex.
     */
    private void deleteNextFileOfUser(boolean isSendNext)
    {
        LogUtil.d("MagicFileFragment", "deleteSuccessIndex.size()=" + deleteSuccessIndex.size() + ",deleteIndex="
                + deleteIndex);
        if (isShowToast && mSelectedItemInfos != null && mSelectedItemInfos.size() > 0)
        {
            if (!isSendNext || mSelectedItemInfos == null || deleteIndex >= mSelectedItemInfos.size() - 1)
            {
                successsFile = deleteSuccessIndex.size();
                failedFile = mSelectedItemInfos.size() - deleteSuccessIndex.size();
                // 记录删除成功的item在mDatasOfUser中的位置
                int[] sort = new int[mSelectedItemInfos.size()];
                for (int i = 0; i < mSelectedItemInfos.size(); i++)
                {
                    if (deleteSuccessIndex.contains(i))
                    {
                        sort[i] = mDatasOfUser.indexOf(mSelectedItemInfos.get(i));
                        AsyncLoadImageCache.getInstance(getActivity()).deleteCacheFiles(
                                mSelectedItemInfos.get(i).getItemNode().getData());
                    }
                }
                sortAndChangeListPosition(sort);

                final List<PlayListItemInfo> deleted = new ArrayList<PlayListItemInfo>();
                for (int i = 0; i < mSelectedItemInfos.size(); i++)
                {
                    if (deleteSuccessIndex.contains(i))
                    {
                        deleted.add(mSelectedItemInfos.get(i));
                    }
                }
                removeOnUiThread(mDatasOfUser, deleted, mListViewAdapter);
                deleteIndex = 0;
                mSelectedItemInfos.clear();
                deleteSuccessIndex.clear();
                deleteFolderInfoCountOfUser(successsFile);
                setBtnEnable();
                loadingView(false);
                notifiedUIChange(true, true);
            }
            else
            {
                deleteIndex++;
                String deletPath = mSelectedItemInfos.get(deleteIndex).getItemNode().getData();
                deleteFile(deletPath);
            }
        }
    }

    /**
     * Keeps the folder summary in step with deletions without a new request. Only when mDirInfo
     * holds exactly one entry does its count drop by deleteCount, and the entry is removed when
     * its count is not larger. Example: count 10 with 3 deleted gives 7; count 3 with 3 deleted
     * removes it. With several entries nothing changes.
     */
    private void deleteFolderInfoCount(int deleteCount)
    {
        if (mDirInfo.size() == 1 && (FloderDataInfo)mDirInfo.get(0) != null)
        {
            FloderDataInfo floderInfo = (FloderDataInfo)mDirInfo.get(0);
            LogUtil.d("MagicFileFragment", "MagicFileFragment,begin,  Count=" + floderInfo.getmCount()
                    + ",deleteCount=" + deleteCount);
            if (floderInfo.getmCount() > deleteCount)
            {
                floderInfo.setmCount(floderInfo.getmCount() - deleteCount);
            }
            else
            {
                mDirInfo.remove(floderInfo);
            }
        }
    }

    /**
     * User-list counterpart of deleteFolderInfoCount, applied to mDirInfoUser.
     */
    private void deleteFolderInfoCountOfUser(int deleteCount)
    {
        if (mDirInfoUser.size() == 1 && (FloderDataInfo)mDirInfoUser.get(0) != null)
        {
            FloderDataInfo floderInfo = (FloderDataInfo)mDirInfoUser.get(0);
            LogUtil.d("MagicFileFragment", "MagicFileFragment,begin, Count=" + floderInfo.getmCount() + ",deleteCount="
                    + deleteCount);
            if (floderInfo.getmCount() > deleteCount)
            {
                floderInfo.setmCount(floderInfo.getmCount() - deleteCount);
            }
            else
            {
                mDirInfoUser.remove(floderInfo);
            }
        }
    }

    /**
     * Does the end-of-batch UI work on the UI thread: enables delete again, closes the progress
     * dialog and shows a toast formatted from successsFile and failedFile. It then zeroes both and
     * clears isShowToast, so later replies are ignored.
     */
    private void setBtnEnable()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                mDeleteBtn.setEnabled(true);
                if (deleteDialog != null && deleteDialog.isShowing())
                {
                    deleteDialog.dismiss();
                }
                Toast.makeText(
                        getActivity(),
                        String.format(
                                getResources().getString(R.string.delete_file_info, successsFile, failedFile)),
                        Toast.LENGTH_SHORT).show();
                failedFile = 0;
                successsFile = 0;
                isShowToast = false;
            }
        });
    }

    /**
     * Replaces any pending fetch with one posted at once on mHandler, so several triggers before
     * it runs cause a single request.
     */
    private void galleryStopSroll()
    {
        mHandler.removeCallbacks(mDataGetRunnable);
        mHandler.postDelayed(mDataGetRunnable, 0);
    }

    private void galleryStopSrollOfUser()
    {
        mHandler.removeCallbacks(mDataOfUserGetRunnable);
        mHandler.postDelayed(mDataOfUserGetRunnable, 0);
    }

    /**
     * The adapter is created here only if no refresh has made one yet. The scroll listener is
     * attached on resume and removed in onPause, so no fetch is triggered by scrolling while
     * paused.
     */
    @Override
    public void onResume()
    {
        if (mListViewAdapter == null)
        {
            if (mDisPlayPublic)
            {
                mListViewAdapter = new ListViewAdapter(getActivity(), mFileHelper, mDatas);
            }
            else
            {
                mListViewAdapter = new ListViewAdapter(getActivity(), mFileHelper, mDatasOfUser);
            }
            mListView.setAdapter(mListViewAdapter);
        }
        mListView.setOnScrollListener(scrollListener);
        super.onResume();
    }

    /**
     * Drives lazy loading: onScroll tracks the first visible row, and the idle state records the
     * direction and schedules a fetch for the displayed list.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            switch (scrollState)
            {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Equal positions count as downward. Example: oldfirst 20 and newfirst 35 give
                // true; oldfirst 35 and newfirst 20 give false.
                gridDerector = newfirst - oldfirst >= 0;
                mFirstItem = view.getFirstVisiblePosition();
                if (mDisPlayPublic)
                {
                    galleryStopSroll();
                }
                else
                {
                    galleryStopSrollOfUser();
                }
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // oldfirst moves only when the first visible row changes, so it holds the position
            // before the latest change, not the start of the whole gesture.
            if (newfirst != firstVisibleItem)
            {
                oldfirst = newfirst;
                newfirst = firstVisibleItem;
            }
            mFirstItem = firstVisibleItem;
        }
    };

    // 设置查询文件的起始位置
    private int mFirstItem = 0;

    /**
     * Finds the first row near mFirstItem whose path is empty, requests one range that covers the
     * checked area, then stops; when every checked row has a path, nothing is sent. Scrolling down
     * checks from 8 rows above to 16 below the first visible row, scrolling up from 15 above to 10
     * below, each clamped to the list.
     */
    private Runnable mDataGetRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            int currentItem = mFirstItem;
            LogUtil.d(TAG, "galleryStopSroll,currentItem=" + currentItem + ",gridDerector=" + gridDerector);
            if (gridDerector)
            {
                int startIndex = currentItem - 8;
                int endIndex = currentItem + 16;
                startIndex = startIndex > 0 ? startIndex : 0;
                // With an empty list endIndex becomes -1 and the loop does not run.
                endIndex = endIndex >= mDatas.size() - 1 ? mDatas.size() - 1 : endIndex;

                int cmdseq;
                for (int i = startIndex; i <= endIndex; i++)
                {
                    PlayListItemInfo mInfo = mDatas.get(i);
                    if (mInfo != null && mInfo.getItemNode() != null && TextUtils.isEmpty(mInfo.getItemNode().getData()))
                    {
                        // 向下滑动时，从检查区间的起点开始向后请求30条
                        int mBeginIndex = startIndex + 1;
                        // Begin and end are 1-based and inclusive, and begin comes from the window
                        // start, not from the empty row found. Example: mFirstItem 40 checks 32 to
                        // 56 and asks for 33 to 63; with 50 rows end becomes 50 and begin 20.
                        int mEndIndex = mBeginIndex + 30;
                        if (mEndIndex > mDatas.size())
                        {
                            mEndIndex = mDatas.size();
                            mBeginIndex = mEndIndex - 30 <= 0 ? 1 : mEndIndex - 30;
                        }
                        // 记录cmdseq属于公共列表还是用户列表
                        cmdseq = MagicBoxClientActivityEvent.increaseCommandId();
                        putCmdSeqToPublic(cmdseq, mDisPlayPublic);
                        // The parser receives the range as "begin#end", for example "33#63".
                        String inData = String.valueOf(mBeginIndex) + "#" + String.valueOf(mEndIndex);
                        mXmlParser.getFilesInfo(cmdseq, DlnaApplication.getUID(),
                                MagicBoxClientActivityEvent.getmSelectedUserName(true), inData, uiCallBackListener);
                        LogUtil.d(TAG, "mXmlParser getFilesInfo :::::--> " + inData);
                        // The range is stored under getCommandId(), read after the request;
                        // refreshFileOfPublic looks it up by the reply's cmdseq, so the two values
                        // must agree.
                        mDataMap.put(MagicBoxClientActivityEvent.getCommandId(), new CommandPageInfo(mBeginIndex,
                                mEndIndex));
                        break;
                    }
                }
            }
            else
            {
                int startIndex = currentItem - 15;
                int endIndex = currentItem + 10;
                startIndex = startIndex > 0 ? startIndex : 0;
                endIndex = endIndex >= mDatas.size() - 1 ? mDatas.size() - 1 : endIndex;

                int cmdseq;
                for (int i = startIndex; i <= endIndex; i++)
                {
                    PlayListItemInfo mInfo = mDatas.get(i);
                    if (mInfo != null && mInfo.getItemNode() != null && TextUtils.isEmpty(mInfo.getItemNode().getData()))
                    {
                        // 向上滑动时，从检查区间的终点开始向前请求30条
                        int mEndIndex = endIndex + 1;
                        // Example: mFirstItem 40 in a 100-row list checks 25 to 50 and asks for 21
                        // to 51. Near the top, mFirstItem 5 checks 0 to 15, so begin would be -14;
                        // it becomes 1 and end 31, or the row count if smaller.
                        int mBeginIndex = mEndIndex - 30;
                        if (mBeginIndex <= 0)
                        {
                            // 起点越界时从第一条开始请求
                            mBeginIndex = 1;
                            mEndIndex = mBeginIndex + 30 >= mDatas.size() ? mDatas.size() : mBeginIndex + 30;
                        }

                        // 记录cmdseq属于公共列表还是用户列表
                        cmdseq = MagicBoxClientActivityEvent.increaseCommandId();
                        putCmdSeqToPublic(cmdseq, mDisPlayPublic);
                        String inData = String.valueOf(mBeginIndex) + "#" + String.valueOf(mEndIndex);
                        mXmlParser.getFilesInfo(cmdseq, DlnaApplication.getUID(),
                                MagicBoxClientActivityEvent.getmSelectedUserName(true), inData, uiCallBackListener);
                        LogUtil.d(TAG, "mXmlParser getFilesInfo :::::--> " + inData + ",mDatas.size="
                                + mDatas.size());
                        mDataMap.put(MagicBoxClientActivityEvent.getCommandId(), new CommandPageInfo(mBeginIndex,
                                mEndIndex));
                        break;
                    }
                }
            }
        }
    };

    /**
     * Same search and range rules as mDataGetRunnable, applied to mDatasOfUser and recorded in
     * mDataMapUser.
     */
    private Runnable mDataOfUserGetRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            int currentItem = mFirstItem;
            LogUtil.d(TAG, "galleryStopSroll,currentItem=" + currentItem + ",gridDerector=" + gridDerector);
            if (gridDerector)
            {
                int startIndex = currentItem - 8;
                int endIndex = currentItem + 16;
                startIndex = startIndex > 0 ? startIndex : 0;
                endIndex = endIndex >= mDatasOfUser.size() - 1 ? mDatasOfUser.size() - 1 : endIndex;

                int cmdseq;
                for (int i = startIndex; i <= endIndex; i++)
                {
                    PlayListItemInfo mInfo = mDatasOfUser.get(i);
                    if (mInfo != null && mInfo.getItemNode() != null && TextUtils.isEmpty(mInfo.getItemNode().getData()))
                    {
                        // 向下滑动时，从检查区间的起点开始向后请求30条
                        int mBeginIndex = startIndex + 1;
                        int mEndIndex = mBeginIndex + 30;
                        if (mEndIndex > mDatasOfUser.size())
                        {
                            mEndIndex = mDatasOfUser.size();
                            mBeginIndex = mEndIndex - 30 <= 0 ? 1 : mEndIndex - 30;
                        }
                        // 记录cmdseq属于公共列表还是用户列表
                        cmdseq = MagicBoxClientActivityEvent.increaseCommandId();
                        putCmdSeqToPublic(cmdseq, mDisPlayPublic);
                        String inData = String.valueOf(mBeginIndex) + "#" + String.valueOf(mEndIndex);
                        mXmlParser.getFilesInfo(cmdseq, DlnaApplication.getUID(),
                                MagicBoxClientActivityEvent.getmSelectedUserName(true), inData, uiCallBackListener);
                        LogUtil.d(TAG, "mXmlParser getFilesInfo :::::--> " + inData);
                        mDataMapUser.put(MagicBoxClientActivityEvent.getCommandId(), new CommandPageInfo(mBeginIndex,
                                mEndIndex));
                        break;
                    }
                }
            }
            else
            {
                int startIndex = currentItem - 15;
                int endIndex = currentItem + 10;
                startIndex = startIndex > 0 ? startIndex : 0;
                endIndex = endIndex >= mDatasOfUser.size() - 1 ? mDatasOfUser.size() - 1 : endIndex;

                int cmdseq;
                for (int i = startIndex; i <= endIndex; i++)
                {
                    PlayListItemInfo mInfo = mDatasOfUser.get(i);
                    if (mInfo != null && mInfo.getItemNode() != null && TextUtils.isEmpty(mInfo.getItemNode().getData()))
                    {
                        //向上滑动时，从检查区间的终点开始向前请求30条
                        int mEndIndex = endIndex + 1;
                        int mBeginIndex = mEndIndex - 30;
                        if (mBeginIndex <= 0)
                        {
                            //起点越界时从第一条开始请求
                            mBeginIndex = 1;
                            mEndIndex = mBeginIndex + 30 >= mDatasOfUser.size() ? mDatasOfUser.size() : mBeginIndex + 30;
                        }
                        //记录cmdseq属于公共列表还是用户列表
                        cmdseq = MagicBoxClientActivityEvent.increaseCommandId();
                        putCmdSeqToPublic(cmdseq, mDisPlayPublic);
                        String inData = String.valueOf(mBeginIndex) + "#" + String.valueOf(mEndIndex);
                        mXmlParser.getFilesInfo(cmdseq, DlnaApplication.getUID(),
                                MagicBoxClientActivityEvent.getmSelectedUserName(true), inData, uiCallBackListener);
                        LogUtil.d(TAG, "mXmlParser getFilesInfo :::::--> " + inData + ",mDatas.size="
                                + mDatasOfUser.size());
                        mDataMapUser.put(MagicBoxClientActivityEvent.getCommandId(), new CommandPageInfo(mBeginIndex,
                                mEndIndex));
                        break;
                    }
                }
            }
        }
    };

    /**
     * 文件列表适配器
     */
    private static class ListViewAdapter extends BaseAdapter
    {

        /**
         * Holds the list object it was given, not a copy, so notifyDataSetChanged shows changes
         * made to mDatas or mDatasOfUser.
         */
        private final List<PlayListItemInfo> mDatas;

        private final Context mContext;

        /**
         * Read on every getView call to decide how the check images are shown.
         */
        private final MagicFileFragmentContentHelper mFragmentContentHelper;

        public ListViewAdapter(Context context, MagicFileFragmentContentHelper fragmentContentHelper,
                List<PlayListItemInfo> datas)
        {
            this.mContext = context;
            this.mDatas = datas;
            this.mFragmentContentHelper = fragmentContentHelper;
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

        /**
         * Every row reports id 0; the fragment works with positions.
         */
        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled through ViewItemHolder, so background, divider, texts and check
            // images are set again on each call, since a recycled view still carries the previous
            // row's state.
            PlayListItemInfo mInfo = mDatas.get(position);
            ViewItemHolder holder;

            if (convertView == null)
            {
                holder = new ViewItemHolder();
                convertView = View.inflate(mContext, R.layout.fragment_list_view_item, null);
                holder.mImageIcon = (ImageView)convertView.findViewById(R.id.fragment_list_item_icon);
                holder.mCheckBox = (ImageView)convertView.findViewById(R.id.fragment_list_item_checked);
                holder.mCheckBox2 = (ImageView)convertView.findViewById(R.id.fragment_list_item_unchecked);
                holder.mFilename = (TextView)convertView.findViewById(R.id.fragment_list_item_filename);
                holder.mAuthor = (TextView)convertView.findViewById(R.id.fragment_list_item_author);
                holder.mBelowDivider = (ImageView)convertView.findViewById(R.id.fragment_list_item_below_devider);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewItemHolder)convertView.getTag();
            }
            holder.position = position;
            // Even and odd positions alternate backgrounds, and only the last row shows the lower
            // divider.
            if (position % 2 == 0)
            {
                convertView.setBackgroundResource(R.drawable.list_item_bg_01);
            }
            else
            {
                convertView.setBackgroundResource(R.drawable.list_item_bg_02);
            }
            if (position == mDatas.size() - 1)
            {
                holder.mBelowDivider.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.mBelowDivider.setVisibility(View.GONE);
            }
            // init data
            if (holder.mImageIcon.getVisibility() != View.VISIBLE)
            {
                holder.mImageIcon.setVisibility(View.VISIBLE);
            }
            holder.mImageIcon.setImageBitmap(null);
            holder.mFilename.setText(mInfo.getItemNode().getTitle());
            if (holder.mAuthor.getVisibility() != View.VISIBLE)
            {
                holder.mAuthor.setVisibility(View.VISIBLE);
            }
            String sizeString = "";
            // The size shown comes from getmDuration of a FileDataInfo node, formatted by
            // FileUtil.getFileSize; a negative value or another node type leaves the text empty.
            if (mInfo.getItemNode() instanceof FileDataInfo)
            {
                int size = ((FileDataInfo)mInfo.getItemNode()).getmDuration();
                if (size >= 0)
                {
                    sizeString = FileUtil.getFileSize(size);
                }
            }
            holder.mAuthor.setText(sizeString);
            String path = mInfo.getItemNode().getData();
            LogUtil.i(TAG, "MagicFile::filePath = " + path);
            if (path != null && !TextUtils.isEmpty(path))
            {
                // isDirectory asks the local file system about the path, then the first matching
                // extension picks the icon. The endsWith checks are case-sensitive, so "A.DOC"
                // falls through to the regexes, where (?i) makes only the extension part
                // case-insensitive.
                File file = new File(path);
                if (file.isDirectory())
                {
                    holder.mImageIcon.setBackgroundResource(R.drawable.file_ic_folder);
                }
                else if (file.getName().endsWith(".doc") || file.getName().endsWith(".docx"))
                {
                    holder.mImageIcon.setBackgroundResource(R.drawable.file_ic_doc);
                }
                else if (file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx"))
                {
                    holder.mImageIcon.setBackgroundResource(R.drawable.file_ic_xls);
                }
                else if (file.getName().endsWith(".ppt") || file.getName().endsWith(".pptx"))
                {
                    holder.mImageIcon.setBackgroundResource(R.drawable.file_ic_ppt);
                }
                else if (file.getName().endsWith(".apk"))
                {
                    holder.mImageIcon.setBackgroundResource(R.drawable.file_ic_apk);
                }
                else if (file.getName().endsWith(".zip") || file.getName().endsWith(".rar"))
                {
                    holder.mImageIcon.setBackgroundResource(R.drawable.file_ic_zip);
                }
                else if (file.getName().endsWith(".pdf"))
                {
                    holder.mImageIcon.setBackgroundResource(R.drawable.file_ic_pdf);
                }
                else if (file.getName().matches(
                        "^.*?\\.(?i)(jpg|png|gif|bmp|jpeg|tif|tiff|ico|jpe|pcd|pnm|ppm|qti|qtf|qtif)(?-i)$"))
                {
                    holder.mImageIcon.setBackgroundResource(R.drawable.file_ic_picture);
                }
                else if (file.getName().matches(
                        "^.*?\\.(?i)(mp3|wma|amr|ogg|aac|m4a|wav|mid|ra|ape|flac|mka|ram|ac3|aif|aiff|at3p|au|snd|dts|rmi|mp1|mp2|pcm|lpcm|l16)(?-i)$"))
                {
                    holder.mImageIcon.setBackgroundResource(R.drawable.file_ic_music);
                }
                else if (file.getName().matches(
                        "^.*?\\.(?i)(mp4|3gp|3g2|wmv|ts|mkv|rm|asf|avi|rmvb|flv|mov|ogm|avc|dv|divx|mjpg|mjpeg|mpeg|mpg|mpe|mp2p|vob|mp2t|m1v|m2v|mpg2|mpeg2|m4v|m4p|mp4ps|hdmov|qt|bin|iso|trp|tp|mts|m2ts|f4v|dat|m2p|m2t)(?-i)$"))
                {
                    holder.mImageIcon.setBackgroundResource(R.drawable.file_ic_video);
                }
                else
                {
                    holder.mImageIcon.setBackgroundResource(R.drawable.file_ic_unknow);
                }
            }
            // On KitKat and later both check images get new wrap-content params with the right
            // margin from fileshare_list_item_margin_right, which replaces the layout rules they
            // had before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                RelativeLayout.LayoutParams checkboxlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                checkboxlp.setMargins(0, 0,
                        mContext.getResources().getDimensionPixelSize(R.dimen.fileshare_list_item_margin_right), 0);
                holder.mCheckBox.setLayoutParams(checkboxlp);
                holder.mCheckBox2.setLayoutParams(checkboxlp);
            }
            // In normal mode both images are hidden; in edit mode exactly one shows, the checked
            // one only when getChecked is non-null and true.
            switch (mFragmentContentHelper.getCurrentModel())
            {
            // 普通模式
            case FragmentContentHelper.NORMAL_MODE:
                holder.mCheckBox.setVisibility(View.INVISIBLE);
                holder.mCheckBox2.setVisibility(View.INVISIBLE);
                break;
            // 多选模式
            case FragmentContentHelper.EDIT_MODE:
                if (mInfo.getChecked() != null && mInfo.getChecked())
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
            }
            return convertView;
        }
    }

    /**
     * Describes this fragment to the base class: mode, media type "file", title and row count come
     * from here. The page-loading methods return null or 0, and the rows are filled by the
     * fragment's own parser requests.
     */
    private static class MagicFileFragmentContentHelper extends MagicBaseFragment.MagicMediaFragmentContentHelper
    {

        private int mCurrentMode;

        /**
         * The list chosen in onCreate; both size methods report its current size.
         */
        private final List<PlayListItemInfo> mDatas;

        private String mQueryDir;

        public MagicFileFragmentContentHelper(List<PlayListItemInfo> datas)
        {
            mCurrentMode = FragmentContentHelper.NORMAL_MODE;
            mQueryDir = null;
            mDatas = datas;
        }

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
        public String getMediaType()
        {
            return "file";
        }

        @Override
        public String getTitle()
        {
            return mContext.getString(R.string.file);
        }

        /**
         * Example: title T with 12 rows gives "T( 12 )".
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

        /**
         * Clears only the base class's bitmap manager when there is one; the row list is left
         * untouched.
         */
        @Override
        public void clear()
        {
            if (null != mBitmapManager)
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
        public int getLoadDatasPage()
        {
            return 0;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByPage(int page)
        {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListToPage(int page)
        {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListWithStartAndLimit(int startLocation, int limit)
        {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate(int currentPage)
        {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate()
        {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByStoreDir(String queryDir)
        {
            return null;
        }

    }

    /**
     * Starts a refresh. With no device IP from DeviceFinderByATP it only hides the loading view;
     * otherwise it gets the parser, records a cmdseq and sends the first request on a worker
     * thread. The reply comes back through uiCallBackListener.
     */
    public void loadData()
    {
        super.loadData();
        String deviceIp = DeviceFinderByATP.getInstance().getDeviceIp();
        if (deviceIp == null || deviceIp.equals(""))
        {
            loadingView(false);
        }
        else
        {
            mXmlParser = M660XmlParser.getInstance(getActivity());
            new Thread()
            {
                @Override
                public void run()
                {
                    // 记录cmdseq属于公共列表还是用户列表
                    int cmdseq = MagicBoxClientActivityEvent.increaseCommandId();
                    putCmdSeqToPublic(cmdseq, mDisPlayPublic);
                    mXmlParser.getFilesDateInfo(cmdseq, DlnaApplication.getUID(),
                            MagicBoxClientActivityEvent.getmSelectedUserName(true), "1", uiCallBackListener);
                }
            }.start();
            // The loading view is shown while the reply is pending; the reply's handling later
            // calls loadingView(false).
            loadingView(true);
        }
    }

    /**
     * true shows the loading indicator and hides the list and empty view. false hides the
     * indicator and shows either the list or the empty view, by the size of the list displayed
     * when the runnable runs.
     */
    @Override
    public void loadingView(final boolean listEmpty)
    {
        getActivity().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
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
                    int size = 0;
                    if (mDisPlayPublic)
                    {
                        size = mDatas.size();
                    }
                    else
                    {
                        size = mDatasOfUser.size();
                    }
                    if (size > 0)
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

        });
    }

    /**
     * Sorts the positions in place into descending order, then applies changeListPosition to each.
     * Working from the highest position down means each shift only touches positions above the one
     * removed, so lower positions still mean the same rows. Example: [4, 9, 2] becomes [9, 4, 2].
     */
    private void sortAndChangeListPosition(int[] score)
    {
        // 用冒泡排序找到选中的最大到最小的items选中的集合
        int temp = 0;
        for (int i = 0; i < score.length - 1; i++)
        {
            for (int j = 0; j < score.length - i - 1; j++)
            {
                if (score[j] < score[j + 1])
                {
                    temp = score[j];
                    score[j] = score[j + 1];
                    score[j + 1] = temp;
                }
            }
        }
        for (int i = 0; i < score.length; i++)
        {
            changeListPosition(score[i]);
        }
    }

    /**
     * Updates lstPosition and lstView as if row position had been removed. Example: records [3, 5,
     * 8] and position 5 drop the record 5 and its view, then lower 8 to 7, leaving [3, 7]. If no
     * record exists from position to the list end, nothing changes.
     */
    private void changeListPosition(int position)
    {
        // 1.获取当前ListView中显示数据数
        int listSize = 0;
        if (mDisPlayPublic)
        {
            if (mDatas != null)
            {
                listSize = mDatas.size();
            }
        }
        else
        {
            if (mDatasOfUser != null)
            {
                listSize = mDatasOfUser.size();
            }
        }
        // 2.从position位置往下开始遍历，找到第一个在集合中的position
        int i = position;
        // Empty body: the loop only advances i.
        for (i = position; i < listSize && lstPosition.indexOf(i) < 0; i++)
        {
        }
        // 3.若i==position,即position本身已被记录
        if (i == position)
        {
            // 3.1 将记录滑出屏幕的位置的List和View的List中存在position的地方删掉
            int pos = lstPosition.indexOf(position);
            lstPosition.remove(pos);
            lstView.remove(pos);
        }
        // 4.当i==ListSize
        else if (i == listSize)
        {
            return;
        }
        // 5.从i+1遍历，并将已经在lstPosition中记录的position的对应值减去1
        for (int j = i + 1; j < listSize; j++)
        {
            int index = lstPosition.indexOf(j);
            if (index >= 0)
            {
                lstPosition.set(index, j - 1);
            }
        }
    }

    /**
     * @param needToRefresh 是否需要刷新列表
     * @param dataSetChanged 数据是否改变
     * @function notifiedUIChange : 通知刷新界面
     */
    @Override
    protected void notifiedUIChange(final boolean needToRefresh, boolean dataSetChanged)
    {
        // Posted to mHandler, so it runs after work already queued there. Both branches leave edit
        // mode through the cancel button, and needToRefresh adds a redraw.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (needToRefresh)
                {
                    cancelEditMode();
                    mListViewAdapter.notifyDataSetChanged();

                }
                else
                {
                    cancelEditMode();
                }
            }
        });

    }

    /**
     * Simulates a press so that onClick's cancel branch does every step of leaving edit mode.
     */
    public void cancelEditMode()
    {
        mCancelEditBtn.performClick();
    }

    /**
     * Presses the right edit button, whose branch in onClick does nothing.
     */
    public void pushEditMode()
    {
        mPushEditBtn.performClick();
    }

    @Override
    public void onPause()
    {
        mListView.setOnScrollListener(null);
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
