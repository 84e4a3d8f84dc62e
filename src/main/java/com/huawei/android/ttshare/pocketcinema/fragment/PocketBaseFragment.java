/*
 * Base fragment for the pocket cinema lists. It holds the item data and the multi-selection state
 * that subclasses share, and it gives them empty hooks to override for loading, the select button,
 * edit mode and UI refresh. A long press starts multi-choice mode through the registered listener
 * when the content helper reports normal mode. The nested content helper picks a bitmap manager by
 * media type and loads each item's thumbnail at a fixed density-scaled size. getFileModels turns
 * list items into FileModel records.
 */
package com.huawei.android.ttshare.pocketcinema.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.model.FileModel;
import com.huawei.android.ttshare.pocketcinema.PocketCinemaXmlParser;
import com.huawei.android.ttshare.ui.fragment.FragmentContentHelper;
import com.huawei.android.ttshare.util.image.BitmapManager;
import com.huawei.android.ttshare.util.image.ImageBitmapManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PocketBaseFragment extends Fragment implements AdapterView.OnItemLongClickListener {
    public static final String ISMAGICBOX = "magicbox";
    
    /** list数据 */
    public List<PlayListItemInfo> mDatas=new ArrayList<PlayListItemInfo>();

    /** Fragment监听广播 */
    protected BroadcastReceiver receiver;

    protected IntentFilter filter;

    protected List<PlayListItemInfo> mSelectedItemInfos = new ArrayList<PlayListItemInfo>();

    /**
     * Paths of the checked items, taken from each item's media data. Because it is a set, checking
     * an item twice keeps one entry. setAllItemState keeps it in step with the checked flags.
     */
    protected HashSet<String> mSelectedFiles = new HashSet<String>();

    /** 是否在播放文件 */
    protected boolean mSelectedFilePlaying;

    /** 选中文件播放路径 */
    protected String mPlayingUrl;

    /** 播放状态 */
    protected int mPlayState = 0;

    public PocketCinemaXmlParser.UICallBackListener uiCallBackListener;

    public PocketCinemaXmlParser.UICallBackListener getUiCallBackListener(){
        return uiCallBackListener;
    }

    /**
     * Created when the fragment is constructed, so it posts to the Looper of the constructing
     * thread.
     */
    protected Handler mHandler = new Handler();

    public void setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListenr) {
        this.onCancelMultipleChoiceClickListenr = onCancelMultipleChoiceClickListenr;
    }

    /**
     * Must be set through setOnCancelMultipleChoiceClickListenr before any long press, because
     * onItemLongClick calls it without a null check.
     */
    protected onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListenr;

    /** 转化数据工具类 */
    public FragmentContentHelper<List<PlayListItemInfo>> mFragmentContentHelper;

    public void setFragmentContentHelper(FragmentContentHelper<List<PlayListItemInfo>> fragmentContentHelper) {
        this.mFragmentContentHelper = fragmentContentHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 加载数据
    public void loadData() {
    }

    public void onSlectButtonClick() {
    }

    public int getSelectorFileNumber() {
        return 0;
    }

    public void cancelEditMode() {
    }

    public void pushEditMode() {
    }

    protected void notifiedUIChange(final boolean needToRefresh, final boolean dataSetChanged) {
    }

    /** 设置所有Item为相同的状态(所有选中或者不选中) */
    protected void setAllItemState(List<PlayListItemInfo> listInfo, boolean selectedState) {
        // Checks or unchecks every item in listInfo and adds or removes its path in
        // mSelectedFiles. Paths of items outside listInfo stay in the set, and an empty list
        // changes nothing.
        for (PlayListItemInfo dlnaListItemInfo : listInfo) {
            dlnaListItemInfo.setChecked(selectedState);
            if (selectedState) {
                mSelectedFiles.add(dlnaListItemInfo.getItemNode().getData());
            }else{
                mSelectedFiles.remove(dlnaListItemInfo.getItemNode().getData());
            }
        }
    }

    protected static abstract class PocketBaseFragmentContentHelper implements
            FragmentContentHelper<List<PlayListItemInfo>> {

        /** 当前页面的排序方式 默认类型为0 */
        public int mSortType = 0;

        /**
         * Taken from the application, so the constructor can read display metrics without a
         * fragment.
         */
        public final Context mContext = DlnaApplication.getContext();

        public BitmapManager mBitmapManager;

        @Override
        public List<PlayListItemInfo> loadItemList() {
            ArrayList<PlayListItemInfo> result = new ArrayList<PlayListItemInfo>();

            return result;
        }

        /** 默认图标长度 */
        private static final int ICON_SIZE = 72;

        /** 转换后图标的高度 */
        private final int mThumbHeightPx;

        /** 转换后图标的宽度 */
        private final int mThumbWidthPx;

        public PocketBaseFragmentContentHelper() {
            final Resources rs = mContext.getResources();
            final DisplayMetrics dm = rs.getDisplayMetrics();
            final float defaultSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE, dm);
            // 72 dp converted to pixels for the screen density and then truncated: at density 2.0
            // this is 144 px, and at 1.5 it is 108 px. Thumbnails are square.
            mThumbHeightPx = (int) defaultSize;
            mThumbWidthPx = (int) defaultSize;
            // The media type decides the manager: image lists get an ImageBitmapManager, and every
            // other type gets a plain BitmapManager.
            if(getMediaType().equals("image")){
                mBitmapManager = new ImageBitmapManager(mContext);
            }else{
                mBitmapManager = new BitmapManager(mContext);
            }
        }

        public void setIconBitmap(PlayListItemInfo dlnaListItemInfo, ImageView GridViewImageView,
                Resources rs, Bitmap bitmap) {
            setRemoteDeviceIcon(dlnaListItemInfo, GridViewImageView, rs, bitmap);
        }

        private void setRemoteDeviceIcon(PlayListItemInfo dlnaListItemInfo, ImageView GridViewImageView,
                Resources rs, Bitmap bitmap) {
            // Rebuilds the manager if it has been set to null. The replacement is always an
            // ImageBitmapManager that uses the given bitmap as its default.
            if (mBitmapManager == null){
                mBitmapManager = new ImageBitmapManager(mContext);
                mBitmapManager.setDefaultBitmap(bitmap);
            }

            final String albumArtUri = dlnaListItemInfo.getItemNode().getAlbumArtUri();
            // Without album art, image items load a thumbnail from their own file path and other
            // media types just show the supplied bitmap. With album art, that URI is loaded
            // instead, whatever the type.
            if (TextUtils.isEmpty(albumArtUri)) {
                if(getMediaType().equals("image")){
                    mBitmapManager.loadBitmap(dlnaListItemInfo.getId(),
                            dlnaListItemInfo.getItemNode().getData(),
                            GridViewImageView,mThumbWidthPx,mThumbHeightPx);
                }else{
                    GridViewImageView.setImageBitmap(bitmap);
                }
            } else {
                mBitmapManager.loadBitmap(dlnaListItemInfo.getId(),
                        dlnaListItemInfo.getItemNode().getAlbumArtUri(),
                        GridViewImageView,mThumbWidthPx,mThumbHeightPx);
            }
        }

    }
    /**
     * 接口onCancelMultipleChoiceClickListener<br/>
     * 功能简述"取消批量操作"接口<br/>
     */
    public interface onCancelMultipleChoiceClickListener {
        void onMultipleChoiceClick();

        void onCancelMultipleChoiceClick();

        void onMultipleChoiceNumClick(int num);
    }

    /**
     * 长按，批量操作的实现
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only in normal mode does a long press start multi-choice; in any other mode nothing
        // happens. Returning false reports the long press as not consumed.
        if (mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.NORMAL_MODE) {
            onCancelMultipleChoiceClickListenr.onMultipleChoiceClick();
        }
        return false;
    }

    protected ArrayList<FileModel> getFileModels(List<PlayListItemInfo> itemInfos) {
        ArrayList<FileModel> files = null;
        // Null or empty input gives null rather than an empty list, so callers must check for
        // null.
        if(null==itemInfos || 0==itemInfos.size()){
            return files;
        }
        files = new ArrayList<FileModel>();
        FileModel fileModel = null;
        for(PlayListItemInfo itemInfo : itemInfos){
            fileModel = new FileModel();
            DLNAMediaInfo mediaInfo;
            // Null items and items without a media node are skipped, so the result can be shorter
            // than the input or even empty.
            if(null != itemInfo){
                mediaInfo = itemInfo.getItemNode();
                if(null != mediaInfo){
                    fileModel._id = 1;
                    fileModel.filePath = mediaInfo.getData();
                    // Splits the path at its last slash: /sdcard/Movies/a.mp4 gives the name a.mp4
                    // and the parent /sdcard/Movies. With no slash, lastIndexOf returns -1 and the
                    // parent substring throws.
                    fileModel.fileName = fileModel.filePath.substring(fileModel.filePath.lastIndexOf('/')+1);
                    fileModel.fileParent = fileModel
                            .filePath
                            .substring(0, fileModel.filePath.lastIndexOf('/'));
                    // Only the path, name, parent and the two dates come from the media item;
                    // every other field gets a fixed value, with the size 0 and the MD5 empty.
                    fileModel.fileSize = 0;
                    fileModel.fileMD5 = "";
                    fileModel.createTime = mediaInfo.getCreatedDate();
                    fileModel.systemType = 1;
                    fileModel.isDirectory = false;
                    fileModel.modifyTime = mediaInfo.getModifyDate();
                    fileModel.fileType = 20;
                    fileModel.isGetedInfo = false;
                    fileModel.fileCount = 1;
                    fileModel.dirCount = 1;
                    fileModel.isThumbDownloaded = false;
                    files.add(fileModel);
                }
            }

        }
        return files;
    }

    /**
     * The lifecycle overrides only delegate to Fragment; subclasses add their own work and call
     * through to these.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
