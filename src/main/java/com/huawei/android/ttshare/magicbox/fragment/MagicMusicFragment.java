/*
 * Lists the audio files of a networked storage box and lets the user play, select, push, download
 * and delete them. loadData asks the shared M660XmlParser for the folder summary; its reply
 * (command 11) fills mDatas with one empty placeholder per counted file. Each time scrolling
 * stops, mDataGetRunnable requests one page of details around the first visible row and records it
 * in mDataMap under the command id, and the page reply (command 14) fills the matching
 * placeholders. Deletion sends one request per selected file, and each reply (command 21) starts
 * the next one until a failure or the last file. Every reply arrives through the single
 * uiCallBackListener built in onCreate, which posts screen updates to the UI thread.
 */
package com.huawei.android.ttshare.magicbox.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.huawei.android.ttshare.magicbox.info.AudioDataInfo;
import com.huawei.android.ttshare.magicbox.info.CommandPageInfo;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.fragment.FragmentContentHelper;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Utils;
import com.huawei.android.ttshare.util.notification.NotificationMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class MagicMusicFragment extends MagicBaseFragment implements View.OnClickListener,
        MagicBaseFragment.PlayingItemChangedObserver<Integer>, AdapterView.OnItemClickListener {
    private final static String TAG = "MagicMusicFragment";

    private View mMainView;

    private CustomListView mListView;

    private ListViewAdapter mListViewAdapter;

    /**
     * Holds the mode (normal or edit) that the list rows and click handling read, and reports its
     * counts from the same list object as mDatas, so its size includes placeholders that are not
     * yet filled.
     */
    private MagicMusicFragmentContentHelper mMusicHelper = new MagicMusicFragmentContentHelper(mDatas);

    private LinearLayout mOpLayout;

    private TextView mOpLayoutCopy;

    private RelativeLayout mShareBtn;

    private RelativeLayout mDownLoadBtn;

    private RelativeLayout mDeleteBtn;

    private Button mCancelEditBtn;

    private Button mPushEditBtn;

    /**
     * Progress dialog shown while a batch delete runs; showDeleteDialog creates it and
     * setBtnEnable dismisses it. The confirmation dialog in onClick is a separate local variable
     * that shadows this field.
     */
    private AlertDialog deleteDialog;

    /**
     * True while a batch delete is in progress; deleteNextMusicOfPublic does nothing while it is
     * false, and setBtnEnable resets it once the result toast is shown.
     */
    private boolean isShowToast = false;

    private M660XmlParser mXmlParser;

    /**
     * Index into mSelectedItemInfos of the file whose delete request is outstanding; deletes run
     * one at a time, so it only moves forward from a reply callback.
     */
    private int deleteIndex = 0;

    /**
     * Result counts of the last batch delete, set in deleteNextMusicOfPublic, shown in the toast
     * built by setBtnEnable, then reset to zero there.
     */
    private int successsFile = 0;

    private int failedFile = 0;

    private EspeciallyAlertDialog mReChooseUserDialog;

    /**
     * Indexes into mSelectedItemInfos, not into mDatas, of the files whose delete succeeded in the
     * current batch.
     */
    private List<Integer> deleteSuccessIndex = new ArrayList<Integer>();

    /**
     * Row positions tracked together with lstView at matching indexes, and rewritten by
     * changeListPosition when rows are removed; both lists are static, so every instance of this
     * fragment shares them.
     */
    private static final List<Integer> lstPosition = new ArrayList<Integer>();

    private static final List<View> lstView = new ArrayList<View>();

    /**
     * Scroll direction of the last settled scroll: true when the first visible row did not move
     * back (newfirst >= oldfirst), which makes the page request look further ahead than behind.
     */
    private static boolean gridDerector = true;
    private static int oldfirst = 0;
    private static int newfirst = 0;

    /**
     * Pending page requests keyed by the command sequence that the reply carries;
     * refreshFileOfPublic reads the 1-based begin and end of the page from here, and an entry is
     * removed when its reply or its error arrives.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, CommandPageInfo> mDataMap = new HashMap<Integer, CommandPageInfo>();

    /**
     * Folder entries from the last summary reply, kept so deleteFolderInfoCount can lower the
     * stored count after files are deleted.
     */
    private List<DataBaseInfo> mDirInfo = new ArrayList<DataBaseInfo>();

    /**
     * Scratch list refilled from the parser for each page reply and read by position against the
     * page's range.
     */
    private List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();

    /**
     * Inflates the shared list layout, sets the music-specific empty image and text, and wires the
     * bottom edit bar. The download icon gets full opacity only when the application reports a
     * disk. The fragment registers itself for playback changes here and unregisters in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_content_layout, container, false);
        mListView = (CustomListView) mMainView.findViewById(R.id.fragment_list);
        mListView.setVisibility(0);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        ((ImageView) mMainView.findViewById(R.id.fragment_empty_iv)).setImageResource(R.drawable.no_music_default);
        ((TextView) mMainView.findViewById(R.id.fragment_empty_tv)).setText(R.string.no_music);

        mOpLayout = (LinearLayout) mMainView.findViewById(R.id.fragment_op_layout);
        mOpLayoutCopy = (TextView) mMainView.findViewById(R.id.fragment_list_bottom_space);
        mCancelEditBtn = (Button) mMainView.findViewById(R.id.fragment_op_left);
        mCancelEditBtn.setOnClickListener(this);
        mPushEditBtn = (Button) mMainView.findViewById(R.id.fragment_op_right);
        mPushEditBtn.setOnClickListener(this);
        mShareBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_share_rl);
        mDownLoadBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_download_rl);        
        mDeleteBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_delete_rl);
        mDownLoadBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setVisibility(View.VISIBLE);  
                
        if(DlnaApplication.getbHasDisk())
        {
            ((ImageView) mMainView.findViewById(R.id.fragment_op_download_iv)).setAlpha(1.0f);
        }
              
        mShareBtn.setOnClickListener(this);
        mDownLoadBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);

        registerPlayingItemChangedObserver(this);

        return mMainView;
    }

    /**
     * In normal mode a tap starts playback of an item that already has a file path, copies the
     * play state and URL into the adapter, and highlights the row. In edit mode a tap toggles the
     * item's check mark and reports the new selection count.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mMusicHelper.getCurrentModel() == FragmentContentHelper.NORMAL_MODE) {
            // Once one item has started from here, later taps in normal mode are ignored until
            // onResume clears isPlaying again.
            if(!mListViewAdapter.isPlaying)
            {
                // Playback needs the network; with no connection only a toast is shown and nothing
                // is started.
                if (!Utils.hasNetwork(getActivity().getBaseContext())) 
                {
                    DlnaApplication.showToast(R.string.alert_message,Toast.LENGTH_SHORT);
                } 
                else if (mDatas.size() > position && mDatas.get(position).getItemNode() != null && 
                        !TextUtils.isEmpty(mDatas.get(position).getItemNode().getData()))
                {
                    // itemClick sets mPlayState and mPlayingUrl, which the next two lines pass to
                    // the adapter so that rows drawn later use the same highlight.
                    itemClick(parent, view, position, id, null, null);
                    mListViewAdapter.setPlayState(mPlayState);
                    mListViewAdapter.setPlayUrl(mPlayingUrl);
                    mListViewAdapter.isPlaying = true;
                    setItemAudioPlayFlag(parent,view);
                }
                else
                {
                    DlnaApplication.showToast(R.string.player_error_unurl, Toast.LENGTH_SHORT);
                }
            }
        } else if (mMusicHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
            // The selection keeps two lists, the file paths in mSelectedFiles and the items in
            // mSelectedItemInfos; both are updated together here so that their sizes agree.
            PlayListItemInfo item = mDatas.get(position);
            ViewItemHolder itemHolder = (ViewItemHolder) view.getTag();
            if (!item.getChecked()) {
                // Placeholders whose details have not arrived have no path, so they cannot be
                // selected and the tap is ignored without updating the count.
                if(mDatas.size() > position && mDatas.get(position).getItemNode() != null &&  
                        !TextUtils.isEmpty(mDatas.get(position).getItemNode().getData()))
                {
                    item.setChecked(true);
                    mSelectedFiles.add(item.getItemNode().getData());
                    mSelectedItemInfos.add(item);
                    itemHolder.mCheckBox.setVisibility(View.VISIBLE);
                    itemHolder.mCheckBox2.setVisibility(View.INVISIBLE);
                }
                else
                {
                    return;
                }
            } else {
                // Unchecking removes the path by value and the item by equals, undoing the two
                // additions of the branch above.
                item.setChecked(false);
                mSelectedFiles.remove(item.getItemNode().getData());
                mSelectedItemInfos.remove(item);
                itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.VISIBLE);
            }
            // The listener receives the path count, so it counts only items that were checked
            // through a tap here.
            onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
        }
    }    
    
    
    /**
     * Colors only the rows currently on screen: the tapped row's title gets the highlight color,
     * and every other visible row gets the default title and author colors. Rows scrolled off
     * screen pick up their colors later from refreshItemView through mPlayUrl.
     */
    private void setItemAudioPlayFlag(AdapterView<?> parent, View view)
    {
        int color1 = Color.parseColor("#27bec6");
        int color2 = Color.parseColor("#d8000000");        
        int color5 = Color.parseColor("#a5000000");
        
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View v = parent.getChildAt(i);
            if(v != null && v == view)
            {               
                ((TextView) v.findViewById(R.id.fragment_list_item_filename)).setTextColor(color1);
            }
            else if(v!= null)
            {
                ((TextView) v.findViewById(R.id.fragment_list_item_filename)).setTextColor(color2);
                ((TextView) v.findViewById(R.id.fragment_list_item_author)).setTextColor(color5);
            }
        }
    }

    /**
     * Checks or unchecks every item that has a file path, so placeholders are never selected.
     * Selecting replaces mSelectedItemInfos with those items; clearing empties both selection
     * lists.
     */
    private void setSelectAllOrCancel(boolean selectAllOrCancel) {
        List<PlayListItemInfo> datas = new ArrayList<PlayListItemInfo>();
        for(PlayListItemInfo dlnaListItemInfo : mDatas)
        {
            if(dlnaListItemInfo.getItemNode().getData() != null)
            {
                datas.add(dlnaListItemInfo);
            }
        }
        
        if (selectAllOrCancel) {
            setAllItemState(datas, true);
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(datas);
        } else {
            setAllItemState(datas, false);
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
        }
        // Turning off image refresh makes this redraw update only the check marks, without
        // starting album art loads for every visible row.
        mListViewAdapter.isNeedToRefresh = false;
        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public int getSelectorFileNumber() {
        return mSelectedFiles.size();
    }
    /**
     * Switches to edit mode with an empty selection and shows the operation bar, 55 dp tall and
     * pinned to the bottom centre, together with the spacer view that keeps the last rows from
     * being hidden behind it.
     */
    @Override
    public void onSlectButtonClick() {
        mMusicHelper.setCurrentMode(FragmentContentHelper.EDIT_MODE);
        setSelectAllOrCancel(false);
        mDownLoadBtn.setVisibility(View.VISIBLE);        
        mDeleteBtn.setVisibility(View.VISIBLE);
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getActivity(), 55.0f));//55dp
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mOpLayout.setLayoutParams(lp);
        mOpLayout.setVisibility(View.VISIBLE);
        mOpLayoutCopy.setVisibility(View.VISIBLE);
        
    }

    /**
     * Handles every button of the edit bar. cancelEditMode and pushEditMode reach this method by
     * simulating clicks, so leaving edit mode always hides the bar, tells the listener and clears
     * the selection in one place.
     */
    @Override
    public void onClick(View v) {
        if (v == mCancelEditBtn) {
            mMusicHelper.setCurrentMode(FragmentContentHelper.NORMAL_MODE);
            mOpLayout.setVisibility(View.GONE);
            mOpLayoutCopy.setVisibility(View.GONE);
            if(onCancelMultipleChoiceClickListenr != null)
            {
                onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
            }
            setSelectAllOrCancel(false);      
        } else if (v == mPushEditBtn) {
            // Pushes the selected items to a renderer as audio; with an empty selection only a
            // toast is shown.
            if(mSelectedItemInfos.size() > 0)
            {                
                pushMultiMediaToDMR(mSelectedItemInfos, mMainView,"audio",null,null);
            }
            else
            {                  
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }            
        } else if (v == mDownLoadBtn) {  
            if(!Utils.hasNetwork(getActivity().getBaseContext()))
            {                
                DlnaApplication.showToast(R.string.alert_message,Toast.LENGTH_SHORT);
            }
            else
            {
                if(mSelectedItemInfos.size() > 0)
                {
                    // When the download manager accepts the batch, edit mode is left and a toast
                    // names the download folder; when it refuses, the selection and edit mode stay
                    // as they are.
                    if(DownloadManager.getInstance().startInitDownloads(mSelectedItemInfos, 5))
                    {
                        cancelEditMode();
                        DlnaApplication.showToast(String.format(getResources().getString(R.string.add_load_list_message), FusionField.getM_sDOWNLOAD_PATH_SD()), 0);
                    }
                }
                else
                {                                
                    DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
                }
            }   
            
        } else if (v == mDeleteBtn) {     
            if(!Utils.hasNetwork(getActivity().getBaseContext()))
            {                
                DlnaApplication.showToast(R.string.alert_message,Toast.LENGTH_SHORT);
            }
            else
            {
                // A selection that contains any item without a path is refused as a whole before
                // the confirmation dialog is shown.
                if(checkSelectedItemInfos())
                {
                    DlnaApplication.showToast(R.string.delete_error_file, Toast.LENGTH_SHORT);
                    return;
                }    
                if(mSelectedItemInfos.size() > 0 )
                {                                           
                    EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(getActivity());
                    deleteDialog.setDefaultText(
                            R.string.alert_dialog_title, R.string.comfirm_delete, R.string.msg_cancel,R.string.msg_delete);
                
                    deleteDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {                
                        @Override
                        public void rigntClick(Dialog dialog, View button) {                        
                            // Only the first delete is started on a new thread; every following
                            // one is sent from the reply callback through deleteNextMusicOfPublic,
                            // which keeps exactly one request outstanding.
                            dialog.dismiss();
                            deleteIndex = 0;
                            showDeleteDialog();
                            new Thread(new Runnable() {                            
                                @Override
                                public void run() {
                                    String fileData = mSelectedItemInfos.get(deleteIndex).getItemNode().getData();
                                     deleteFile(fileData);                            
                                }
                            }).start();  
                            isShowToast = true;
                            // Disabling the button keeps a second batch from starting;
                            // setBtnEnable enables it again after the batch ends.
                            mDeleteBtn.setEnabled(false);
                        }                
                        @Override
                        public void onCancel(DialogInterface dialog) {                                    
                            dialog.dismiss();
                        }                
                        @Override
                        public void leftClick(Dialog dialog, View button) {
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
    }
    
    /**
     * Returns true when any selected item has an empty or null path, and false for an empty
     * selection.
     */
    private boolean checkSelectedItemInfos()
    {
        if(mSelectedItemInfos.size() > 0 )
        {
            for(int i = 0;i < mSelectedItemInfos.size(); i++)
            {
                if(TextUtils.isEmpty(mSelectedItemInfos.get(i).getItemNode().getData()))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Shows a non-cancelable progress dialog as wide as the screen and centred vertically, so the
     * user cannot dismiss it while deletes run; setBtnEnable closes it.
     */
    private void showDeleteDialog()
    {
          deleteDialog = new AlertDialog.Builder(getActivity()).create();
          deleteDialog.setCancelable(false);
          deleteDialog.show();
          Window window = deleteDialog.getWindow();
          window.setLayout(-1, -2);
          window.setGravity(Gravity.CENTER_VERTICAL);
          window.setContentView(R.layout.progressbar);
    }
    
    private void deleteFile (String fileurl)
    {
        // Keeps the text from the first slash at index 10 or later, which skips the first ten
        // characters; if no slash is found there, indexOf returns -1 and substring throws.
        fileurl = fileurl.substring(fileurl.indexOf("/",10)) ; 
        fileurl = CommErrorStringUtil.deletePathConvert(fileurl);
        // The converted path is wrapped in square brackets before being sent with the next command
        // id, the stored UID and the selected user name.
        fileurl = "["+fileurl+"]";
        
        M660XmlParser.getInstance(getActivity())
                     .deleteItem(
                         MagicBoxClientActivityEvent.increaseCommandId(),
                         DlnaApplication.getUID(),
                         MagicBoxClientActivityEvent.getmSelectedUserName(false),
                         fileurl,
                         uiCallBackListener
                      );
    }

    /**
     * Sets the content helper and builds the shared reply listener before super.onCreate runs, so
     * both exist before the base fragment starts using them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFragmentContentHelper(mMusicHelper);
        uiCallBackListener = new M660XmlParser.UICallBackListener() {
            
            @Override
            public void onSuccessedSeq(int command, int cmdseq, int state) 
            { 
                switch (command) 
                {
                // Command 11 is the folder summary requested by loadData, command 14 a detail page
                // requested by mDataGetRunnable, and command 21 one file delete.
                case 11:
                    refreshDatesOfPublic();
                    break; 
                case 14:
                    refreshFileOfPublic(cmdseq);              
                    break;  
                // A successful delete records the current deleteIndex before the next file is
                // started, because deleteNextMusicOfPublic may move deleteIndex forward.
                case 21:
                    deleteSuccessIndex.add(deleteIndex);    
                    deleteNextMusicOfPublic(true);  
                    break;  
                  
                // Command 4 stores the UID returned by the parser, persists it under the key "uid"
                // and clears the parser's backup directory.
                case 4:
                    DlnaApplication.setUID(M660XmlParser
                            .getInstance(getActivity()).getUid());
                    SharedPreferenceManager.getInstance().putString("uid",
                            DlnaApplication.getUID());
                    M660XmlParser.getInstance(getActivity()).clearBackUpDir();
                    break;
                default:
                    break;
                }
            }

            // Errors are first mapped by CommErrorStringUtil to an errorInfo code; the
            // command-specific cleanup below runs before the generic reaction to that code.
            @Override
            public void onError(int command, int cmdseq, int errorType) {
                LogUtil.d(TAG,TAG+"--------command="+command+",cmdseq="+cmdseq+",errorType="+errorType);
                CommErrorStringUtil.getCommErrorWhat(command,cmdseq,errorType,new CommErrorStringUtil.UICallBackErrorListener()
                {
                    @Override
                    public void onError(int command, int cmdseq, int errorType, int errorInfo) 
                    {   
                        boolean isPass = false;
                        switch (command)
                        {
                        case 11:
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    loadingView(false);
                                }
                            });
                            break;
                        // Dropping the pending page means its reply can no longer match anything
                        // in mDataMap, and the placeholders in that range stay empty until a later
                        // scroll requests them again.
                        case 14:
                            if(mDataMap.containsKey(cmdseq))
                            {
                                mDataMap.remove(cmdseq);
                            }
                            // The first page after a new total would otherwise leave the spinner.
                            loadingView(false);
                            break;
                        case 21:
                            // A delete error still counts as passed when errorInfo is 0, so the
                            // batch goes on with the next file; that file is not added to
                            // deleteSuccessIndex and ends up among the failed ones.
                            isPass = (errorInfo == 0);
                            deleteNextMusicOfPublic(isPass);
                            break;
                        }    
                        
                         // errorInfo 1 shows the generic error toast, 3 opens the re-login prompt
                         // with the same listener, and 2 opens the choose-user dialog, which can
                         // send the user to the login activity.
                         if(errorInfo == 1)
                         {
                             getActivity().runOnUiThread(new Runnable() {
                                 
                                 @Override
                                 public void run() {
                                     DlnaApplication.showToast(R.string.comm_error_unknown, Toast.LENGTH_SHORT);                                
                                 }
                             });
                         }
                         
                         if(errorInfo == 3)
                         {            
                             getActivity().runOnUiThread(new Runnable() {
                                 
                                 @Override
                                 public void run() {
                                     CommErrorStringUtil.showReLogin(getActivity(), uiCallBackListener);                                
                                 }
                             });
                         }
                         
                         if(errorInfo == 2)
                         {     
                             getActivity().runOnUiThread(new Runnable() {
                              
                                 @Override
                                 public void run() {
                                     CommErrorStringUtil.showReChooseUserDialog(getActivity(), mReChooseUserDialog, new CommErrorStringUtil.ReDirectListener() {
                                         
                                         @Override
                                         public void reDirectToLoginActivity() {
                                             ((HomeActivity)getActivity()).gotoMainLoginActivity();
                                         }
                                     });
                                 }
                             });
                         }
                    }
                });
            }    
        };
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Handles the folder summary. It adds up the file count of folder entries of type 2, and any
     * folder entry of another type sets the total to 0 and stops the loop. For example, folders of
     * type 2 holding 30 and 12 files give 42, while a type 2 folder with 30 files followed by a
     * type 1 folder gives 0. Entries that are not folders are skipped.
     */
    private void refreshDatesOfPublic()
    {
        LogUtil.d("dd", ".....refreshDatesOfPublic() enter.");
        if (mDirInfo == null) 
        {
            mDirInfo = new ArrayList<DataBaseInfo>();
        }
        mDirInfo.clear();
        
        // The stored count under "upload_music_number" is reset to zero on every summary reply.
        SharedPreferenceManager.getInstance().putInt("upload_music_number", 0);
        
        int dirFileCount = 0;
        // mXmlParser is assigned in loadData, so this reply must come after loadData has run.
        mDirInfo.addAll(mXmlParser.getlistinfo()); 
        if (mDirInfo != null && mDirInfo.size() > 0)
        {
            int nFloderType = 0;
            for (int i = 0; i < mDirInfo.size(); i++) 
            {
                DataBaseInfo dataBaseInfo = mDirInfo.get(i); 
                if(dataBaseInfo instanceof FloderDataInfo)
                {
                    nFloderType = ((FloderDataInfo) dataBaseInfo).getmFloderType();  
                    if (nFloderType == 2) 
                    {
                        dirFileCount += ((FloderDataInfo) dataBaseInfo).getmCount();
                    }else
                    {
                        dirFileCount = 0;
                        break;
                    }
                }
            }
        }
        
        LogUtil.d(TAG,TAG + ",dirFileCount=" + dirFileCount + ",mDatas.size()=" + mDatas.size() + ",mDirinfo.size()=" + mDirInfo.size());
        /**
         * reset infomation and cache if public file size change
         */
        if (dirFileCount != mDatas.size()) {
            // When the total no longer matches the list, every page cache, tracked row position
            // and scroll state is reset, and the list is rebuilt from scratch.
            mDataMap.clear();
            mMediaInfo.clear();
            lstPosition.clear();
            lstView.clear();
            oldfirst = 0;
            newfirst = 0;
            mFirstItem = 0;
            gridDerector = true;
            mDatas.clear();
            // Each file gets an empty AudioDataInfo placeholder, which gives the list its full
            // length at once; the details are then filled in page by page, starting with a request
            // around row 0.
            if(dirFileCount > 0)
            {
                DataBaseInfo dataBaseInfo;
                for (int i = 0; i < dirFileCount; i++)
                {
                    PlayListItemInfo dlnaListItemInfo;
                    dataBaseInfo = new AudioDataInfo();
                    dlnaListItemInfo = DLNAInfoUtil.convert(dataBaseInfo);  
                    mDatas.add(dlnaListItemInfo);
                }
                galleryStopSroll();
            }
            else
            {
                mDatas.clear();
                loadingView(false);
            }
        } else {
            // With an unchanged total the existing list, with whatever details it already has, is
            // kept and only the loading view is hidden.
            loadingView(false);
        }
    }    
    
    /**
     * Handles one detail page. Its 1-based range from mDataMap is turned into 0-based list
     * indexes, and the page fills only placeholders that are null or still have no title, taking
     * reply items in order. For the page 13 to 63, a reply of 51 items fills indexes 12 to 62,
     * with reply item j going to index 12 + j.
     */
    private void refreshFileOfPublic(int cmdseq)
    {
        if (mMediaInfo == null) 
        {
            mMediaInfo = new ArrayList<DataBaseInfo>();
        }
        mMediaInfo.clear(); 
        mMediaInfo.addAll(mXmlParser.getlistinfo());
         
        LogUtil.d(TAG, "COMMAND_AUDIO :::::--> 11 " + mMediaInfo.size());
        CommandPageInfo indexInfo = mDataMap.get(cmdseq);      
        // An unknown cmdseq or an empty reply fills nothing but still refreshes the screen below.
        if(indexInfo != null  && mMediaInfo != null && mMediaInfo.size() > 0)
        {  
            int startIndex = indexInfo.getmBeginIndex();
            int endIndex = indexInfo.getmEndIndex();

            int mDataStartIndex = startIndex - 1;
            int mDataEndIndex = endIndex - 1;
            LogUtil.d(TAG, "COMMAND_AUDIO :::::--> 22 " + mDataStartIndex + " :: " + mDataEndIndex);
            int j = 0;
            // The page is ignored unless its range lies inside the list and the reply holds
            // exactly endIndex - startIndex + 1 items, so a reply that no longer fits a rebuilt
            // list cannot shift details onto the wrong rows.
            if (mDataStartIndex >= 0 && mDataEndIndex >= 0
                    && mDataStartIndex < mDatas.size() && mDataEndIndex < mDatas.size()
                    && mDataStartIndex <= mDataEndIndex
                    && endIndex - startIndex + 1 == mMediaInfo.size())
            {
                PlayListItemInfo dlnaListItemInfo;
                for (int i = mDataStartIndex; i <= mDataEndIndex; i++)
                {
                    dlnaListItemInfo = mDatas.get(i);
                    if (dlnaListItemInfo == null)
                    {
                        if(mMediaInfo.size() > j)
                        {
                            mDatas.set(i, DLNAInfoUtil.convert(mMediaInfo.get(j)));
                        
                            LogUtil.d(TAG, "COMMAND_AUDIO " + mDatas.get(i).getItemNode().getData() + 
                                    " ::: " + j + " mDatas :::::--> " + mDatas.get(i).getItemNode().getAlbumArtUri());
                        }
                    }
                    else if(dlnaListItemInfo.getItemNode().getTitle() == null)
                    {
                        if(mMediaInfo.size() > j)
                        {
                            dlnaListItemInfo.setItemNode(mMediaInfo.get(j));                    
                            LogUtil.d(TAG, "COMMAND_AUDIO " + mDatas.get(i).getItemNode().getData() + 
                                    " ::: " + j + " mDatas :::::--> " + dlnaListItemInfo.getItemNode().getAlbumArtUri());
                        }
                    }
                    // j moves forward for every index, including items that already had details,
                    // so reply item j always lines up with list index mDataStartIndex + j.
                    ++j;
                }
            }
            // The page entry is removed whether or not it was applied, so each command sequence is
            // used at most once.
            mDataMap.remove(cmdseq);   
        }
        
        // A reply that comes after the fragment has left its activity has no list to redraw.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {                
                loadingView(false);
                // Album art loading is turned on again so that the newly filled rows load their
                // images on this redraw.
                mListViewAdapter.isNeedToRefresh = true;
                mListViewAdapter.notifyDataSetChanged();
            }
        });
    }
    
    /**
     * Moves the batch delete forward after each reply. When a delete fails or the last selected
     * file is done, the batch is finished: deleted items are taken out of the list, caches and
     * counters are adjusted and the result is shown. Otherwise the next selected file is sent.
     */
    private void deleteNextMusicOfPublic(boolean isPass)
    {
        LogUtil.d(TAG,"deleteSuccessIndex.size()="+deleteSuccessIndex.size()+",deleteIndex="+deleteIndex);
        if(isShowToast 
                && mSelectedItemInfos != null 
                && mSelectedItemInfos.size() > 0)
        {
            // deleteIndex >= size - 1 means the reply was for the last selected file; for three
            // selected files, the batch finishes after the reply for index 2.
            if( !isPass || 
                mSelectedItemInfos == null ||
                deleteIndex >= mSelectedItemInfos.size()-1)
            {
                /**
                 * a delete failed or the last file is done: finish the deletion
                 */
                successsFile = deleteSuccessIndex.size();
                // Files not reached because of an earlier failure are counted as failed along with
                // the ones that were refused.
                failedFile = mSelectedItemInfos.size() - deleteSuccessIndex.size();
                // Entries for files that were not deleted stay 0 in this array, and the deleted
                // files' cached images are removed here as well.
                int[] sort = new int[mSelectedItemInfos.size()];
                for(int i = 0;i < mSelectedItemInfos.size(); i++)
                {
                    if(deleteSuccessIndex.contains(i))
                    {                      
                        sort[i] = mDatas.indexOf(mSelectedItemInfos.get(i));
                        AsyncLoadImageCache.getInstance(getActivity())
                                .deleteCacheFiles(mSelectedItemInfos.get(i).getItemNode().getData());
                    }
                }
                // Tracked row positions are shifted before the items are removed from mDatas,
                // while indexOf above can still find them.
                sortAndChangeListPosition(sort);

                final List<PlayListItemInfo> deleted = new ArrayList<PlayListItemInfo>();
                for (int i = 0; i < mSelectedItemInfos.size(); i++) 
                {
                    if (deleteSuccessIndex.contains(i))
                    {
                        deleted.add(mSelectedItemInfos.get(i));
                    }
                }
                // The deleted items are collected first and then removed on the UI thread, because
                // this method runs in a reply callback.
                removeOnUiThread(mDatas, deleted, mListViewAdapter);
                deleteIndex = 0;           
                mSelectedItemInfos.clear();
                deleteSuccessIndex.clear();      
                
                // The folder count is lowered only by the number of files that were actually
                // deleted.
                deleteFolderInfoCount(successsFile);
                setBtnEnable();  
                loadingView(false);  
                // Leaves edit mode and redraws with album art loading turned on.
                notifiedUIChange(true,true);
            }
            else
            {
                deleteIndex++;              
                String fileData = mSelectedItemInfos.get(deleteIndex).getItemNode().getData();
                deleteFile(fileData);
            }
        }  
    }
    
    /**
     * Adjusts the stored folder count only when the summary held exactly one folder entry: the
     * count is lowered by deleteCount, and the entry is dropped once the deletions reach or pass
     * its count, so 10 files with 10 deleted leaves no entry.
     */
    private void deleteFolderInfoCount(int deleteCount)
    {
        /**
         * remove mDirinfo item function
         */
        if (mDirInfo.size() == 1) 
        {
            FloderDataInfo floderInfo = (FloderDataInfo) mDirInfo.get(0);
            if (floderInfo != null) 
            {
                LogUtil.d(TAG,TAG + ",begin,  Count=" + floderInfo.getmCount()+ "," +
                        "deleteCount=" + deleteCount);
                
                if(floderInfo.getmCount() > deleteCount) 
                {
                    floderInfo.setmCount(floderInfo.getmCount()
                            - deleteCount);
                }
                else 
                {
                    mDirInfo.remove(floderInfo);
                }
            }
        }
    }
    
    /**
     * Ends a batch delete on the UI thread: it enables the delete button, closes the progress
     * dialog, hides the list if it is now empty, and shows the success and failure counts before
     * resetting them and isShowToast.
     */
    private void setBtnEnable() 
    {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mDeleteBtn.setEnabled(true); 
                
                if (deleteDialog != null && deleteDialog.isShowing())
                {
                    deleteDialog.dismiss();
                }
                if (mDatas.isEmpty()) 
                {
                    mListView.setVisibility(View.INVISIBLE);
                } 
                else 
                {
                    if (mListView.getVisibility() != View.VISIBLE)
                    {
                        mListView.setVisibility(View.VISIBLE);
                    }
                }
                DlnaApplication.showToast(String.format(getResources()
                        .getString(R.string.delete_file_info,successsFile,failedFile)),
                        Toast.LENGTH_SHORT);    
                
                failedFile = 0;
                successsFile = 0;
                isShowToast = false; 
            }
        });
    }
    
    /**
     * Tracks the first visible row while scrolling and, once scrolling settles, records the
     * direction and requests the page around where the list stopped.
     */
    private OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) 
        {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // The direction compares the last two different first-visible rows seen by
                    // onScroll, not the rows where the scroll started and ended.
                    gridDerector = newfirst - oldfirst >= 0;
                    mFirstItem = view.getFirstVisiblePosition();
                    galleryStopSroll();
                    break;
            }
            // Every scroll state change turns album art loading back on, undoing the suppression
            // set by selection redraws.
            mListViewAdapter.isNeedToRefresh = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
        {
            // oldfirst keeps the previous different first row, so a sequence of 10, 11, 11, 12
            // leaves oldfirst 11 and newfirst 12.
            if (newfirst != firstVisibleItem) {
                oldfirst = newfirst;
                newfirst = firstVisibleItem;
            }
            mFirstItem = firstVisibleItem;
        }
    };

    /**
     * First visible row, updated while scrolling and reset to 0 when the list is rebuilt;
     * mDataGetRunnable centres its search window on it.
     */
    private int mFirstItem = 0;

    /**
     * Requests the details of the next page of audio files around the first visible item,
     * looking further ahead in the current scroll direction.
     */
    private Runnable mDataGetRunnable = new Runnable() {
        // Scans a window around mFirstItem for the first placeholder without a path, and on
        // finding one requests a single page of about fifty items, then stops scanning. Nothing is
        // requested when every row in the window already has details.
        @Override
        public void run() {
            int currentItem = mFirstItem;
            LogUtil.d(TAG, "galleryStopSroll,currentItem=" + currentItem+",gridDerector="+gridDerector);
            int index = 0;
            String selectName;
            int begin ;
            int end ;
            // grad times two gives the page width of 50; a page runs from begin to end inclusive,
            // so it covers 51 items unless it is cut at the list end.
            int grad = 25;
            int preoffet = 15;
            int lastoffset = 10;
            // Scrolling forward looks 8 rows back and 16 ahead; scrolling back looks 15 back and
            // 10 ahead.
            if(gridDerector)
            {
                preoffet =8;
                lastoffset = 16;
                begin = currentItem - preoffet;
                end = currentItem + lastoffset;
                begin = begin > 0 ? begin : 0;
                // The window is clamped to valid indexes; with an empty list end becomes -1 and
                // the loop does not run.
                end = end < mDatas.size() - 1 ? end : mDatas.size() - 1;
                PlayListItemInfo info;
                for(index = begin; index <=end;index++)
                {
                    info = mDatas.get(index);
                    if(info != null && info.getItemNode() != null
                        && TextUtils.isEmpty(info.getItemNode().getData()))
                    {
                        // The page is built from the window start, not from the placeholder found:
                        // begin + 1 turns the 0-based window start into the 1-based first row.
                        // With mFirstItem 20 the window starts at 12, so the page runs from 13 to
                        // 63.
                        begin = begin + 1;
                        end = begin + 2 * grad;
                        // A page that would pass the list end is pulled back to end at the list
                        // size; with 40 rows this gives begin -10, raised to 1, so the request is
                        // "1#40".
                        if (end > mDatas.size()) {
                            end = mDatas.size();
                            begin = end - 2 * grad;
                            begin = begin > 0 ? begin : 1; 
                        }
                        // The range is sent as "begin#end" in 1-based row numbers, the same form
                        // refreshFileOfPublic converts back to list indexes.
                        selectName = begin + "#" + end;
                        mXmlParser.getAudiosInfo(MagicBoxClientActivityEvent.increaseCommandId(), 
                                                   DlnaApplication.getUID(),
                                                   MagicBoxClientActivityEvent.getmSelectedUserName(false), 
                                                   selectName, 
                                                   uiCallBackListener);
                        LogUtil.d(TAG, "galleryStopSroll,mXmlParser getAudiosInfo :::::--> " + selectName);
                        // The page is stored under the command id read right after the request,
                        // and refreshFileOfPublic can fill the rows only if this matches the
                        // cmdseq of the reply.
                        mDataMap.put(MagicBoxClientActivityEvent.getCommandId(), new CommandPageInfo(begin, end));
                        break;
                    }
                } 
            }else
            {
                lastoffset = 10;
                preoffet =15;
                begin = currentItem - preoffet;
                end = currentItem + lastoffset;
    
                begin = begin > 0 ? begin : 0;
                end = end < mDatas.size() - 1 ? end : mDatas.size() - 1;
                PlayListItemInfo info;
                for(index = begin; index <=end;index++)
                {
                    info = mDatas.get(index);
                    if(info != null && info.getItemNode() != null
                        && TextUtils.isEmpty(info.getItemNode().getData()))
                    {
                        // Scrolling back builds the page so that it ends just past the window:
                        // with mFirstItem 60 the window is 45 to 70, so the request becomes end
                        // 71, begin 21, and "21#71".
                        end = end + 1;
                        begin = end - 2 * grad;
                        begin = begin > 0 ? begin : 1;
                        end = begin + 2 * grad;
                        // After begin is raised to at least 1 the end is recomputed and capped at
                        // the list size, so near the top the page runs from 1 to 51.
                        end = end < mDatas.size() ? end : mDatas.size();
                        selectName = begin + "#" + end;
                        mXmlParser.getAudiosInfo(MagicBoxClientActivityEvent.increaseCommandId(), 
                                                   DlnaApplication.getUID(),
                                                   MagicBoxClientActivityEvent.getmSelectedUserName(false), 
                                                   selectName, 
                                                   uiCallBackListener);
                        LogUtil.d(TAG, "galleryStopSroll,mXmlParser getAudiosInfo :::::--> " + selectName);
                        mDataMap.put(MagicBoxClientActivityEvent.getCommandId(), new CommandPageInfo(begin, end));
                        break;
                    }
                } 
            }
        }
    };
    
    /**
     * Creates the adapter only on the first resume, because mListView exists only after
     * onCreateView has run. Every resume clears the playing flag and holds back album art loading
     * until the next scroll or page reply, and attaches the scroll listener that onPause removes.
     */
    @Override
    public void onResume() {
        if (mListViewAdapter == null) {
            mListViewAdapter = new ListViewAdapter(getActivity(), mMusicHelper, mDatas);
            mListView.setAdapter(mListViewAdapter);
        }
        if (mListViewAdapter != null) {
            mListViewAdapter.isPlaying = false;
            mListViewAdapter.isNeedToRefresh = false;
        }
        mListView.setOnScrollListener(scrollListener);
        super.onResume();
    }

    /**
     * Removing the pending run before posting it again collapses several triggers into a single
     * page request on mHandler's queue.
     */
    private void galleryStopSroll() {
        mHandler.removeCallbacks(mDataGetRunnable);
        mHandler.postDelayed(mDataGetRunnable, 0);
    }

    /**
     * Keeps the list mode and reports fixed values for audio: device flag 1, media type "audio",
     * and a count title such as "<title>( 42 )" built from the size of the shared list. The paging
     * and loading methods return 0 or null, because loading is done by the fragment through
     * M660XmlParser.
     */
    private static class MagicMusicFragmentContentHelper extends MagicMediaFragmentContentHelper {
        private int mCurrentMode = FragmentContentHelper.NORMAL_MODE;
        /**
         * Never assigned in this class, so getStoreDir returns null.
         */
        private String mQueryDir = null;
        private final List<PlayListItemInfo> mDatas;

        public MagicMusicFragmentContentHelper(List<PlayListItemInfo> datas) {
            mDatas = datas;
        }

        public void setCurrentMode(int mode) {
            mCurrentMode = mode;
        }

        @Override
        public int getCurrentModel() {
            return mCurrentMode;
        }

        @Override
        public int getDeviceFlag() {
            return 1;
        }

        @Override
        public int getMediaSortType() {
            return mSortType;
        }

        @Override
        public String getMediaType() {
            return "audio";
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.music);
        }

        @Override
        public String getMediaFileCountTitle() {
            StringBuffer buffer = new StringBuffer();
            buffer.append(getTitle());
            buffer.append("( ");
            buffer.append(getDataSize());
            buffer.append(" )");
            return buffer.toString();
        }

        @Override
        public int getDataSize() {
            return mDatas.size();
        }
        
        @Override
        public int getCurrentDataSize() {
            return mDatas.size();
        }

        @Override
        public void clear() {
            if(mBitmapManager != null){
                mBitmapManager.clear();
            }
        }

        @Override
        public String getStoreDir() {
            return mQueryDir;
        }

        @Override
        public int getLoadDatasPage() {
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
        public List<PlayListItemInfo> loadItemListWithStartAndLimit(int start, int limit) {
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

    /**
     * Asks for the folder summary only when the device finder has a non-empty IP. Otherwise it
     * hides the loading view at once, which shows the empty view if the list has nothing.
     */
    @Override
    public void loadData() {  
        super.loadData();
        String ip = DeviceFinderByATP.getInstance().getDeviceIp();
        if(ip == null || ip.equals(""))
        {
            loadingView(false);
        }
        else
        {   
            mXmlParser = M660XmlParser.getInstance(getActivity());
            // The request is sent on a new thread and its reply arrives through uiCallBackListener
            // as command 11.
            new Thread(){
                @Override
                public void run() {
                    mXmlParser.getAudiosDateInfo(MagicBoxClientActivityEvent.increaseCommandId(), 
                                                  DlnaApplication.getUID(),
                                                  MagicBoxClientActivityEvent.getmSelectedUserName(false),
                                                  "1",
                                                  uiCallBackListener);
                    
                }
            }.start();
            loadingView(true); 
        }
    }

    /**
     * A true argument shows the loading indicator and hides both the list and the empty view. A
     * false argument hides the indicator and shows the list when mDatas has items, or the empty
     * view otherwise. The work is always posted to the UI thread, so reply callbacks on other
     * threads can call it.
     */
    @Override
    public void loadingView(final boolean listEmpty) {
        getActivity().runOnUiThread(new Runnable() {
    
            @Override
            public void run() {   
                
                if (listEmpty) {
                    mMainView.findViewById(R.id.fragment_loading).setVisibility(View.VISIBLE);
                    mMainView.findViewById(R.id.fragment_empty).setVisibility(View.GONE);
                    if (mListView.getVisibility() != View.GONE)
                    {
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    mMainView.findViewById(R.id.fragment_loading).setVisibility(View.GONE);
                    if (mDatas.size() > 0) {
                        mMainView.findViewById(R.id.fragment_empty).setVisibility(View.GONE);
                        if (mListView.getVisibility() != View.VISIBLE)
                        {
                            mListView.setVisibility(View.VISIBLE);
                        }
                    } else {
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
     * Bubble-sorts the positions of deleted rows from highest to lowest and applies
     * changeListPosition to each in that order, so shifting rows above a removed one never changes
     * a position still waiting to be handled.
     */
    private void sortAndChangeListPosition(int[] score) 
    {
        // Sort from big to small
        for (int i = 0; i < score.length - 1; i++) 
        {
            for (int j = 0; j < score.length - i - 1; j++) 
            {
                if (score[j] < score[j + 1]) 
                {
                    int temp = score[j];
                    score[j] = score[j + 1];
                    score[j + 1] = temp;
                }
            }
        }
        //change page position
        for (int i = 0; i < score.length; i++)
        {
            changeListPosition(score[i]);
        }
    }
    /**
     * @param position
     *            : position of the item that should be deleted in the list
     */
    private void changeListPosition(int position)
    {
        // Finds the first tracked position at or past the removed one. If that position is the
        // removed row itself, its entry and view are dropped; if no tracked position is found,
        // nothing changes. Every tracked position above it then moves down by one; with tracked
        // rows 3, 5 and 8, removing 5 leaves 3 and 7.
        int size = 0;
        if(mDatas != null)
        {
            size = mDatas.size() ;
        }
        int i;
        for (i = position; i < size; i++) 
        {
            if(lstPosition.indexOf(i) >= 0)
            {
                break;
            }
        }
        if (i == position) 
        {
            int delPos = lstPosition.indexOf(position);            
            lstPosition.remove(delPos);
            lstView.remove(delPos);
        } 
        else if(i == size)
        {
            return;
        }
        
        for (int j = i + 1; j < size; j++) 
        {
            int indx = lstPosition.indexOf(j);
            if(indx >= 0)
            {
                lstPosition.set(indx, j - 1);
            }
        }
    }

    /**
     * Builds the list rows from the same list object as the fragment, holding each row's views in
     * a ViewItemHolder. The fragment sets its flags directly before a redraw, and those flags
     * decide album art loading, the highlighted row and the check marks.
     */
    private static class ListViewAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<PlayListItemInfo> mDatas;
        private final MagicMusicFragmentContentHelper mFragmentContentHelper;
        /**
         * Set when a normal-mode tap starts playback and cleared in onResume; while it is set
         * onItemClick starts nothing.
         */
        private boolean isPlaying = false;
        /**
         * When false, getView skips album art loading; selection redraws clear it, and scrolling
         * and page replies set it again.
         */
        private boolean isNeedToRefresh = true;
        /**
         * Path of the item being played; a row whose path equals it gets the highlight color.
         */
        private String mPlayUrl;
        private int mPlalyState = -1;
        private final Bitmap defaultIcon;

        public ListViewAdapter(Context context, MagicMusicFragmentContentHelper fragmentContentHelper, List<PlayListItemInfo> datas) {
            mContext = context;
            mDatas = datas;
            mFragmentContentHelper = fragmentContentHelper;
            // The default music icon is decoded once and shared by every new row until its album
            // art loads.
            defaultIcon = ((BitmapDrawable) mContext.getResources().getDrawable(
                    R.drawable.default_icon_music)).getBitmap();
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids cannot tell the rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlayListItemInfo item = mDatas.get(position);
            ViewItemHolder itemHolder;

            // A new row gets its views, the default icon, an icon tag of false and its title and
            // artist, with "<unknown>" when the artist is null.
            if (convertView == null) {
                itemHolder = new ViewItemHolder();
                convertView = View.inflate(mContext, R.layout.fragment_list_view_item, null);

                itemHolder.mImageIcon = (ImageView) convertView.findViewById(R.id.fragment_list_item_icon);
                itemHolder.mCheckBox = (ImageView) convertView.findViewById(R.id.fragment_list_item_checked);
                itemHolder.mCheckBox2 = (ImageView) convertView.findViewById(R.id.fragment_list_item_unchecked);
                itemHolder.mFilename = (TextView) convertView.findViewById(R.id.fragment_list_item_filename);
                itemHolder.mAuthor = (TextView) convertView.findViewById(R.id.fragment_list_item_author);
                itemHolder.mBelowDivider = (ImageView) convertView.findViewById(R.id.fragment_list_item_below_devider);

                convertView.setTag(itemHolder);
                itemHolder.position = position;
                if (itemHolder.mImageIcon.getVisibility() != View.VISIBLE) {
                    itemHolder.mImageIcon.setVisibility(View.GONE);
                }
                itemHolder.mImageIcon.setImageBitmap(defaultIcon);
                itemHolder.mImageIcon.setTag(false);
                itemHolder.mFilename.setText(item.getItemNode().getTitle());

                if (itemHolder.mAuthor.getVisibility() != View.VISIBLE) {
                    itemHolder.mAuthor.setVisibility(View.VISIBLE);
                }

                String artist = ((AudioDataInfo) item.getItemNode()).getmArtist();
                if (artist == null) {
                    itemHolder.mAuthor.setText("<unknown>");
                } else {
                    itemHolder.mAuthor.setText(artist);
                }
                // From API level 19 on, both check mark views get the same right margin from the
                // dimension resource.
                if(Build.VERSION.SDK_INT >= 19)
                {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                                  RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);                    
                    lp.setMargins(0, 0, mContext.getResources()
                            .getDimensionPixelSize(R.dimen.fileshare_list_item_margin_right), 0);
                    itemHolder.mCheckBox.setLayoutParams(lp);
                    itemHolder.mCheckBox2.setLayoutParams(lp);
                }
            } else {
                itemHolder = (ViewItemHolder) convertView.getTag();
                // A recycled row rewrites its title and artist only while its icon tag is still
                // false; this requires the tag to be a Boolean, which every row gets when it is
                // first built.
                if(!(boolean)itemHolder.mImageIcon.getTag())
                {
                    itemHolder.mFilename.setText(item.getItemNode().getTitle());
                    String artist = ((AudioDataInfo) item.getItemNode()).getmArtist();
                    if (artist == null) {
                        itemHolder.mAuthor.setText("<unknown>");
                    } else {
                        itemHolder.mAuthor.setText(artist);
                    }
                }
            }           
            
            // Background and last-row divider follow the position, for new and recycled rows alike.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.list_item_bg_01);
            } else {
                convertView.setBackgroundResource(R.drawable.list_item_bg_02);
            }
            if (position == mDatas.size() - 1) {
                itemHolder.mBelowDivider.setVisibility(View.VISIBLE);
            } else {
                itemHolder.mBelowDivider.setVisibility(View.GONE);
            }
            String url = item.getItemNode().getAlbumArtUri();
            // Album art is requested only when refreshing is on and the item has an art URL, so
            // placeholders keep the default icon.
            if(isNeedToRefresh && !TextUtils.isEmpty(url))
            {
                ImageLoad.getInstance(mContext).refreshImageUI(itemHolder.mImageIcon, url);
            }
                
            itemHolder.position = position;
            // A failure while coloring or marking the row is logged and the row is still returned.
            try {
                refreshItemView(itemHolder, item);
            } catch (Throwable e) {
                LogUtil.w(TAG, e);
            }
            return convertView;
        }

        /**
         * The title gets the highlight color only when the row's path equals the playing URL;
         * every other row gets the default title and author colors. In edit mode the checked or
         * unchecked mark follows the item's checked flag, with a null flag counted as unchecked,
         * and in normal mode both marks are hidden.
         */
        private void refreshItemView(ViewItemHolder holder, PlayListItemInfo item) throws Throwable {
            String filePath = item.getItemNode().getData();
            if(!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl) && filePath.equals(mPlayUrl)){
                int color1 = Color.parseColor("#27bec6");
                int color5 = Color.parseColor("#a5000000");
                holder.mFilename.setTextColor(color1);
                holder.mAuthor.setTextColor(color5);
            }
            else if(!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl) && !filePath.equals(mPlayUrl))
            {
                int color2 = Color.parseColor("#d8000000");                
                int color5 = Color.parseColor("#a5000000");
                holder.mAuthor.setTextColor(color5);
                holder.mFilename.setTextColor(color2);
            }
            else if(TextUtils.isEmpty(filePath) || TextUtils.isEmpty(mPlayUrl) || mPlalyState == -1)
            {
                int color2 = Color.parseColor("#d8000000"); 
                int color5 = Color.parseColor("#a5000000");
                holder.mAuthor.setTextColor(color5);
                holder.mFilename.setTextColor(color2);
            }
            switch (mFragmentContentHelper.getCurrentModel()) {
                case FragmentContentHelper.NORMAL_MODE:
                    holder.mCheckBox.setVisibility(View.INVISIBLE);
                    holder.mCheckBox2.setVisibility(View.INVISIBLE);
                    break;
                case FragmentContentHelper.EDIT_MODE:
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                    holder.mCheckBox2.setVisibility(View.INVISIBLE);

                    if (item.getChecked() == null || !item.getChecked()) {
                        holder.mCheckBox.setVisibility(View.INVISIBLE);
                        holder.mCheckBox2.setVisibility(View.VISIBLE);
                    } else {
                        holder.mCheckBox.setVisibility(View.VISIBLE);
                        holder.mCheckBox2.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
        
        public void setPlayState(int state){
            mPlalyState = state;
        }
        
        public void setPlayUrl(String url) {
            mPlayUrl = url;
        }
    }

    /**
     * Posts to mHandler so that callers on reply threads can use it. Both branches leave edit
     * mode, which also clears the selection; only the first then sets album art refresh from
     * dataSetChanged and redraws the list.
     */
    @Override
    protected void notifiedUIChange(final boolean needToRefresh, final boolean dataSetChanged) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (needToRefresh) {
                    cancelEditMode();
                    mListViewAdapter.isNeedToRefresh = dataSetChanged;
                    mListViewAdapter.notifyDataSetChanged();
                } else {
                    cancelEditMode();
                }
            }
        });
    }

    /**
     * Goes through the cancel button's click handler, so leaving edit mode takes exactly the path
     * of a real tap.
     */
    @Override
    public void cancelEditMode() {
        mCancelEditBtn.performClick();
    }

    @Override
    public void pushEditMode() {
        mPushEditBtn.performClick();
    }

    @Override
    public void onPause() {
        mListView.setOnScrollListener(null);
        super.onPause();
    }

    /**
     * On an audio item change, the new playing path is read from the device's playlist at index
     * extraInfo, bounds-checked first, and the list is redrawn to move the highlight. The music
     * notification is refreshed in either case, with its last flag true only when mPlayState is 1.
     */
    @Override
    public void onPlayingItemChanged(String action, Integer extraInfo) {
        LogUtil.i(TAG," onPlayingItemChanged ");
        if (("PLAY_ITEM_CHANGE_LOCAL_AUDIO").equals(action) || ("PLAY_ITEM_CHANGE_REMOTE_AUDIO").equals(action)) {
            List<PlayListItemInfo> infos = MediaPlayerManager.getInstance().getPlaylist(getPushDeviceId("audio"), 2);
            if (infos != null && (infos.size() > extraInfo.intValue()) && extraInfo.intValue() >= 0 && mListViewAdapter != null) {    
                mPlayingUrl = infos.get(extraInfo).getItemNode().getData();
                mListViewAdapter.setPlayUrl(mPlayingUrl);
                mListViewAdapter.notifyDataSetChanged();
                LogUtil.i(TAG," onPlayingItemChanged : mPlayingUrl "+mPlayingUrl);
            }
            if(mPlayState == 1)
            {
                NotificationMgr.getInstance(getActivity()).updateMusicNotification(true, getPushDeviceId("audio"),true);
            }            
            else
            {
                NotificationMgr.getInstance(getActivity()).updateMusicNotification(true, getPushDeviceId("audio"),false);
            }
            
        }
    }

    /**
     * On an audio state change the new state is given to the adapter and the list is redrawn. The
     * notification is marked as playing only for states 2 and 3 while the player reports a
     * non-empty playing info.
     */
    @Override
    public void onPlayingItemStateChanged(String action, Integer extraInfo) {
        LogUtil.i(TAG," onPlayingItemStateChanged : extraInfo "+extraInfo);
        if (("PLAY_STATE_CHANGE_LOCAL_AUDIO").equals(action) || ("PLAY_STATE_CHANGE_REMOTE_AUDIO").equals(action)) {
            if(mListViewAdapter != null)
            {
                mPlayState = extraInfo.intValue();
                mListViewAdapter.setPlayState(mPlayState);
                mListViewAdapter.notifyDataSetChanged();
            }
            
            boolean isPlaying = false;
            if((mPlayState == 2 || mPlayState == 3) 
                    && MediaPlayerManager.getInstance().getPlayingInfo() != null
                    && !MediaPlayerManager.getInstance().getPlayingInfo().isEmpty())
            {
                isPlaying = true;
            }
            
            NotificationMgr.getInstance(getActivity()).updateMusicNotification(isPlaying, getPushDeviceId("audio"),false);
        }
    }

    @Override
    public void onPlayerPreempted(String deviceId) {
        
    }

    /**
     * Removes the playback observer registered in onCreateView.
     */
    @Override
    public void onDestroy() {
        unRegisterPlayingItemChangedObserver();
        super.onDestroy();
    }
}
