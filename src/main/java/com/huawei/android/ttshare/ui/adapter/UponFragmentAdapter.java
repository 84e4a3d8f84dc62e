/*
 * Pages through a device's image playlist as full-screen fragments, one per playlist index. The
 * adapter reads its page count from the MediaPlayerManager playlist for the ImagePlayerActivity's
 * device (type 1). It caches each page's ImageFragment in the fragments map by position. Each
 * fragment loads its image through one of two paths: the shared ImageDownloadManager for non-http
 * data, or ImageLoad for http URLs. The download manager reports back through
 * downloadedBitmapListener, which finds the page by position in the same map. The static activity
 * set by the constructor is shared by the adapter and every fragment, and clearCache must be the
 * last call because it nulls the map.
 */
package com.huawei.android.ttshare.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageManeger;
import com.huawei.android.ttshare.magicbox.util.imageUtil.SimpleImageLoadingListener;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.StringUtils;
import com.huawei.android.ttshare.util.Utils;
import com.huawei.android.ttshare.util.cache.ImageDownloadManager;
import com.huawei.android.ttshare.util.image.BitmapManager;
import com.huawei.android.ttshare.util.image.SyncFullImageBitManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The integer-keyed fragments map is kept as a HashMap rather than a SparseArray, which is what
 * this lint suppression allows.
 */
@SuppressLint("UseSparseArrays")
public class UponFragmentAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "UponFragmentAdapter";
    /**
     * 使用Fragment里bundle携带参数
     */
    public static final String POSITION_BUNDLE_KEY = "position";
    /**
     * Static so the static nested ImageFragment and its loading callbacks can reach it. Each
     * constructor overwrites it, and every use casts it to ImagePlayerActivity.
     */
    static Activity mActivity;
    /** 保存当前显示的所有页面 */
    public Map<Integer, Fragment> fragments;
    /**
     * Process-wide singleton shared with every ImageFragment, which fetch it themselves in
     * onCreate.
     */
    public ImageDownloadManager imgDownloadMgr;
    private SyncFullImageBitManager mImageBitmapManager;
    /** 判断当前瀑布流是否是V */
    private static boolean m_bGridDerector = true;

    /**
     * Returns the static flag unchanged; being static, it is shared by all adapter instances and
     * starts as true.
     */
    public static boolean getGridDerector() {
        if (m_bGridDerector) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * @param bGrid
     */
    public static void setGridDerector(boolean bGrid) {
        m_bGridDerector = bGrid;
    }

    /**
     * Registers this adapter's listener on the singleton download manager, replacing whatever
     * listener was there. The newest adapter therefore receives every download callback until
     * clearCache detaches it.
     */
    public UponFragmentAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        mActivity = activity;
        fragments = new HashMap<Integer, Fragment>();
        imgDownloadMgr = ImageDownloadManager.getInstance();
        imgDownloadMgr.setDownloadedBitmapListener(downloadedBitmapListener);
    }

    /**
     * Goes through newInstance, so a position still in the fragments map gets its existing
     * fragment back instead of a new one.
     */
    public Fragment getItem(int position) {
        Fragment temp = newInstance(position);
        return temp;
    }

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes every notifyDataSetChanged drop and rebuild all live
		// pages, so they re-read the current playlist; deleteItem relies on this.
		return POSITION_NONE;
	}

    /**
     * Recomputed on every call from the playlist, so deletions show up at once; a null playlist
     * yields zero pages.
     */
    public int getCount() {
        List<PlayListItemInfo> mInfos = MediaPlayerManager.getInstance()
            .getPlaylist(((ImagePlayerActivity) mActivity).getDeviceId_2(), 1);
        return mInfos == null ? 0 : mInfos.size();
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtil.i(TAG, "destroyItem fragment <" + position + ">");
        // Keeps the map in step with the pages the pager still holds, so a later getItem for this
        // position builds a fresh fragment.
        fragments.remove(Integer.valueOf(position));
        super.destroyItem(container, position, object);
    }

    /**
     * Ignores both arguments; the removal itself happens in the playlist, and the data-set change
     * with POSITION_NONE rebuilds the pages around it.
     */
    public void deleteItem(ViewGroup container, int position) {
        LogUtil.i(TAG, "Delete fragment <" + position + ">");
        this.notifyDataSetChanged();
    }

    /**
     * One pager page. It takes its playlist index from the arguments bundle and loads that item's
     * image into its ImageView.
     */
    public static class ImageFragment extends Fragment {
        public final static String IMAGE_DOWNLOAD_MANAGER = "ImageDownloadManager";
        public final static String IMAGE_MANAGER = "SyncFullImageBitManager";
        /**
         * Stays 1 when the fragment was created without an arguments bundle.
         */
        private int position = 1;
        private ImageView imageView;
        private ImageDownloadManager mImgDownloadMgr;
        Bitmap bitmap;
        /**
         * Set by onStop when it drops the drawable, so onResume knows it must load the image
         * again.
         */
        private boolean isSetBitmapNull;
        LinearLayout mProgressBar;
        /**
         * True when the item or its node is missing, or when the data is not an http URL. This
         * includes non-http items that are still being loaded through the download manager.
         */
        public boolean itemImageUrlisEmpty = false;

        public int getPosition() {
            return position;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            Bundle argument = getArguments();
            if (argument != null) {
                position = argument.getInt(POSITION_BUNDLE_KEY);
                // Only assigned when arguments exist; the non-http branch of setImage calls it
                // without a null check.
                mImgDownloadMgr = ImageDownloadManager.getInstance();
            }
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
            LogUtil.i(TAG, "onCreateView");
            View v = inflater.inflate(R.layout.fragment_pager, container,
                false);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            // The position tag is read back in onDestroyView for logging. The http path later sets
            // the plain tag, which is a separate slot, so this keyed tag survives.
            imageView.setTag(R.string.imageplayer_position_tag_key, position);
            mProgressBar = (LinearLayout) v.findViewById(R.id.myPrgress);
            // Loading starts while the view is built, so the progress bar and image are wired up
            // before the page is shown.
            setImage();
            return v;
        }

        public void onResume() {
            ImagePlayerActivity imgActivity = (ImagePlayerActivity) getActivity();
            PlayListItemInfo item = MediaPlayerManager.getInstance().getPlayListItemByIndex(
                1, imgActivity.getDeviceId_2(), position);
            // Mirrors the condition in onStop: only pages whose drawable onStop cleared, and whose
            // item has no metadata, are reloaded.
            if (isSetBitmapNull && imageView != null && imageView.getDrawable() == null
                && item != null && item.getItemNode().getMetaData() == null) {
                setImage();
            }
            super.onResume();
        }

        /**
         * Looks up the item at this fragment's index and chooses a loader from its data string.
         * Non-http data goes to the download manager, which answers through the adapter's
         * listener. Http data goes to ImageLoad with progress callbacks.
         */
        private void setImage() {
            ImagePlayerActivity imgActivity = (ImagePlayerActivity) getActivity();
            PlayListItemInfo item = MediaPlayerManager.getInstance().getPlayListItemByIndex(
                1, imgActivity.getDeviceId_2(), position);

            if (item != null && item.getItemNode() != null) {
                // 图片 URL 不以 HTTP 开头时，通过下载管理器加载图片
                if (item.getItemNode().getData() != null
                    && !item.getItemNode().getData().startsWith("http")) {
                    // The data was checked non-null just above and matchUrl returns its input or a
                    // prefix of it, so the null check below never rejects here.
                    String cleanlyUrl = matchUrl(item);
                    if (cleanlyUrl != null) {
                        // The result comes back through the adapter's downloadedBitmapListener
                        // keyed by this position, not through this call.
                        mImgDownloadMgr.getFullImage(item.getId(), cleanlyUrl, position, imageView,
                            imgActivity.getHandler());
                    }
                }
                // 图片 URL 以 HTTP 开头时，使用 ImageLoad 加载并缓存图片
                if (item.getItemNode().getData() != null
                    && item.getItemNode().getData().startsWith("http")) {
                    itemImageUrlisEmpty = false;
                    // Always true at this point, because a string that starts with "http" cannot
                    // be empty.
                    if (!TextUtils.isEmpty(item.getItemNode().getData())) {
                        String url = item.getItemNode().getData();
                        url = ImageManeger.getEncodeUrl(url);
                        // The encoded URL is set as the view's plain tag, separate from the keyed
                        // position tag.
                        imageView.setTag(url);
                        ImageLoad.getInstance(getActivity())
                            .refreshImageUI(
                                imageView,
                                url,
                                item.getItemNode().getOrientation(),
                                new SimpleImageLoadingListener() {

                                    @Override
                                    public void onStartLoading() {// 使用progressbar
                                        mProgressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingFailed() {
                                        // The toast tells the user whether the network is missing
                                        // or the download itself failed.
                                        if (!Utils.hasNetwork(mActivity)) {
                                            DlnaApplication.showToast(R.string.alert_message,
                                                Toast.LENGTH_SHORT);
                                        }
                                        else {
                                            DlnaApplication.showToast(R.string.unable_download,
                                                Toast.LENGTH_SHORT);
                                        }
                                        mProgressBar.setVisibility(View.GONE);
                                        // Both failure and completion advance the activity's image
                                        // sequence, so a failed image never stalls the sequence.
                                        if (mActivity != null) {
                                            ((ImagePlayerActivity) mActivity).nextImageLoaderCallBack
                                                .onNextImageSeq();
                                        }
                                    }

                                    @Override
                                    public void onLoadingComplete() {
                                        mProgressBar.setVisibility(View.GONE);
                                        if (mActivity != null) {
                                            ((ImagePlayerActivity) mActivity).nextImageLoaderCallBack
                                                .onNextImageSeq();
                                        }
                                    }
                                });
                    }
                }
                else {
                    // This else pairs with the http test, not with the non-http branch above.
                    // Non-http items loaded via the download manager therefore also end up flagged
                    // as empty.
                    itemImageUrlisEmpty = true;
                }

            }
            else {
                itemImageUrlisEmpty = true;
            }

        }

        /**
         * 剔除URL问号后面的参数
         * 
         * @param item
         * @return 去掉参数后的URL
         */
        private String matchUrl(PlayListItemInfo item) {
            String cleanlyUrl;
            String url = item.getItemNode().getData();
            if ((url != null) && (StringUtils.isNetworkURI(url))) {
                int index = url.indexOf('?');
                if (index >= 0) {
                    cleanlyUrl = url.substring(0, index);
                }
                else {
                    cleanlyUrl = url;
                }
            }
            else {
                cleanlyUrl = url;
            }

            return cleanlyUrl;
        }

        public void onStop() {
            ImagePlayerActivity imgActivity = (ImagePlayerActivity) getActivity();
            PlayListItemInfo item = MediaPlayerManager.getInstance().getPlayListItemByIndex(
                1, imgActivity.getDeviceId_2(), position);
            if (item != null) {
                // Only items without metadata give up their drawable on stop; items with metadata
                // keep it and are not reloaded in onResume.
                if (item.getItemNode().getMetaData() == null) {
                    isSetBitmapNull = true;
                    imageView.setImageDrawable(null);
                }
            }
            else {
                LogUtil.i(TAG, "ITEM IS NULL IN ImageFragment.onStop()!!!");
            }
            super.onStop();
        }

        /**
         * Recycles the page's bitmap only while the screen is on and the drawable is a
         * BitmapDrawable. The view reference is dropped only in that branch.
         */
        public void onDestroyView() {
            super.onDestroyView();
            PowerManager powerMgr = (PowerManager) getActivity().getSystemService(
                Context.POWER_SERVICE);
            boolean isScreenOn = powerMgr.isScreenOn();
            if (isScreenOn && imageView != null) {
                if (imageView.getDrawable() instanceof BitmapDrawable) {
                    LogUtil.w(TAG,
                        "Recycle Bitmap " + imageView.getTag(R.string.imageplayer_position_tag_key));
                    BitmapDrawable bitmap = ((BitmapDrawable) imageView.getDrawable());
                    if (bitmap != null && bitmap.getBitmap() != null
                        && !bitmap.getBitmap().isRecycled()) {
                        Bitmap icon = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        icon.recycle();
                    }
                    imageView = null;
                }
            }
        }
    };

    /**
     * Cancels every queued bitmap download in the shared manager, not only this adapter's pages.
     */
    public void cancelInGoingTasks() {
        if (imgDownloadMgr != null) {
            imgDownloadMgr.removeAllBitmapDownloadTasks();
        }
    }

    public void clearCache() {
        if (imgDownloadMgr != null) {
            // The listener is detached before tasks are cancelled, so cancelled downloads do not
            // call back into a map that is about to be nulled.
            imgDownloadMgr.setDownloadedBitmapListener(null);
            cancelInGoingTasks();
        }

        if (mImageBitmapManager != null) {
            mImageBitmapManager.clear();
        }
        fragments.clear();
        // After this, getItem, destroyItem and the download listener would all dereference a null
        // map, so no adapter call may follow.
        fragments = null;
    }

    /* lazily created image bitmap manager */
    public SyncFullImageBitManager getBitmapManager() {
        // Created on first call and then reused. It shows thumbnails before full images and uses
        // the placeholder from getDefaultBitMap as its fallback.
        if (mImageBitmapManager == null) {
            mImageBitmapManager = new SyncFullImageBitManager(mActivity);
            mImageBitmapManager.setBitmapChangedListener(mBitmapChangedListener);
            mImageBitmapManager.setShowThumbFirst(true);
            mImageBitmapManager.setDefaultBitmap(getDefaultBitMap());
        }
        return mImageBitmapManager;
    }

    /**
     * onGetThumb does nothing. onError shows the default bitmap and marks the view loaded but not
     * timed out; onFinished shows the bitmap and sets both tags true. Both paths then send the
     * empty message 1995 to the activity's handler.
     */
    protected BitmapManager.BitmapChangedListener mBitmapChangedListener = new BitmapManager.BitmapChangedListener() {

        @Override
        public void onGetThumb(ImageView imageView, String url, Bitmap bitmap) {
        }

        @Override
        public void onError(ImageView imageView, String url, int errorReason) {
            LogUtil.w(TAG, "onError-----$" + url + "," + errorReason);
            imageView.setImageBitmap(mImageBitmapManager.getDefultBitmap());
            imageView.setTag(R.string.imageplayer_isLoaded_tag_key, true);
            imageView.setTag(R.string.imageplayer_isTimeout_tag_key, false);
            ((ImagePlayerActivity) mActivity).getHandler().sendEmptyMessage(1995);
        }

        @Override
        public void onFinished(ImageView imageView, String url, Bitmap bitmap) {
            LogUtil.i(TAG, "onFinished-----$" + url);
            imageView.setImageBitmap(bitmap);
            imageView.setTag(R.string.imageplayer_isLoaded_tag_key, true);
            imageView.setTag(R.string.imageplayer_isTimeout_tag_key, true);
            ((ImagePlayerActivity) mActivity).getHandler().sendEmptyMessage(1995);
        }
    };

    /**
     * Decodes the placeholder drawable for the bitmap manager.
     */
    public Bitmap getDefaultBitMap() {
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel, half of ARGB_8888, and has no alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // decodeResource sets the target density to the display's when it is unset, so matching
        // inDensity to it leaves the bitmap unscaled.
        opt.inDensity = mActivity.getResources().getDisplayMetrics().densityDpi;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        LogUtil.d(TAG, "opt.inDensity-----" + (opt.inDensity));
        return BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_image_playl_def, opt);
    }

    /**
     * Returns the cached fragment for a position, or builds one. A new fragment's bundle carries
     * the position and a serializable map holding whichever bitmap manager exists at that moment.
     * Each new fragment is stored in the map before it is returned.
     */
    Fragment newInstance(final int _position) {
        Fragment imageFragment = null;
        if (fragments.containsKey(_position)) {
            imageFragment = (ImageFragment) fragments.get(_position);
        }
        else {
            // 瀑布流图片最终的界面
            LogUtil.i(TAG, "newInstance:" + _position);
            imageFragment = Fragment.instantiate(mActivity,
                ImageFragment.class.getName(), null);
            Bundle args = new Bundle();
            HashMap<String, SyncFullImageBitManager> syncMap = new HashMap<String, SyncFullImageBitManager>();
            syncMap.put(ImageFragment.IMAGE_MANAGER, mImageBitmapManager);
            args.putInt(POSITION_BUNDLE_KEY, _position);
            args.putSerializable(ImageFragment.IMAGE_MANAGER, syncMap);
            imageFragment.setArguments(args);
            fragments.put(_position, imageFragment);
        }
        return imageFragment;
    };

    /**
     * Routes download-manager results to the page at the given position. A null bitmap, timed out
     * or not, swaps in the placeholder drawable. The drawable is loaded on a new thread and then
     * set on the UI thread, and is cleared instead if loading runs out of memory. A non-null
     * bitmap is only logged here. A page with no view ends in the caught NullPointerException.
     */
    private ImageDownloadManager.OnDownloadedBitmapListener downloadedBitmapListener = new ImageDownloadManager.OnDownloadedBitmapListener() {

        @Override
        public void onDownloadedBitmap(Bitmap bitmap, int position, boolean isTimeout) {
            LogUtil.i(TAG, "  onDownloadedBitmap 执行!!! ");
            try {
                final Fragment fragment = fragments.get(position);
                if (fragment != null) {
                    final ImageView imageView = (ImageView) fragment.getView().findViewById(
                        R.id.imageView);
                    // Timed out with no bitmap: show the placeholder.
                    if (bitmap == null && isTimeout) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final Drawable drawable = mActivity.getResources().getDrawable(
                                        R.drawable.ic_image_playl_def);
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageDrawable(drawable);
                                        }
                                    });
                                }
                                catch (OutOfMemoryError outOfMemoryError) {
                                    LogUtil.w(TAG, outOfMemoryError);
                                    // Without the default drawable the page is cleared.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageDrawable(null);
                                        }
                                    });
                                }
                            }
                        }).start();

                    }
                    else if (bitmap == null && !isTimeout) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final Drawable drawable = mActivity.getResources().getDrawable(
                                        R.drawable.ic_image_playl_def);
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageDrawable(drawable);
                                        }
                                    });
                                }
                                catch (OutOfMemoryError outOfMemoryError) {
                                    LogUtil.w(TAG, outOfMemoryError);
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageDrawable(null);
                                        }
                                    });
                                }
                            }
                        }).start();

                    }
                    else {
                        // A full image that arrived in time is only logged; nothing is set on the
                        // view in this path.
                        if (bitmap != null && !isTimeout) {
                            LogUtil.i(TAG, "  加载原图成功   !!! ");
                        }
                    }
                }

            }
            catch (NullPointerException e) {
                LogUtil.e(TAG, "onDownloadedBitmap nullpointer error ~ ");
            }
        }

        @Override
        public void onDownloadedFuzzyBitmap(Bitmap bitmap, int position) {

            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                if (fragment.getActivity() != null && fragment.getView() != null) {
                    ((ImagePlayerActivity) fragment.getActivity()).getHandler().sendEmptyMessage(1995);
                    ImageView imageView = (ImageView) fragment.getView().findViewById(R.id.imageView);
                    imageView.setImageBitmap(bitmap);
                }
                else {
                    bitmap.recycle();
                }
            }
            else {
                bitmap.recycle();
            }
        }

    };

}
