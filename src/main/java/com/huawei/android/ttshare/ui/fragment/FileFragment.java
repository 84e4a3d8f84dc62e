/*
 * Shows a file browser for the device's storage roots and their folders, with a breadcrumb bar on
 * top and a multi-select bar at the bottom for uploading or deleting files. loadDatas rebuilds the
 * shared mDatas list from curFloderPath, which is either the "ROOT" sentinel or a real folder
 * path. It also redraws the breadcrumb slots from that path and hands the list to a new
 * ListViewAdapter. Row clicks, breadcrumb clicks and resume all change curFloderPath and then call
 * loadDatas. FileFragmentContentHelper holds the normal/edit mode flag, which onItemClick, the
 * adapter and the bottom bar buttons all read. Entering edit mode goes through
 * onSelectButtonClick, and leaving it goes through the cancel button's click handler.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.info.DLNAFileInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.SdCardDirUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.OversrollListView;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.FileUtil;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders list rows by the strings Utils.getPinYin returns for their node names, compared
 * case-insensitively, so mixed-case names sort together.
 */
@SuppressLint("NewApi")
public class FileFragment extends MediaBaseFragment implements OversrollListView.OnScrollListner, View.OnClickListener,
        AdapterView.OnItemClickListener, LocalBaseFragment.DataDeleteObserver<String[]> {
	private static final String FIRST_VISIBLE_ITEM = "file_first_visible_item";
	private static final String DEVICE_FLAG = "file_device_flag";
    private static final String TAG = "FileFragment";
	private static final Comparator<PlayListItemInfo> NAME_COMPARATOR = new Comparator<PlayListItemInfo>() {
	    @Override
	    public int compare(PlayListItemInfo lhs, PlayListItemInfo rhs) {
	        String lhsPinyin = Utils.getPinYin(lhs.getItemNode().getName());
	        String rhsPinyin = Utils.getPinYin(rhs.getItemNode().getName());
	        return lhsPinyin.compareToIgnoreCase(rhsPinyin);
	    }
	};
	
	/**
	 * Built in onCreate around the same mDatas list this fragment fills, so the helper's size
	 * queries always see the current listing.
	 */
	private FileFragmentContentHelper mFragmentContentHelper;
	/**
	 * Scroll position restored from the saved state; loadDatas scrolls to it once and then resets
	 * it to 0, so later reloads start at the top.
	 */
	private int mFirstSelectedItem = 0;
	/**
	 * Updated on every scroll callback and written out in onSaveInstanceState.
	 */
	private int mFirstVisibleItem = 0;

    private CustomListView mListView;
    private View mMainView;
    
    private Button mCancelEditBtn;
    private Button mPushEditBtn;
    private RelativeLayout mShareBtn, mUpLoadBtn, mDeleteBtn, mSelectAllBtn;
    private LinearLayout mOpLayout;
    private TextView mOpLayoutCopy;
    private boolean mIsSelectedAll = false;
    private ListViewAdapter mListViewAdapter;
    
    private RelativeLayout fileNavbarRoot;
    private TextView  fileNavbarEllipsis;
    private RelativeLayout fileNavbarLastfolder3;
    private TextView fileNavbarLastfolderTv3;
    private RelativeLayout fileNavbarLastfolder2;
    private TextView fileNavbarLastfolderTv2;
    private RelativeLayout fileNavbarLastfolder1;
    private TextView fileNavbarLastfolderTv1;
    
    /**
     * Set only when the user confirms the delete dialog, and cleared again in onDelete.
     */
    private boolean mClickDeleteFlag = false;
    // 当前文件夹
    private String curFloderPath = "ROOT";
    /**
     * Maps each storage root path to its display label, so a breadcrumb slot that points at a root
     * shows the label instead of the folder's last path segment; rebuilt each time the ROOT
     * listing loads.
     */
    private Map<String, String> realRootPathList = new HashMap<String, String>();
    
    @Override
	public void onCreate(Bundle savedInstanceState){    	
    	// The helper must exist before super.onCreate runs and before any loadDatas call, because
    	// onResume and setDeviceId both check it for null.
    	mFragmentContentHelper = new FileFragmentContentHelper(deviceId, mLoader, mDatas);
    	setFragmentContentHelper(mFragmentContentHelper);
    	if (savedInstanceState != null) {
    	    mFirstSelectedItem = savedInstanceState.getInt(FIRST_VISIBLE_ITEM);
    	}
    	super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires the list, the four breadcrumb slots and the bottom operation bar; every click
        // handler below compares the clicked view against the fields set here.
        mMainView = inflater.inflate(R.layout.fragment_content_layout, container, false);
        mListView = (CustomListView) mMainView.findViewById(R.id.fragment_list);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnScrollListner(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        ((ImageView) mMainView.findViewById(R.id.fragment_empty_iv)).setImageResource(R.drawable.no_file_default);
        ((TextView) mMainView.findViewById(R.id.fragment_empty_tv)).setText(R.string.no_file);
        // When mDatas is empty, for example in an unreadable or empty folder, the list shows this
        // placeholder instead.
        mListView.setEmptyView(mMainView.findViewById(R.id.fragment_empty));
        
        // 文件夹大布局，包括4个文件夹节点
        LinearLayout mFileNavbar = (LinearLayout) mMainView.findViewById(R.id.fragment_file_navbar);
        mFileNavbar.setVisibility(View.VISIBLE);
        // 根目录布局
        fileNavbarRoot = (RelativeLayout) mMainView.findViewById(R.id.fragment_file_navbar_root);
        // ‘...’标示
        fileNavbarEllipsis = (TextView) mMainView.findViewById(R.id.fragment_file_dot_ellipsis);
        // 布局为第三级导航目录布局
        fileNavbarLastfolder3 = (RelativeLayout) mMainView.findViewById(R.id.fragment_file_navbar_lastfolder_3);
        // 文件名字
        fileNavbarLastfolderTv3 = (TextView) mMainView.findViewById(R.id.fragment_file_txt_lastfolder_3);
        
        fileNavbarLastfolder2 = (RelativeLayout) mMainView.findViewById(R.id.fragment_file_navbar_lastfolder_2);
        fileNavbarLastfolderTv2 = (TextView) mMainView.findViewById(R.id.fragment_file_txt_lastfolder_2);
        
        fileNavbarLastfolder1 = (RelativeLayout) mMainView.findViewById(R.id.fragment_file_navbar_lastfolder_1);
        fileNavbarLastfolderTv1 = (TextView) mMainView.findViewById(R.id.fragment_file_txt_lastfolder_1);
        
        fileNavbarRoot.setOnClickListener(navbarOnClickListener);
        fileNavbarLastfolder3.setOnClickListener(navbarOnClickListener);
        fileNavbarLastfolder2.setOnClickListener(navbarOnClickListener);
        fileNavbarLastfolder1.setOnClickListener(navbarOnClickListener);
        
        mOpLayout = (LinearLayout) mMainView.findViewById(R.id.fragment_op_layout);
        mOpLayoutCopy = (TextView)mMainView.findViewById(R.id.fragment_list_bottom_space);
        mCancelEditBtn = (Button) mMainView.findViewById(R.id.fragment_op_left);
        mCancelEditBtn.setOnClickListener(this);
        mPushEditBtn = (Button) mMainView.findViewById(R.id.fragment_op_right);
        mPushEditBtn.setOnClickListener(this);
        
        mShareBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_share_rl);
        mUpLoadBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_upload_rl);
        mDeleteBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_delete_rl);
        mSelectAllBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_selectall_rl);
        mUpLoadBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setVisibility(View.VISIBLE);  
        mSelectAllBtn.setVisibility(View.VISIBLE);
        // The upload icon is made fully opaque only when both application flags are set; otherwise
        // it keeps the alpha from its layout.
        if(DlnaApplication.getbHasDisk() && DlnaApplication.getbLoadingByName()){
        	((ImageView)mMainView.findViewById(R.id.fragment_op_upload_iv)).setAlpha(1.0f);
        }
        
        mShareBtn.setOnClickListener(this);
        mUpLoadBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mSelectAllBtn.setOnClickListener(this);
        return mMainView;
    }
    @Override
	public void onResume() {
		super.onResume();
		// Every resume jumps back to the storage root list, so any folder the user had opened is
		// lost when the fragment comes back.
		if (mFragmentContentHelper != null) {
        	// 初始化当前文件夹
    		curFloderPath = "ROOT";
            // 在这里加载FileFragment数据
            loadDatas();
        }
    }
    @Override
	public void onPause() {
		super.onPause();
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The device flag is saved here, but onCreate only reads the first visible position back.
        outState.putInt(FIRST_VISIBLE_ITEM, mFirstVisibleItem);
        outState.putInt(DEVICE_FLAG, mFragmentContentHelper.getDeviceFlag());
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void notifiedUIChange(final boolean needToRefresh) {
        // Posted to mHandler so the list and selection changes run on the handler's thread,
        // whatever thread reported the change.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (needToRefresh) {
                    // Removes the selected rows from the shared list before notifying the adapter,
                    // then empties both selection collections and leaves edit mode.
                    mDatas.removeAll(mSelectedItemInfos);
                    mListViewAdapter.notifyDataSetChanged();
                    mSelectedFiles.clear();
                    mSelectedItemInfos.clear();
                    cancelEditMode();
                } else {
                    cancelEditMode();
                }
            }
        });
    }
    
    @Override
    protected void cancelEditMode() {
        // Leaves edit mode through the cancel button's click path, so mode reset, bar hiding,
        // listener callback and deselection all happen in one place.
        mCancelEditBtn.performClick();
    }
    
    @Override
    public void pushEditMode() {
        mPushEditBtn.performClick();
    }
    
    @Override
    public void setDeviceId(int deviceId) {
        super.setDeviceId(deviceId);
        // Switching device while in edit mode leaves edit mode, so a selection made against the
        // old device does not carry over.
        if (mFragmentContentHelper != null) {
            mFragmentContentHelper.setDeviceId(deviceId);
            // 1: 多选模式
            if (mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
                mCancelEditBtn.performClick();
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /** 区分出来是哪个文件夹 **/
        PlayListItemInfo item = mDatas.get(position);
        // The item's data string is its full path, so the File lets the code check on disk whether
        // the row is a folder.
        File file = new File(item.getItemNode().getData());    
        /** 如果是正常模式，点击进入文件夹**/
        if (mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.NORMAL_MODE) {
        	// Root entries carry parent id "ROOT"; opening one records its path as firstPath,
        	// which loadDatas strips off to work out the breadcrumb depth.
        	if(item.getItemNode().getParentId().equals("ROOT")){
        		firstPath = item.getItemNode().getData();
        	}
        	// In normal mode, tapping a plain file does nothing; only folders are opened.
        	if (file.isDirectory()) {
            	curFloderPath = item.getItemNode().getData();
        		loadDatas();
			}
        }
        /** 如果是多选模式，点击文件夹不进入 **/
        else if (mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
        	// In edit mode folders cannot be selected; a tap on a file toggles its checked flag
        	// and its entries in both selection collections.
        	if (!file.isDirectory()) {
        		final ViewItemHolder itemHoler = (ViewItemHolder) view.getTag();
                if (!item.getChecked()) {
                	item.setChecked(true);
                    mSelectedFiles.add(item.getItemNode().getData());
                    mSelectedItemInfos.add(item);
                    // The checked and unchecked images are swapped on the tapped row directly,
                    // without redrawing the whole list.
                    itemHoler.mCheckBox.setVisibility(View.VISIBLE);
                    itemHoler.mCheckBox2.setVisibility(View.INVISIBLE);
                } else {
                	item.setChecked(false);
                    mSelectedFiles.remove(item.getItemNode().getData());
                    mSelectedItemInfos.remove(item);
                    itemHoler.mCheckBox.setVisibility(View.INVISIBLE);
                    itemHoler.mCheckBox2.setVisibility(View.VISIBLE);
                }
			}
            // Runs for folder taps too, so the select-all state and the listener count are
            // refreshed even when nothing changed.
            setSelectedNum(mSelectedFiles.size());
            if (onCancelMultipleChoiceClickListenr != null) {
                onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
            }
        }
    }
	/**
	 * Select-all is true when the selected count equals the number of non-folder rows; with 3
	 * files and 2 folders, 3 selected gives true and 2 gives false.
	 */
	private void setSelectedNum(int size) {
        int num = size;
        if(num ==getFileDatas(mDatas).size()){
            mIsSelectedAll = true;
        }else {
            mIsSelectedAll = false;
        }
        
	}
	@Override
    public void loadDatas() {
        // Clears the shared list first; the breadcrumb slots are hidden here and only the ones
        // that fit the current depth are shown again below.
        mDatas.clear();
        // 文件夹导航栏为不选择状态
        fileNavbarEllipsis.setVisibility(View.INVISIBLE);
        fileNavbarLastfolder3.setVisibility(View.INVISIBLE);
        fileNavbarLastfolder2.setVisibility(View.INVISIBLE);
        fileNavbarLastfolder1.setVisibility(View.INVISIBLE);        
        
		List<PlayListItemInfo> datas = new ArrayList<PlayListItemInfo>();
        File[] localRoot = null;
 
        // At the ROOT level the list holds at most the first two storage paths, labelled internal
        // then external, instead of a folder listing.
        if (curFloderPath.equals("ROOT")) {
        	realRootPathList.clear();
        	//只加载外置存储卡和内置存储卡
            List<String> pathList = SdCardDirUtil.getAllExterSdcardPath(true, FusionField.getM_Context());
            for (int i = 0; i < pathList.size() && i < 2; i++) {
				String rootPath = pathList.get(i);
				DLNAFileInfo info = new DLNAFileInfo();
				if (i == 0){
					LogUtil.d(TAG, "内部存储:" + rootPath);
					info.setName(getString(R.string.localfile_internal));
					realRootPathList.put(rootPath, getString(R.string.localfile_internal));
				}else {
					LogUtil.d(TAG, "外部存储:" + rootPath);
					info.setName(getString(R.string.localfile_external));
					realRootPathList.put(rootPath, getString(R.string.localfile_external));
				}
				info.setData(rootPath);
				// A size of -1 makes the adapter show no size text for these entries.
				info.setFileSize(-1L);
				info.setParentId("ROOT");
				datas.add(DLNAInfoUtil.convert(info));
			}
        } else {
        	// Depth is counted from the path below firstPath. With firstPath "/mnt/sd", the path
        	// "/mnt/sd" leaves "" and splits to 1 part, giving temp 0. "/mnt/sd/DCIM" leaves
        	// "/DCIM", which splits to 2 parts, giving temp 1.
        	String curPath = curFloderPath.replace(firstPath, "");
        	int temp = curPath.split("/").length-1;
        	if (temp<=0) {
        		// At depth 0 only slot 3 is shown, labelled from realRootPathList when the path is
        		// a root.
        		File curFile3 = new File(curFloderPath);

        		fileNavbarLastfolder3.setVisibility(View.VISIBLE);
        		fileNavbarLastfolderTv3.setText(realRootPathList.containsKey(curFile3.getPath()) ? realRootPathList.get(curFile3.getPath()) : curFile3.getName());
        		// Each slot's text view keeps the full path as its tag; navbarOnClickListener
        		// reads it back to move to that folder.
        		fileNavbarLastfolderTv3.setTag(curFile3.getPath());
			}
        	else if (temp==1) {
        		// At depth 1, slot 2 shows the current folder and slot 3 shows its parent, which
        		// is normally the root and so gets the root label.
        		File curFile2 = new File(curFloderPath);
        		
        		fileNavbarLastfolder2.setVisibility(View.VISIBLE); 
        		fileNavbarLastfolderTv2.setText(curFile2.getName());
        		fileNavbarLastfolderTv2.setTag(curFile2.getPath());
        		
        		// 获取上级目录
        		String curfileParentPath = curFloderPath.substring(0, curFloderPath.lastIndexOf("/"));
        		File curFile3 = new File(curfileParentPath);
        		
        		fileNavbarLastfolder3.setVisibility(View.VISIBLE);
        		fileNavbarLastfolderTv3.setText(realRootPathList.containsKey(curFile3.getPath()) ? realRootPathList.get(curFile3.getPath()) : curFile3.getName());
        		fileNavbarLastfolderTv3.setTag(curFile3.getPath());
			}
        	else if (temp>=2) {
        		
        		if (temp>2) {
        			fileNavbarEllipsis.setVisibility(View.VISIBLE);
				}
        		
        		File curFile2 = new File(curFloderPath);
        		
        		fileNavbarLastfolder1.setVisibility(View.VISIBLE); 
        		fileNavbarLastfolderTv1.setText(curFile2.getName());
        		fileNavbarLastfolderTv1.setTag(curFile2.getPath());
        		
        		// 获取上级目录
        		String curfileParentPath = curFloderPath.substring(0, curFloderPath.lastIndexOf("/"));
        		File curFile3 = new File(curfileParentPath);
        		
        		fileNavbarLastfolder2.setVisibility(View.VISIBLE);
        		fileNavbarLastfolderTv2.setText(curFile3.getName());
        		fileNavbarLastfolderTv2.setTag(curFile3.getPath());
        		
        		String curfileParentPath2 = curfileParentPath.substring(0, curfileParentPath.lastIndexOf("/"));
        		File curFile4 = new File(curfileParentPath2);
        		
        		fileNavbarLastfolder3.setVisibility(View.VISIBLE);
        		fileNavbarLastfolderTv3.setText(realRootPathList.containsKey(curFile4.getPath()) ? realRootPathList.get(curFile4.getPath()) : curFile4.getName());
        		fileNavbarLastfolderTv3.setTag(curFile4.getPath());
			}
        	File localFolders = new File(curFloderPath);
        	// listFiles returns null when the path is not a readable folder; the list then stays
        	// empty and the empty view appears.
        	localRoot = localFolders.listFiles();
        	
        	if (null != localRoot && localRoot.length != 0) {
                for (int i = 0; i < localRoot.length; i++) {
                    File file = localRoot[i];
                    // Entries whose names start with a dot are skipped, so hidden files and
                    // folders never appear.
                    if (file.getName().startsWith("."))
                    	continue;
                    DLNAFileInfo info = new DLNAFileInfo();
                    info.setName(file.getName());
                    if (file.isDirectory()) {
                        // Folders get size -1 so their rows show no size; files keep their byte
                        // length for display.
                        info.setFileSize(-1L);
                    } else {
                        info.setFileSize(file.length());
                    }
                    info.setData(file.getPath());
                    info.setParentId(file.getParent());
                    datas.add(DLNAInfoUtil.convert(info));
                }
            }
		}
        mDatas.addAll(datas);
        // A new adapter is built on every load but reads the same mDatas list instance, so later
        // changes to mDatas show up after notifyDataSetChanged.
        mListViewAdapter = new ListViewAdapter(getActivity(), mFragmentContentHelper, mDatas);
        mListView.setAdapter(mListViewAdapter);
        mListViewAdapter.notifyDataSetChanged();

        if (mFirstSelectedItem != 0) {
            mListView.smoothScrollToPosition(mFirstSelectedItem);
            mFirstSelectedItem = 0;
        }
        
        // Sorting changes the shared list in place after the adapter is set; the adapter reads the
        // sorted order when the list lays out its rows.
        Collections.sort(mDatas, NAME_COMPARATOR);
    }

    @Override
    public int getSelectorFileNumber() {
        return mSelectedFiles.size();
    }

    @Override
    public boolean onSelectButtonClick(int position) {
    	// Long-pressing a folder returns false and does not enter edit mode; only files start
    	// multi-select.
    	PlayListItemInfo item = mDatas.get(position);
    	File file = new File(item.getItemNode().getData());
    	boolean bRet = false;
    	if (!file.isDirectory()) {
    		mFragmentContentHelper.setCurrentMode(FragmentContentHelper.EDIT_MODE);
        	// Entering edit mode first clears any old selection and tells the listener the count
        	// is 0.
        	setSelectAllOrCancel(false);
        	// For a non-local device (deviceId not -1) delete is hidden and the bar is half the
        	// screen width; for local storage delete is shown and the bar spans the full width.
        	// Both use a height of 55 dp pinned to the bottom center.
        	if(deviceId != -1){
        		mDeleteBtn.setVisibility(View.GONE);
        		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(GlobalVariables.getSCREEN_WIDTH()/2,DensityUtils.dip2px(getActivity(), 55));
        		lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        		mOpLayout.setLayoutParams(lp);
        	}else{
        		mDeleteBtn.setVisibility(View.VISIBLE);
        		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtils.dip2px(getActivity(), 55));
        		lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        		mOpLayout.setLayoutParams(lp);
        	}
        	mOpLayout.setVisibility(View.VISIBLE);
        	mOpLayoutCopy.setVisibility(View.VISIBLE);
        	bRet = true;
        }
    	return bRet;
    }
    
    /**
     * Path of the storage root the user last opened from the ROOT list; loadDatas removes it from
     * curFloderPath to count breadcrumb depth.
     */
    private String firstPath = "ROOT";
    
    /*导航栏点击事件*/
    private View.OnClickListener navbarOnClickListener  = new View.OnClickListener() { 
        @Override 
        public void onClick(View v) { 
        	
        	// Breadcrumb navigation is ignored in edit mode, so the selection is not discarded by
        	// a reload.
        	if (mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
        		return;
        	}
        	
        	if (v == fileNavbarRoot) {
        		curFloderPath = "ROOT";
        		loadDatas();
			}
        	else if (v == fileNavbarLastfolder3) {
        		curFloderPath = fileNavbarLastfolderTv3.getTag().toString();
        		loadDatas();
			}
        	else if (v == fileNavbarLastfolder2) {
        		curFloderPath = fileNavbarLastfolderTv2.getTag().toString();
        		loadDatas();
			}
        	else if (v == fileNavbarLastfolder1) {
        		curFloderPath = fileNavbarLastfolderTv1.getTag().toString();
        		loadDatas();
			}
        } 
	};
	@Override
	public void onClick(View v) {
		// The cancel branch is also reached through cancelEditMode and setDeviceId; it returns to
		// normal mode, hides both bottom views and clears the selection.
		if (v == mCancelEditBtn) {
			mFragmentContentHelper.setCurrentMode(FragmentContentHelper.NORMAL_MODE);
			// 隐藏底部功能Bar
			mOpLayout.setVisibility(View.GONE);
			mOpLayoutCopy.setVisibility(View.GONE);
			if (onCancelMultipleChoiceClickListenr != null) {
				onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
			}
			// 取消全选
			setSelectAllOrCancel(false);
		} else if (v == mPushEditBtn) {
		} else if (v == mUpLoadBtn) {
			uploadFileByLocalFragment(7);
		} else if (v == mShareBtn) {
		} else if (v == mDeleteBtn) {
			// Delete needs at least one selected row; otherwise only a toast is shown.
			if (mSelectedItemInfos.size() > 0) {
				EspeciallyAlertDialog dialog = new EspeciallyAlertDialog(getActivity());
				dialog.setDefaultText(R.string.alert_dialog_title, R.string.comfirm_delete, R.string.msg_cancel,
						R.string.msg_delete);
				dialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

					@Override
					public void leftClick(Dialog dialog, View v) {
						dialog.dismiss();
					}

					@Override
					public void rigntClick(Dialog dialog, View v) {
						// The flag is set before the delete thread starts, so onDelete can tell
						// that this delete came from the button.
						mClickDeleteFlag = true;
						LocalBaseFragment.DeleteFilesThread deleteFilesThread = new LocalBaseFragment.DeleteFilesThread(FileFragment.this,
								mSelectedItemInfos, -1);
						deleteFilesThread.start();
						dialog.dismiss();
					}

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
			}

		} else if (v == mSelectAllBtn) {
			// Toggles select-all based on the current mIsSelectedAll state.
			setSelectAllOrCancel(!mIsSelectedAll);
        	
	    }
	}

    /**
     * Selecting all checks every file row and fills mSelectedItemInfos with them, while folders
     * stay unselected. Clearing unchecks them and empties both selection collections. Either way
     * the listener gets the new count and the list redraws.
     */
    private void setSelectAllOrCancel(boolean isSelectedAll) {
        if (isSelectedAll) {
        	setAllItemState(getFileDatas(mDatas), true);
        	mSelectedItemInfos.clear();
        	mSelectedItemInfos.addAll(getFileDatas(mDatas));
		} else {
			setAllItemState(getFileDatas(mDatas), false);
			mSelectedFiles.clear();
			mSelectedItemInfos.clear();
		}
        // 将全选或全取消状态修改值赋予给mIsSelectedAll成员
    	mIsSelectedAll = isSelectedAll;
        if (onCancelMultipleChoiceClickListenr != null) {
            onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
        }
        mListViewAdapter.notifyDataSetChanged();
    }
	
	/**
	 * @description  将mDatas赋值给临时集合，将临时集合中文件夹去掉，将文件列表返回
	 * @param mDatasList
	 */
    private List<PlayListItemInfo> getFileDatas(List<PlayListItemInfo> mDatasList){
    	// Builds a new list holding only the rows whose paths are not folders on disk; mDatasList
    	// itself is not modified.
    	List<PlayListItemInfo> tempList = new ArrayList<PlayListItemInfo>();
    	for (PlayListItemInfo pInfo : mDatasList) {
			File file = new File(pInfo.getItemNode().getData());
    		if (!file.isDirectory()) {
				tempList.add(pInfo);
            }
    	}
		return tempList;
    }
    
    /**
     * 设置文件列表的选择状态
     * @param infos
     * @param selectedstate
     */
    @Override
    protected void setAllItemState(List<PlayListItemInfo> infos, boolean selectedstate) {
    	// Checks on disk whether each entry is a folder, skips folders, and adds or removes each
    	// file's path in mSelectedFiles to match the new checked state.
    	for (PlayListItemInfo pInfo : infos) {
			File file = new File(pInfo.getItemNode().getData());
    		if (!file.isDirectory()) {
    			pInfo.setChecked(selectedstate);
    			if (selectedstate) {
    				mSelectedFiles.add(pInfo.getItemNode().getData());
				} else {
					mSelectedFiles.remove(pInfo.getItemNode().getData());
				}
            }
    	}
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
        	// When the last row becomes visible and the adapter holds fewer rows than the helper's
        	// data size, the next page is requested through getRemoteDataByPager.
        	if (view.getAdapter() != null) {
        		int totalItemCount = view.getAdapter().getCount();
        		 if (totalItemCount > 0
                         && view.getLastVisiblePosition() == (totalItemCount - 1)
                         && mListViewAdapter.getCount() < mFragmentContentHelper.getDataSize()) {
                     getRemoteDataByPager();
                 }				
			}
            break;
        default:
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;        
    }
    
    private static class FileFragmentContentHelper extends MediaFragmentContentHelper {
        
        // 0: 正常模式, 1: 多选模式
        private int mCurrentMode = FragmentContentHelper.NORMAL_MODE;
        /**
         * Same list instance as the fragment's mDatas, so the sizes below follow the fragment's
         * current listing.
         */
        private final List<PlayListItemInfo> mDatas;
        
        public FileFragmentContentHelper(int deviceId, DatasLoader loader, List<PlayListItemInfo> datas) {
            super(deviceId, loader);
            mDatas = datas;
        }

        public void setDeviceId(int deviceId) {
            mDeviceId = deviceId;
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
            // Maps the local device id -1 to flag 0 and any other id to 1.
            return mDeviceId == -1 ? 0 : 1;
        }

        @Override
        public int getMediaSortType() {
            return mSortType;
        }

        @Override
        public String getMediaType() {
            return "file";
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.file);
        }
        
        @Override
        public String getMediaFileCountTitle() {
            // Builds the title followed by the count in parentheses; with 12 items the count part
            // reads "( 12 )".
            StringBuffer buffer = new StringBuffer();
            buffer.append(getTitle());
            buffer.append("( ");
            buffer.append(getDataSize());
            buffer.append(" )");
            return buffer.toString();
        }

        @Override
        public int getDataSize() {
            // Only the local device (id -1) reports the list size; any other device reports 0.
            return mDeviceId == -1 ? mDatas.size() : 0;
        }

        @Override
        public int getCurrentDataSize() {
            return mDatas.size();
        }

        @Override
        public void clear() {
            if (mBitmapManager != null)
                mBitmapManager.clear();
        }
        
        @Override
        public String getStoreDir(){
        	return null;
        }
    }
    
    private static class ListViewAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<PlayListItemInfo> mDatas;
        private final FileFragmentContentHelper mFragmentContentHelper;
        public ListViewAdapter(Context context, FileFragmentContentHelper fragmentContentHelper,List<PlayListItemInfo> datas) {
            mContext = context;
            mDatas = datas;
            mFragmentContentHelper = fragmentContentHelper;
        }
        
        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }
        
        @Override
        public Object getItem(int postion) {
            return mDatas.get(postion);
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PlayListItemInfo item = mDatas.get(position);
            ViewItemHolder itemHoler = null;
            // Rows are recycled; a new row inflates its views once and keeps them in a
            // ViewItemHolder tag, so later reuse only rebinds.
            if (convertView == null) {
                itemHoler = new ViewItemHolder();
                convertView = View.inflate(mContext, R.layout.fragment_list_view_item, null);
                itemHoler.mImageIcon = (ImageView) convertView.findViewById(R.id.fragment_list_item_icon);
                itemHoler.mCheckBox = (ImageView) convertView.findViewById(R.id.fragment_list_item_checked);
                itemHoler.mCheckBox2 = (ImageView) convertView.findViewById(R.id.fragment_list_item_unchecked);
                itemHoler.mFilename = (TextView) convertView.findViewById(R.id.fragment_list_item_filename);
                itemHoler.mAuthor = (TextView) convertView.findViewById(R.id.fragment_list_item_author);
                itemHoler.mBelowDivider = (ImageView) convertView.findViewById(R.id.fragment_list_item_below_devider);
                convertView.setTag(itemHoler);
            } else {
                itemHoler = (ViewItemHolder) convertView.getTag();
            }
            
            itemHoler.position = position;
            
            // Even and odd positions get different backgrounds, so rows alternate in look.
            if (position%2==0) {
            	convertView.setBackgroundResource(R.drawable.list_item_bg_01);
			}else {
				convertView.setBackgroundResource(R.drawable.list_item_bg_02);
			}
            
            // The divider below a row is shown only on the last row.
            if (position == mDatas.size() - 1) {
            	itemHoler.mBelowDivider.setVisibility(View.VISIBLE);
			}else {
				itemHoler.mBelowDivider.setVisibility(View.GONE);
			}
            
            // 显示Icon
            if (itemHoler.mImageIcon.getVisibility() != View.VISIBLE) {
            	itemHoler.mImageIcon.setVisibility(View.VISIBLE);
            }
            // mImageIcon先置空，然后根据文件类型再显示
            itemHoler.mImageIcon.setImageBitmap(null);
            
            final File file = new File(item.getItemNode().getData());
            if (file.isDirectory()) {
                itemHoler.mImageIcon.setBackgroundResource(R.drawable.file_ic_folder);
            } else {
                
                // doc,docx
				if (file.getName().endsWith(".doc") || file.getName().endsWith(".docx")) {
					itemHoler.mImageIcon.setBackgroundResource(R.drawable.file_ic_doc);
				}
				// xls,xlsx
				else if (file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx")) {
					itemHoler.mImageIcon.setBackgroundResource(R.drawable.file_ic_xls);
				}
				// ppt,pptx
				else if (file.getName().endsWith(".ppt") || file.getName().endsWith(".pptx")) {
					itemHoler.mImageIcon.setBackgroundResource(R.drawable.file_ic_ppt);
				}
				// apk
				else if (file.getName().endsWith(".apk")) {
					itemHoler.mImageIcon.setBackgroundResource(R.drawable.file_ic_apk);
				}
				// zip,rar
				else if (file.getName().endsWith(".zip") || file.getName().endsWith(".rar")) {
					itemHoler.mImageIcon.setBackgroundResource(R.drawable.file_ic_zip);
				}
				// pdf
				else if (file.getName().endsWith(".pdf")) {
					itemHoler.mImageIcon.setBackgroundResource(R.drawable.file_ic_pdf);
				}
				// images
				else if (file.getName().matches("^.*?\\.(?i)(jpg|png|gif|bmp|jpeg|tif|tiff|ico|jpe|pcd|pnm|ppm|qti|qtf|qtif)(?-i)$")) {
					itemHoler.mImageIcon.setBackgroundResource(R.drawable.file_ic_picture);
				}
				// music
				else if (file.getName().matches("^.*?\\.(?i)(mp3|wma|amr|ogg|aac|m4a|wav|mid|ra|ape|flac|mka|ram|ac3|aif|aiff|at3p|au|snd|dts|rmi|mp1|mp2|pcm|lpcm|l16)(?-i)$")) {
					itemHoler.mImageIcon.setBackgroundResource(R.drawable.file_ic_music);
				}
				// video
				else if (file.getName().matches("^.*?\\.(?i)(mp4|3gp|3g2|wmv|ts|mkv|rm|asf|avi|rmvb|flv|mov|ogm|avc|dv|divx|mjpg|mjpeg|mpeg|mpg|mpe|mp2p|vob|mp2t|m1v|m2v|mpg2|mpeg2|m4v|m4p|mp4ps|hdmov|qt|bin|iso|trp|tp|mts|m2ts|f4v|dat|m2p|m2t)(?-i)$")) {
					itemHoler.mImageIcon.setBackgroundResource(R.drawable.file_ic_video);
				} else {
					itemHoler.mImageIcon.setBackgroundResource(R.drawable.file_ic_unknow);
				}
            }

            itemHoler.mFilename.setText(item.getItemNode().getName());
            if (itemHoler.mAuthor.getVisibility() != View.VISIBLE) {
            	itemHoler.mAuthor.setVisibility(View.VISIBLE);
            }
            // Folders hide the size line; rows with a negative size, such as folders and storage
            // roots, show an empty size.
            if (file.isDirectory()) {
            	itemHoler.mAuthor.setVisibility(View.GONE);
			}
            long filesize = item.getItemNode().getFileSize();
            if (filesize < 0) {
                itemHoler.mAuthor.setText("");
            } else {
                itemHoler.mAuthor.setText(FileUtil.getFileSize(filesize));
            }

            // In normal mode both check images are hidden. In edit mode, folders show neither, and
            // files show the checked or unchecked image from their flag, with a null flag treated
            // as unchecked.
            switch (mFragmentContentHelper.getCurrentModel()) {
                case FragmentContentHelper.NORMAL_MODE:
                	// 隐藏checkbox
                	itemHoler.mCheckBox.setVisibility(View.INVISIBLE);
                	itemHoler.mCheckBox2.setVisibility(View.INVISIBLE);
                    break;
                case FragmentContentHelper.EDIT_MODE:
                	if (file.isDirectory()) {
                		itemHoler.mCheckBox.setVisibility(View.INVISIBLE);
                		itemHoler.mCheckBox2.setVisibility(View.INVISIBLE);
                	} else {
                		if (item.getChecked() != null && item.getChecked()) {
	                		itemHoler.mCheckBox.setVisibility(View.VISIBLE);
	                		itemHoler.mCheckBox2.setVisibility(View.INVISIBLE);
                		} else {
	                		itemHoler.mCheckBox.setVisibility(View.INVISIBLE);
	                		itemHoler.mCheckBox2.setVisibility(View.VISIBLE);
                		}						
					}
                    break;
            }
            return convertView;
        }
    }
	@Override
	public byte getInterestedEvents() {
		return 8;
	}
	/**
	 * Only resets the delete-button flag; the list itself is updated through notifiedUIChange.
	 */
	@Override
	public void onDelete(String[] datas) {
		
		// 根据mClickDeleteFlag判断，是点击删除按钮引起的onDelete事件
		if (mClickDeleteFlag) {
			// 修改mClickDeleteFlag标志
			mClickDeleteFlag = false;
		}
		
	}

}
