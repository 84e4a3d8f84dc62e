/*
 * Base fragment that loads a list of PlayListItemInfo on a background loader, hands the result to
 * a callback, and shows or dismisses a progress dialog through a handler. A subclass sets a
 * FragmentContentHelper and an OnAsyncTaskLoader first. On the first onResume where both are set,
 * the LoaderManager creates a DatasLoader, which asks the helper for data by sort type and device
 * flag. onLoadFinished passes finished results to the callback. loadDatas and getRemoteDataByPager
 * restart the loader, and onDestroy cancels it and clears the helper.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.info.PlayListItemInfo;

import java.util.List;

@SuppressLint({"HandlerLeak", "NewApi" })
public class BaseFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<List<PlayListItemInfo>> {
    // These are loader ids; getLoaderId returns 0, the photo id, unless a subclass overrides it.
    public static final int PHOTO_LOADER_ID = 0;
    public static final int MUSIC_LOADER_ID = 1;
    public static final int VIDEO_LOADER_ID = 2;
    protected FragmentContentHelper<List<PlayListItemInfo>> fragmentContentHelper;
    protected DatasLoader mLoader;
    public static final int SHOW_DIALOG = 0;
    public static final int DISMISS_DIALOG = 1;

    public static interface OnSetDeviceChangedListener{
        public void onSetDevice(int deviceflag);
    }
    public static interface OnAsyncTaskLoader<D> {
        public void onLoaderFinish(D datas);
    }

    protected OnAsyncTaskLoader<List<PlayListItemInfo>> asyncTaskLoader;
    // The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
    // sending SHOW_DIALOG or DISMISS_DIALOG from another thread runs the dialog change on that
    // thread.
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
            case SHOW_DIALOG:
                showDialog();
                break;
            case DISMISS_DIALOG:
                dismissDialog();
                break;
            }
        }
    };
    private AlertDialog dialog_delete;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The loader is created only when the helper and the callback are both set; otherwise
        // mLoader stays null and loadDatas does nothing until a later resume. initLoader returns
        // any existing loader for this id, and the cast holds because onCreateLoader always builds
        // a DatasLoader.
        if (mLoader == null && fragmentContentHelper != null && asyncTaskLoader != null) {
            mLoader = (DatasLoader) getLoaderManager().initLoader(
                    getLoaderId(), null, this);
        }
        super.onResume();
    }

    public void loadDatas() {
        // No reload happens in EDIT_MODE. reset() runs onReset, which cancels the running load and
        // drops the cached list, so startLoading finds no cache and forces a fresh load; the lock
        // keeps both steps together against other code locking this loader.
        if(mLoader != null && fragmentContentHelper.getCurrentModel() != FragmentContentHelper.EDIT_MODE){
            synchronized (mLoader) {
                mLoader.reset();
                mLoader.startLoading();
            }
        }
    }
    public void getRemoteDataByPager(){
        // Performs the same reset and restart, but only for a remote device; unlike loadDatas it
        // ignores the mode and takes no lock.
        if(mLoader != null && fragmentContentHelper.getDeviceFlag() == FragmentContentHelper.REMOTE_FLAG){
                mLoader.reset();
                mLoader.startLoading();
        }
    }
    @Override
    public void onDestroy() {
        // Cancels any running load and drops the loader and helper, after which loadDatas and
        // getRemoteDataByPager do nothing.
        if (mLoader != null) {
            mLoader.cancelLoad();
            mLoader = null;
        }
        if(fragmentContentHelper != null){
            fragmentContentHelper.clear();
            fragmentContentHelper = null;
        }
        super.onDestroy();
    }

    private void showDialog() {
        // A new non-cancelable dialog is built on each call; the window content is set after
        // show(), once the dialog has built its own layout, so the progress bar layout takes its
        // place.
        dialog_delete = new AlertDialog.Builder(getActivity()).create();
        dialog_delete.setCancelable(false);
        dialog_delete.show();
        Window window = dialog_delete.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.progressbar);
    }

    private synchronized void dismissDialog() {
        if (dialog_delete != null) {
            dialog_delete.dismiss();
        }
    }

    /**
     * 设置数据项加载策略
     * 
     * @param fcHelper
     */
    protected void setFragmentContentHelper(
            FragmentContentHelper<List<PlayListItemInfo>> fcHelper) {
        // Must be called before onResume to get a loader; the loader keeps the helper it was built
        // with, so a later call does not change an existing loader.
        fragmentContentHelper = fcHelper;
    }

    /**
     * 设置loader执行完成后要回调的接口
     * 
     * @param asyncTaskLoader
     */
    protected void setOnAsyncTaskLoader(
            OnAsyncTaskLoader<List<PlayListItemInfo>> asyncTaskLoader) {
        this.asyncTaskLoader = asyncTaskLoader;
    }

    @SuppressLint("NewApi")
    public static class DatasLoader extends
            AsyncTaskLoader<List<PlayListItemInfo>> {
        private final FragmentContentHelper<List<PlayListItemInfo>> mFragmentContentHelper;

        private List<PlayListItemInfo> mDatas;
        private final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();

        public DatasLoader(Context context,
                FragmentContentHelper<List<PlayListItemInfo>> fcHelper) {
            super(context);
            mFragmentContentHelper = fcHelper;
        }

        @Override
        public List<PlayListItemInfo> loadInBackground() {
            List<PlayListItemInfo> datas = null;
            // With no helper the result is null. Share and cloud sorts read the store directory on
            // any device; other sorts read it only on the local device and load the whole list on
            // a remote one, so SORT_BY_DATE with REMOTE_FLAG calls loadItemList().
            if (mFragmentContentHelper != null) {
                //按分享类型加载指定目录下的子项
                if(mFragmentContentHelper.getMediaSortType() == FragmentContentHelper.SORT_BY_SHARE ||mFragmentContentHelper.getMediaSortType() == FragmentContentHelper.SORT_BY_CLOUD ){
                    datas = mFragmentContentHelper.loadItemListByStoreDir(mFragmentContentHelper.getStoreDir());
                }else{
                    //本地设备刷新选中的类型目录
                    if(mFragmentContentHelper.getDeviceFlag() == FragmentContentHelper.LOCAL_FLAG){
                        datas = mFragmentContentHelper.loadItemListByStoreDir(mFragmentContentHelper.getStoreDir());
                    }else{
                        //远端设备刷新全部列表
                        datas = mFragmentContentHelper.loadItemList();
                    }
                }
            }
            return datas;
        }

        @Override
        public void deliverResult(List<PlayListItemInfo> datas) {

            if (isReset()) {
                // An async query came in while the loader is stopped. We
                // don't need the result.
                if (datas != null) {
                    // onReleaseResources has an empty body, so this call and the later release
                    // calls leave the list as it is.
                    onReleaseResources(datas);
                }
            }
            List<PlayListItemInfo> oldDatas = datas;

            if (isStarted()) {
                // If the Loader is currently started, we can immediately
                // deliver its results.
                super.deliverResult(datas);
            }
            // At this point we can release the resources associated with
            // 'oldDatas' if needed.
            mDatas = datas;
            if (oldDatas != null) {
                onReleaseResources(oldDatas);
            }
        }

        @Override
        protected void onStartLoading() {
            // When a cached list exists, the local device gets it delivered again at once, while
            // the remote device always reloads. With no cache neither branch runs, and the check
            // below forces the first load.
            if (mDatas != null && mFragmentContentHelper != null && mFragmentContentHelper.getDeviceFlag() == FragmentContentHelper.LOCAL_FLAG) {
                // 本地设备则在页面重新显示之后之后刷新页面
                deliverResult(mDatas);
            }else if(mDatas != null && mFragmentContentHelper != null && mFragmentContentHelper.getDeviceFlag() == FragmentContentHelper.REMOTE_FLAG){
                //远端设备则每次进入页面都刷新列表
                forceLoad();
            }
            // Has something interesting in the configuration changed since we
            // last built the list?
            boolean configChange = mLastConfig.applyNewConfig(getContext()
                    .getResources());

            // takeContentChanged returns and clears the flag set by onContentChanged. For example,
            // a local device with a cache, no content change and an unchanged configuration only
            // gets the cached list redelivered.
            if (takeContentChanged() || mDatas == null || configChange) {
                // If the data has changed since the last time it was loaded
                // or is not currently available, start a load.
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        @Override
        public void onCanceled(List<PlayListItemInfo> datas) {
            super.onCanceled(datas);

            // At this point we can release the resources associated with 'datas'
            // if needed.
            onReleaseResources(datas);

        }

        @Override
        protected void onReset() {
            // Stops any load and drops the cache, so the next start always forces a fresh load.
            super.onReset();
            // Ensure the loader is stopped
            onStopLoading();
            // At this point we can release the resources associated with 'mDatas'
            // if needed.
            if (mDatas != null) {
                onReleaseResources(mDatas);
                mDatas = null;
            }
        }

        /**
         * Helper function to take care of releasing resources associated with an
         * actively loaded data set.
         */
        private void onReleaseResources(List<PlayListItemInfo> apps) {
            // For a simple List<> there is nothing to do. For something
            // like a Cursor, we would close it here.
        }
    }

    private static class InterestingConfigChanges {
        private final Configuration mLastConfiguration = new Configuration();
        private int mLastDensity;

        private boolean applyNewConfig(Resources res) {
            // updateFrom copies the new values into the stored Configuration and returns a bit
            // mask of the fields that differed; only locale, UI mode, screen layout and density
            // count. On the first call the stored density is 0, so a real density of 480 reports a
            // change.
            int configChanges = mLastConfiguration.updateFrom(res
                    .getConfiguration());
            boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
            if (densityChanged
                    || (configChanges & (ActivityInfo.CONFIG_LOCALE
                            | ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
                // Density is stored only here; updateFrom has already updated the other fields
                // even when this returns false.
                mLastDensity = res.getDisplayMetrics().densityDpi;
                return true;
            }
            return false;
        }
    }

    @Override
    public Loader<List<PlayListItemInfo>> onCreateLoader(int id, Bundle args) {
        DatasLoader loader = null;
        loader = new DatasLoader(getActivity(), fragmentContentHelper);
        return loader;
    }
    // Subclasses override this to choose the loader id that initLoader is keyed on.
    protected int getLoaderId(){
        return 0;
    }
    @Override
    public void onLoadFinished(Loader<List<PlayListItemInfo>> loader,
            List<PlayListItemInfo> datas) {
      
        // The list can be null when the loader had no helper; with no callback set, the result is
        // dropped.
        if (asyncTaskLoader != null) {
            asyncTaskLoader.onLoaderFinish(datas);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<PlayListItemInfo>> loader) {
    }

}
