/*
 * Shows picture items as square grid thumbnails that load lazily with scrolling. getView tags each
 * ImageView with the item's file path, then sets a bitmap from the memory cache or a default icon.
 * The scroll listener, registered in the constructor, starts a BitmapWorkerTask for every uncached
 * item on the first callback that has visible items. After that, it loads the visible range
 * whenever scrolling stops and cancels tasks while the grid moves. Each task reads a JPEG from a
 * disk cache under the app cache directory, or decodes and scales the original file and writes it
 * there. It then fills a shared LruCache and sets the bitmap on whichever ImageView still carries
 * that path as its tag.
 */
package com.huawei.android.ttshare.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class PhotoGridViewAdapter extends BaseAdapter implements View.OnTouchListener, AbsListView.OnScrollListener {
    /**
     * Thumbnail edge in dp, converted to pixels in the constructor. For example, 72 dp at density
     * 2.0 is 144 px, used for both width and height.
     */
    private static final int ICON_SIZE = 72;
    final Context mContext;
    final List<PlayListItemInfo> mDatas;
    private GridView mPhotoWall;
    final int mThumbWidthPx;
    final int mThumbHeightPx;
    /**
     * Keyed by the image file path. It is read on the UI thread and written from background tasks,
     * and LruCache synchronizes its own operations.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * Every shown add happens in the scroll callbacks and every shown remove in onPostExecute, so
     * this set is touched on the UI thread.
     */
    private Set<BitmapWorkerTask> taskCollection;
    public boolean isPlaying = false;
    public boolean isNeedToRefresh = true;
    /**
     * Makes firstLoadBitmaps run only on the first scroll callback that reports visible items.
     */
    private boolean isFirstEnter = true;

    @SuppressLint("NewApi")
    public PhotoGridViewAdapter(final Context context, final List<PlayListItemInfo> datas, GridView photoWall) {
        mDatas = datas;
        mContext = context;
        mPhotoWall = photoWall;
        // Registering here means the initial layout's onScroll call triggers the first load
        // without any user scrolling.
        mPhotoWall.setOnScrollListener(this);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE, dm);

        mThumbHeightPx = (int)defaultSize;
        mThumbWidthPx = (int)defaultSize;

        taskCollection = new HashSet<BitmapWorkerTask>();
        int maxMemory = (int)Runtime.getRuntime().maxMemory();
        // The budget is in bytes because sizeOf returns each bitmap's byte count. A 256 MB heap
        // limit gives a 32 MB cache.
        int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(final String key, final Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(final int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The position must be within mDatas, which is read without a bounds or null check.
        final PlayListItemInfo item = mDatas.get(position);
        ViewItemHolder holder;
        if (convertView == null) {
            holder = new ViewItemHolder();
            convertView = View.inflate(mContext, R.layout.fragment_grid_icon_item, null);
            holder.mImageIcon = (ImageView)convertView.findViewById(R.id.fragment_grid_item_img);
            holder.mCheckBox = (ImageView)convertView.findViewById(R.id.fragment_grid_item_checkbox);
            holder.mAboveDivider = convertView.findViewById(R.id.fragment_grid_item_above_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewItemHolder)convertView.getTag();
        }

        holder.position = position;

        // Only the first four positions show the divider above the cell.
        if (position < 4) {
            holder.mAboveDivider.setVisibility(View.VISIBLE);
        } else {
            holder.mAboveDivider.setVisibility(View.GONE);
        }
        // This tag is how onPostExecute and the load loops find the cell later. A recycled cell
        // retagged with another path no longer matches the old path.
        holder.mImageIcon.setTag(item.getItemNode().getData());
        try {
            final ImageView img = holder.mImageIcon;
            setImageView(item, img);
            Object[] objects = {
                item, holder
            };
            refreshItemView(objects);
        } catch (Throwable e) {}
        return convertView;
    }

    private void setImageView(final PlayListItemInfo item, final ImageView imageView) {
        final String data = item.getItemNode().getData();
        // A recycled bitmap is treated like a cache miss and the default grid icon is shown.
        final Bitmap bitmap = getBitmapFromLruCache(data);
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.default_icon_image_grid);
        }
    }

    protected final Bitmap decodeFileBitmap(final String filePath, final int reqWidth, final int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass: only the image bounds are read into outWidth and outHeight, and no pixels
        // are allocated.
        options.inJustDecodeBounds = true;
        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDensity = mContext.getResources().getDisplayMetrics().densityDpi;

        BitmapFactory.decodeFile(filePath, options);

        // The bounds from the first pass select the subsample factor before the real decode on the
        // second pass.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Picks the smaller of the rounded height and width ratios, so the decoded image stays at
     * least about the requested size on one axis. For a 4000x3000 file and a 144x144 request, the
     * height ratio is 21 and the width ratio is 28, so the result is 21. Images no larger than the
     * request keep 1.
     */
    protected final int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth,
        final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float)height / reqHeight);
            final int widthRatio = Math.round((float)width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    protected final Bitmap calculateScaledBitmap(final Bitmap bitmap, final int reqWidth, final int reqHeight) {
        Bitmap bitmap1;

        if (bitmap != null) {
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();

            // When both sides exceed the request, extractThumbnail center-crops to the exact size
            // and recycles its input. Otherwise createBigScaled resizes without cropping.
            if (bitmapWidth > reqWidth && bitmapHeight > reqHeight) {
                bitmap1 = ThumbnailUtils.extractThumbnail(bitmap, reqWidth, reqHeight,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                // Recycles the source only when a new bitmap came back and the source is not
                // already recycled.
                if (bitmap != bitmap1 && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } else {
                bitmap1 = createBigScaled(bitmap, bitmapWidth, bitmapHeight, reqWidth, reqHeight);
                if (bitmap != bitmap1 && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } else {
            bitmap1 = null;
        }

        return bitmap1;
    }

    private Bitmap createBigScaled(final Bitmap bitmap, final int bitmapWidth, final int bitmapHeight,
        final int reqWidth, final int reqHeight) {
        float wRate = 1;
        float hRate = 1;

        int beginX = 0;
        int beginY = 0;
        int width = bitmapWidth;
        int height = bitmapHeight;

        // Derives per-axis scale factors. A 100x50 bitmap with a 144x144 request gives 1.44 and
        // 2.88, the smaller value 1.44 is used for both, and the result is 144x72.
        wRate = (float)reqWidth / (float)bitmapWidth;
        hRate = (float)reqHeight / (float)bitmapHeight;

        // Keep the aspect ratio by using the smaller of the two scale factors
        if (!(Math.abs(wRate - hRate) < 0.01F)) {
            if (wRate > hRate) {
                wRate = hRate;
            } else {
                hRate = wRate;
            }
        }

        // A scale within 0.01 of 1 returns the input bitmap unchanged, so the caller's identity
        // check skips recycling it.
        if (!(Math.abs(wRate - 1) < 0.01F)) {
            final Matrix m = new Matrix();
            m.preScale(wRate, hRate);
            return Bitmap.createBitmap(bitmap, beginX, beginY, width, height, m, true);
        }

        return bitmap;
    }

    private Bitmap getBitmapFromLruCache(final String key) {
        return mMemoryCache.get(key);
    }

    public void addBitmapToLruCache(final String key, final Bitmap bitmap) {
        if (key != null && bitmap != null) {
            // The first bitmap stored for a key is kept, and later ones are ignored. Null keys or
            // bitmaps are dropped, which covers a failed file-cache decode.
            if (getBitmapFromLruCache(key) == null) {
                mMemoryCache.put(key, bitmap);
            }
        }
    }

    /**
     * Expects the item at index 0 and its ViewItemHolder at index 1. A wrong type or a short array
     * throws to the caller.
     */
    public void refreshItemView(Object... object) throws Throwable {
        PlayListItemInfo item = (PlayListItemInfo)object[0];
        ViewItemHolder itemHolder = (ViewItemHolder)object[1];
        // INVISIBLE rather than GONE keeps the checkbox's space in the cell layout.
        itemHolder.mCheckBox.setVisibility(item.getChecked() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Highlights the touched view on press and resets it on any later action. Returning false
        // lets click and scroll handling still receive the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackgroundResource(R.color.half_alpha);
        } else if (event.getAction() != MotionEvent.ACTION_DOWN) {
            v.setBackgroundResource(R.color.transparent);
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {

        // Loading waits until the grid is idle, using the range saved by the last onScroll call.
        if (scrollState == SCROLL_STATE_IDLE) {
            loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
        } else {
            // Any scroll state other than idle cancels the pending work.
            cancelAllTasks();
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
        final int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        // Runs once. The loop covers totalItemCount, so it starts a task for every uncached item
        // in the list, not only the visible ones.
        if (isFirstEnter && visibleItemCount > 0) {
            firstLoadBitmaps(totalItemCount);
            isFirstEnter = false;
        }
    }

    private void firstLoadBitmaps(int totalItemCount) {
        try {
            for (int i = 0; i < totalItemCount; i++) {
                String imageUrl = mDatas.get(i).getItemNode().getData();
                final Bitmap bitmap = getBitmapFromLruCache(imageUrl);
                if (bitmap == null) {
                    BitmapWorkerTask task = new BitmapWorkerTask();
                    taskCollection.add(task);
                    task.execute(imageUrl);
                } else {
                    // On a cache hit, the bitmap is applied only if a view with that path tag is
                    // currently attached to the grid.
                    final ImageView imageView = (ImageView)mPhotoWall.findViewWithTag(imageUrl);
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBitmaps(final int firstVisibleItem, final int visibleItemCount) {
        try {
            // Covers first through first+count-1. An index past mDatas throws, and the catch ends
            // the loop early.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                String imageUrl = mDatas.get(i).getItemNode().getData();
                final Bitmap bitmap = getBitmapFromLruCache(imageUrl);
                if (bitmap == null) {
                    BitmapWorkerTask task = new BitmapWorkerTask();
                    taskCollection.add(task);
                    task.execute(imageUrl);
                } else {
                    final ImageView imageView = (ImageView)mPhotoWall.findViewWithTag(imageUrl);
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap getBitmapFromFileCache(File fileCache) {
        return BitmapFactory.decodeFile(fileCache.getAbsolutePath());
    }

    /**
     * Takes one file path and runs off the UI thread. It returns null when neither the disk cache
     * nor the original file yields a bitmap.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String imageUrl;

        @Override
        protected Bitmap doInBackground(final String... params) {
            imageUrl = params[0];
            final File fileCache = new File(getCacheFilePath(imageUrl));
            Bitmap bitmap = null;
            // A zero-length cache file counts as missing, and the thumbnail is rebuilt from the
            // original file.
            if (fileCache.exists() && fileCache.length() > 0) {
                bitmap = getBitmapFromFileCache(fileCache);
                addBitmapToLruCache(imageUrl, bitmap);
            } else {
                // A freshly decoded thumbnail goes to both the memory cache and a JPEG file at the
                // cache path, so later runs can skip decoding.
                bitmap = downloadBitmap(imageUrl);
                if (bitmap != null) {
                    addBitmapToLruCache(imageUrl, bitmap);
                    saveBitmap(getCacheFilePath(imageUrl), bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The lookup by tag finds nothing when the cell has been recycled for another path.
            // The bitmap then stays only in the cache.
            final ImageView imageView = (ImageView)mPhotoWall.findViewWithTag(imageUrl);
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            taskCollection.remove(this);
        }

        // Decodes a thumbnail from a local file path
        private Bitmap downloadBitmap(final String imageUrl) {

            Bitmap resultBitmap = null;
            // The path is treated as a local file, and a missing file yields null.
            File file = new File(imageUrl);
            if (file.exists()) {
                Bitmap bitmap = decodeFileBitmap(imageUrl, mThumbWidthPx, mThumbHeightPx);
                resultBitmap = calculateScaledBitmap(bitmap, mThumbWidthPx, mThumbHeightPx);
            }
            return resultBitmap;
        }
    }

    public void cancelAllTasks() {
        if (taskCollection != null) {
            for (final BitmapWorkerTask task : taskCollection) {
                // cancel(false) lets a running decode finish, while tasks that have not started
                // will not run.
                task.cancel(false);
            }
        }
    }

    protected final boolean saveBitmap(final String fileName, final Bitmap bitmap) {
        FileOutputStream fos = null;
        boolean bValue = true;
        File file = new File(fileName);
        try {
            // An existing file is deleted and recreated. Otherwise the parent directories are made
            // first, and failures at each step are only logged.
            if (file.exists()) {
                if (file.delete() == false) {
                    LogUtil.e("PhotoGridViewAdapter", file.getPath() + " is delete failed!");
                }
            } else {
                if (file.getParentFile().mkdirs() == false) {
                    LogUtil.e("PhotoGridViewAdapter", file.getParentFile().getPath() + " is mkdirs failed!");
                }
            }
            if (file.createNewFile() == false) {
                LogUtil.e("PhotoGridViewAdapter", file.getPath() + " is create failed!");
            }
            fos = new FileOutputStream(file);
            // Writes at JPEG quality 100. The result is true unless opening, writing or closing
            // the stream throws an IOException.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (final IOException e) {
            bValue = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException e) {
                    bValue = false;
                }
            }
        }
        return bValue;
    }

    protected final String getCacheFilePath(final String url) {
        final StringBuilder builder = new StringBuilder();
        // The name joins the path's String.hashCode and Utils.crc64 of the path under the imgcache
        // folder. The same path always maps to the same file.
        builder.append(mContext.getCacheDir()).append("/imgcache/cache_").append(url.hashCode()).append("_")
            .append(Utils.crc64(url));
        return builder.toString();
    }

}
