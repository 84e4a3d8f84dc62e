/*
 * Loads pictures for images, music and video into ImageView objects in the background, drawing on
 * a soft-reference memory cache, JPEG files in the app cache directory, local files, MediaStore
 * thumbnails, embedded or provider album art, and HTTP downloads. loadBitmap and loadMusicBitmap
 * run on the UI thread: they record which URL each view now wants, try the memory cache, show a
 * placeholder and post MSG_BEGIN_GETIMAGE. The handler turns that message into queueJob, which
 * submits a task to a fixed thread pool. The task decodes and scales the picture, posts
 * MSG_IMAGE_RESULT, then fills the caches. The handler applies a result only while the view's
 * recorded URL still matches, so recycled list rows never show stale pictures. The media type and
 * cache flags are read at every step, and clear() shuts the pool down for good.
 */
package com.huawei.android.ttshare.util.image;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.StringUtils;
import com.huawei.android.ttshare.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Each instance owns its own pool, caches, view tags and Handler; the Handler field binds to the
 * Looper of the thread that constructs the object, so building it on the UI thread is what lets
 * results be applied to views there.
 */
@SuppressLint("NewApi")
public class BitmapManager {
    private static final String TAG = "IShare.Bitmap.BitmapManager";

    /** Thread pool size */
    private static final int THREAD_POOL_SIZE = 2;
    /** Number of cache entries at which the memory cache is cleared */
    private static final int MAX_CACHE_CAPACITY = 300000;
    /**
     * Sample size for the quick preview decoded by downloadThumb: each side is divided by 16, so a
     * 4000x3000 photo decodes to about 250x187 before the full-size pass finishes.
     */
    private static final int DEFAULT_SAMPLE_SIZE = 16;
    // Message what
    private static final int MSG_IMAGE_RESULT = 0;
    /**
     * Posted by the load methods instead of submitting straight to the pool, so clearResource can
     * drop requests that have not yet become jobs by removing these messages.
     */
    private static final int MSG_BEGIN_GETIMAGE = 1;

    // Error type because
    private static final int ERROR_NONE = 0;
    /**
     * Error codes travel in Message.arg2 and reach BitmapChangedListener.onError as its type
     * argument.
     */
    private static final int ERROR_BECAUSE_FAIL = 1;

    /**
     * Only a 200 response is read; any other status makes downloadByHttp return null.
     */
    private static final int HTTP_SUCCESS = 200;

    /**
     * Milliseconds, used for both the connect timeout and the read timeout of each download.
     */
    private static final int HTTP_CONNECT_TIMEOUT = 30000;

    /**
     * Chunk size for copying the HTTP body into the temporary file.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Prefix of every file name built by getCacheFilePath inside the app cache directory.
     */
    public static final String CACHE_FILE_TAG = "cache_";

    /**
     * Sent in Message.arg1; the handler unregisters the view only on TYPE_FULL, so a TYPE_THUMB
     * preview leaves the view waiting for the full-size result.
     */
    private static final int TYPE_THUMB = 0;
    private static final int TYPE_FULL = 1;

    /**
     * Selects the source chain: images use the file cache, HTTP, MediaStore and EXIF rotation,
     * music uses embedded or provider album art with a rounded display, and video uses frame
     * thumbnails.
     */
    public static final int MEDIA_TYPE_IMAGE = 0;
    public static final int MEDIA_TYPE_MUSIC = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    // Enable the MemoryCache
    protected boolean mEnableMemoryCache = true;

    // Enable the native cache
    private boolean mEnableFileCache = true;

    // Display the thumbnail before Bitmap download completed
    protected boolean mShowThumbFirst = false;

    /**
     * Together with mFillImageByDefault, decides whether a cache miss shows the placeholder;
     * otherwise the view is emptied while the job runs.
     */
    private boolean mShowDefaultFirst = true;

    /**
     * Maps each view to the URL it currently wants. Workers check it before decoding and the
     * handler checks it before display, so a row rebound to another URL ignores late results for
     * the old one. Values are the query-stripped URLs, without any size suffix.
     */
    private final ConcurrentHashMap<ImageView, String> mImageViews = new ConcurrentHashMap<ImageView, String>();

    /**
     * Placeholder owned by this manager: it is recycled when replaced through setDefaultBitmap and
     * by clear(), so callers must not keep using a bitmap they handed in.
     */
    private Bitmap mDefaultBitmap;

    // Whether to fill the view with the default picture while loading
    private boolean mFillImageByDefault = false;

    // Use a pictures of different sizes in different areas
    private boolean mReusingWhenDiffSize = true;

    /**
     * Decode options shared by resource decodes, embedded album art and MediaStore thumbnails;
     * decodeFileBitmap and downloadThumb build their own because they need bounds-only and sampled
     * passes.
     */
    private final BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();

    /**
     * Zero means unset; handleFail and handleMusicFail test for that before using it.
     */
    private int mDefaultResource;

    /**
     * Background put on a music view when no art is available, set through setMusicThumeDefault.
     */
    private int musicDefaultResource;

    /**
     * Background placed behind music art once the art is displayed.
     */
    private int musicHasResource;

    /**
     * Carries one request or result between the load methods, worker threads and the handler
     * through Message.obj; width, height, mediaId and isLocal are filled only for
     * MSG_BEGIN_GETIMAGE, bitmap only for results.
     */
    protected static class ImageShowInfo {
        public ImageView imageView;
        public String url;
        public Bitmap bitmap;
        public boolean isLocal;
        public int mediaId;
        public int width;
        public int height;
        public RelativeLayout backgroundLayout;
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Both message kinds carry an ImageShowInfo, built either in sendMessage or in the
            // load methods.
            final ImageShowInfo info = (ImageShowInfo) msg.obj;
            // When refreshing clean up the imageview
            String url = mImageViews.get(info.imageView);

            // Maybe before the end of download ImageView has been scrolled, you will correspond to another network address
            if ((url != null) && url.equals(info.url)) {
                // A message whose URL no longer matches the view's tag is dropped entirely,
                // MSG_BEGIN_GETIMAGE included, so no job is queued for a row that has already
                // moved on.
                switch (msg.what) {
                case MSG_IMAGE_RESULT:
                    // A null bitmap marks a failed load; a recycled one means the bitmap was freed
                    // before delivery, for example by clear(), and is handled the same way as a
                    // failure.
                    if ((info.bitmap != null) && !info.bitmap.isRecycled()) {
                        if (mBitmapChangedListener != null) {
                            // When a listener is set it takes over display and nothing is drawn
                            // here.
                            if (msg.arg1 == TYPE_THUMB) {
                                // Download only the icon status
                                mBitmapChangedListener
                                        .onGetThumb(info.imageView,
                                                info.url, info.bitmap);
                            } else {
                                // To complete the full picture to download
                                mBitmapChangedListener
                                        .onFinished(info.imageView,
                                                info.url, info.bitmap);
                            }
                        } else {
                            // Whether or display the icon, should make a picture here update
                            if (mMediaType == MEDIA_TYPE_MUSIC) {
                                // Music art is shown through a rounded copy with a fade; other
                                // types get the plain fade.
                                setMusicImageBitmap(info.imageView,
                                        info.bitmap);
                            } else {
                                setImageBitmap(info.imageView, info.bitmap);
                            }
                        }
                    } else {
                        if (mMediaType == MEDIA_TYPE_MUSIC) {
                            // arg2 is forwarded as the reason, which is ERROR_NONE when a
                            // delivered bitmap turned out to be recycled.
                            handleMusicFail(info.backgroundLayout,
                                    info.imageView, info.url, msg.arg2);
                        } else {
                            handleFail(info.imageView, info.url, msg.arg2);
                        }
                    }
                    if (msg.arg1 == TYPE_FULL) {
                        // After this, further results for the view are ignored until a new load
                        // registers it again, so a late thumbnail cannot overwrite the full
                        // picture.
                        mImageViews.remove(info.imageView);
                    }
                    break;
                case MSG_BEGIN_GETIMAGE:
                    // Submission happens here on the handler thread, only after the request
                    // survived the tag check above.
                    queueJob(info.mediaId, info.url, info.backgroundLayout,
                            info.imageView, info.isLocal, info.width,
                            info.height);
                    break;
                default:
                    break;
                }

            }
        }
    };

    // Cache map, the first String represents the file address, second SoftReference to the representative of the memory address of
    // The cache is cleared once it holds MAX_CACHE_CAPACITY entries
    private final ConcurrentHashMap<String, SoftReference<Bitmap>> mCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

    /**
     * Fixed-size pool; clear() shuts it down with shutdownNow, after which submissions are
     * rejected, so the manager cannot load again.
     */
    private final ExecutorService mPool;
    private Context mContext;

    // Media file type, the default for the audio
    protected int mMediaType = MEDIA_TYPE_MUSIC;

    /**
     * Futures of submitted jobs, kept so clearResource can cancel them; queueJob prunes finished
     * ones before adding a new one.
     */
    private List<Future<?>> mFutureList = new ArrayList<Future<?>>();

    /**
     * Optional; when non-null, results, thumbnails and failures go to it instead of being drawn.
     */
    private BitmapChangedListener mBitmapChangedListener;

    public interface BitmapChangedListener {
        public void onError(ImageView view, String url, int type);

        public void onFinished(ImageView view, String url, Bitmap result);

        public void onGetThumb(ImageView view, String url, Bitmap result);

    }

    /**
     * Constructor
     * 
     * @param threads
     *            thread when the number of the thread pool.
     */
    public BitmapManager(Context context, int threads) {
        // The pool size comes from the caller; the one-argument constructor passes
        // THREAD_POOL_SIZE.
        mPool = Executors.newFixedThreadPool(threads);
        mContext = context;
        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888, halving memory at the
        // cost of transparency.
        mBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // Bitmaps decoded with these options are marked with the device's screen density.
        mBitmapOptions.inDensity = mContext.getResources().getDisplayMetrics().densityDpi;
        mBitmapOptions.inPurgeable = true;
        mBitmapOptions.inInputShareable = true;
    }

    /**
     * Constructor
     * 
     * @param context
     */
    public BitmapManager(Context context) {
        // Two worker threads by default.
        this(context, THREAD_POOL_SIZE);
    }

    /**
     * Fill in the default picture
     * 
     * @param bmp
     */
    public void setDefaultBitmap(Bitmap bmp) {
        // The previous default is recycled before the swap, so any view still drawing it loses it;
        // passing the same bitmap again recycles the new one as well.
        if ((mDefaultBitmap != null) && !mDefaultBitmap.isRecycled()) {
            mDefaultBitmap.recycle();
        }
        mDefaultBitmap = bmp;
        // Any call, even with null, turns on placeholder filling for later cache misses.
        mFillImageByDefault = true;
    }

    public Bitmap getDefultBitmap() {
        return mDefaultBitmap;
    }

    @SuppressWarnings("deprecation")
    private void setImageBitmap(final ImageView imageView, final Bitmap bitmap) {
        // Builds a two-layer fade in which the first layer gives way to the loaded bitmap over 200
        // ms.
        TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                new ColorDrawable(android.R.color.transparent),
                new BitmapDrawable(DlnaApplication.getContext()
                        .getResources(), bitmap) });
        // The default bitmap sits in the view background, so it shows behind the image while the
        // fade runs.
        imageView
                .setBackgroundDrawable(new BitmapDrawable(DlnaApplication
                        .getContext().getResources(), mDefaultBitmap));
        imageView.setImageDrawable(td);
        td.startTransition(200);
    }

    /**
     * Set the address for the picture corresponding to wallpaper .. (By the
     * audio, call this function is executed)
     * 
     * @param imageView
     * @param bitmap
     */
    private void setMusicImageBitmap(final ImageView imageView,
            final Bitmap bitmap) {
        // The rounded copy is a new ARGB_8888 bitmap; the cached bitmap passed in is left
        // untouched.
        final Bitmap bt = getRoundedCornerBitmap(bitmap);
        TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                new ColorDrawable(android.R.color.transparent),
                new BitmapDrawable(DlnaApplication.getContext()
                        .getResources(), bt) });
        imageView.setBackgroundResource(musicHasResource);
        imageView.setImageDrawable(td);
        td.startTransition(200);
    }

    /**
     * Make a rounded corner
     * 
     * @param bitmap
     * @return
     */
    private static Bitmap getRoundedCornerBitmap(final Bitmap bitmap) {
        // Draws a filled rounded rectangle as a mask, then paints the source through it. With a
        // corner radius of half the width, a 200x200 cover becomes a circle of radius 100.
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = bitmap.getWidth() / 2f;
            paint.setAntiAlias(true);
            // Starts from a fully transparent canvas so pixels outside the mask stay transparent.
            canvas.drawARGB(0, 0, 0, 0);
            // Only the mask's opacity matters, because SRC_IN below keeps the source colour
            // wherever the mask was drawn.
            paint.setColor(0xffff0000);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // SRC_IN keeps bitmap pixels only inside the mask, cutting away the corners.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } catch (final OutOfMemoryError e) {
            // On out-of-memory the partial output is freed and null is returned to the caller.
            if ((output != null) && !output.isRecycled()) {
                output.recycle();
                output = null;
            }
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Set the pictures by default
     * 
     * @param resourceID
     *            Pictures by default
     */
    public void setDefaultResource(final int resourceID) {
        // Set Load the default thumbnail map
        mDefaultResource = resourceID;
        // Decodes the resource once with the shared options and installs it as the placeholder,
        // recycling any earlier one.
        setDefaultBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                mDefaultResource, mBitmapOptions));
    }

    /**
     * noThumedefault becomes the view background when no art is found or a load fails;
     * hasThumeDefault goes behind art that was found.
     */
    public void setMusicThumeDefault(int noThumedefault, int hasThumeDefault) {
        musicDefaultResource = noThumedefault;
        musicHasResource = hasThumeDefault;
    }

    /**
     * Set to use local caching
     * 
     * @param enableFileCache
     */
    public void setEnableFileCache(final boolean enableFileCache) {
        // When off, queueJob neither reads nor writes cache files, and downloadBitmap skips its
        // file-cache check.
        mEnableFileCache = enableFileCache;
    }

    /**
     * Set whether one cached picture is reused for different display sizes,
     * the default is true. When false, the memory cache is keyed by url and
     * size.
     * 
     * @param reusingWhenDiffSize
     */
    public void setReusingWhenDiffSize(final boolean reusingWhenDiffSize) {
        // The load methods and queueJob each read this flag to build the cache key, so both sides
        // agree only if it is not switched mid-load; with false, "/a.jpg" at 96x96 is keyed
        // "/a.jpg96x96".
        mReusingWhenDiffSize = reusingWhenDiffSize;
    }

    /**
     * Set the file type
     * 
     * @param mediaType
     *            MEDIA_TYPE_IMAGE, MEDIA_TYPE_MUSIC ...
     */
    public void setMediaType(final int mediaType) {
        // Read at every step, including inside running jobs and the handler, so it should be set
        // before the first load.
        mMediaType = mediaType;
    }

    /**
     * Set up the first display of the thumbnail
     * 
     * @param showThumbFirst
     *            Default is false
     */
    public void setShowThumbFirst(final boolean showThumbFirst) {
        // Previews come only from image jobs that read a cache file or a local file; fresh HTTP
        // downloads never produce one.
        mShowThumbFirst = showThumbFirst;
    }

    public void setBitmapChangedListener(
            final BitmapChangedListener bitmapChangedListener) {
        // Replaces any earlier listener; null restores drawing by the manager itself.
        mBitmapChangedListener = bitmapChangedListener;
    }

    public void clear() {
        // Cancelling jobs and dropping queued messages first keeps results from reaching views
        // after their bitmaps are recycled below.
        clearResource();
        LogUtil.d(TAG, "shutdown threads-----");
        // Interrupts running workers; afterwards the pool accepts no more jobs.
        mPool.shutdownNow();
        Bitmap bitmap;
        // Recycles each bitmap still held by the cache, so views still showing one of them must be
        // gone or reset first.
        final Iterator<Map.Entry<String, SoftReference<Bitmap>>> entryKeyIterator = mCache
                .entrySet().iterator();
        while (entryKeyIterator.hasNext()) {
            final Map.Entry<String, SoftReference<Bitmap>> entry = entryKeyIterator
                    .next();
            bitmap = entry.getValue().get();
            if ((bitmap != null) && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mCache.clear();
        // The placeholder is recycled last and set to null, so a later failure with no default
        // resource leaves the view unchanged.
        if ((mDefaultBitmap != null) && !mDefaultBitmap.isRecycled()) {
            mDefaultBitmap.recycle();
            mDefaultBitmap = null;
        }
    }

    public void clearResource() {
        LogUtil.d(TAG, "clearResource-----");
        // Removing the tags first makes running workers skip their decode and makes the handler
        // drop any result still queued, even before the messages are removed below.
        mImageViews.clear();
        // Drops requests that have not yet become jobs.
        mHandler.removeMessages(MSG_BEGIN_GETIMAGE);
        final int size = mFutureList.size();
        Future<?> future;
        // Cancels with interruption only jobs still pending or running; finished ones are skipped.
        for (int i = 0; i < size; ++i) {
            future = mFutureList.get(i);
            if (future.isCancelled() || future.isDone()) {
                continue;
            }
            future.cancel(true);
        }
        mFutureList.clear();
        // Finally drops results already posted; the pool stays alive, so loading can start again
        // afterwards.
        mHandler.removeMessages(MSG_IMAGE_RESULT);
        LogUtil.d(TAG, "clearResource-----end");
    }

    /**
     * From the cache acquisition Bitmap
     * 
     * @param url
     * @return
     */
    private Bitmap getBitmapFromCache(final String url) {
        // Returns null both when the key is absent and when the garbage collector has cleared the
        // soft reference.
        final SoftReference<Bitmap> softReference = mCache.get(url);
        if (softReference != null) {
            return softReference.get();
        }
        return null;
    }

    /**
     * Reads the picture embedded in a music file's tags, only on API 10 and later and only for the
     * music type; otherwise returns null.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private Bitmap getMusicThumbnail(final String musicUrl, int width, int height) {
        Bitmap tempBitmap = null;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
                && (mMediaType == MEDIA_TYPE_MUSIC)) {
            LogUtil.d(TAG, "Retriever musicUrl-----$" + musicUrl);
            MediaMetadataRetriever mmr = null;
            try {
                mmr = new MediaMetadataRetriever();
                // Throwable is caught below, so a bad path or an out-of-memory decode yields null
                // instead of ending the worker with an error.
                mmr.setDataSource(musicUrl);
                byte[] bytes = mmr.getEmbeddedPicture();
                if (bytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
                            bytes.length, mBitmapOptions);
                    // Scaling consumes the decoded art, which is recycled if a new bitmap replaces
                    // it.
                    tempBitmap = calculateScaledBitmap(bitmap, width, height);
                }
            } catch (Throwable t) {
                LogUtil.w(TAG, t);
            } finally {
                // The retriever is released in every case, including when setDataSource fails.
                if (mmr != null) {
                    try {
                        mmr.release();
                    } catch (java.io.IOException e) {
                        LogUtil.w(TAG, e);
                    }
                }
            }
        }
        return tempBitmap;
    }

    /**
     * Perform an asynchronous image downloads
     * 
     * @param url
     * @param imageView
     * @param width
     * @param height
     */
    private void queueJob(final int mediaId, final String url,
            final RelativeLayout backgroundLayout, final ImageView imageView,
            final boolean isLocal, final int width, final int height) {
        // Thread downloads pictures
        final Future<?> future = mPool.submit(new Runnable() {
            // Runs on a pool thread. The tag check repeats the handler's check because the view
            // may have been rebound while the job waited in the queue.
            @Override
            public void run() {
                final String tag = mImageViews.get(imageView);
                if ((tag != null) && tag.equals(url)) {
                    Bitmap bmp = null;
                    boolean isFromFileCache = false;
                    // Network images try the file cache, then HTTP; every other request, all music
                    // and video included, is treated as a file path.
                    if (!isLocal && (mMediaType == MEDIA_TYPE_IMAGE)) {
                        final String path = getCacheFilePath(url, width, height);
                        LogUtil.i(TAG, "localCachePath-----$" + path);
                        final File cacheFile = new File(path);
                        // Only a non-empty cache file counts; a zero-length one falls through to
                        // HTTP.
                        if (mEnableFileCache && cacheFile.exists()
                                && (cacheFile.length() > 0)) {
                            LogUtil.i(TAG, "bitmap Form cache-----" + path);
                            isFromFileCache = true;
                            // The low-resolution preview is posted before the full decode, so the
                            // view shows something quickly.
                            if (mShowThumbFirst) {
                                downloadThumb(imageView, url, path, width,
                                        height);
                            }
                            bmp = readFromLocalCache(path, width, height);
                        }
                        // A cache file that exists but fails to decode is also followed by a
                        // download.
                        if (bmp == null) {
                            bmp = readFromHttp(url, path, width, height);
                        }
                    } else {
                        final File tempFile = new File(url);
                        // A missing local file leaves bmp null and ends in a failure message.
                        if (tempFile.exists()) {
                            if (mShowThumbFirst
                                    && (mMediaType == MEDIA_TYPE_IMAGE)) {
                                downloadThumb(imageView, url, url, width, height);
                            }
                            // Tries MediaStore below KitKat, then the type-specific decoder.
                            bmp = readFromLocalPath(mediaId, url, width, height);
                            // EXIF rotation is applied only to the image type, after scaling.
                            if (mMediaType == MEDIA_TYPE_IMAGE) {
                                // Make a special treatment for the picture
                                bmp = getPhotoMatrix(url, bmp);
                            }
                        }
                    }

                    // The result is posted before it is cached, so the view updates without
                    // waiting for the cache and file writes below.
                    if (bmp != null) {
                        // Post the result to the UI thread
                        sendMessage(backgroundLayout, imageView, url, bmp,
                                TYPE_FULL, ERROR_NONE);
                        LogUtil.d(TAG, "Item downloaded: " + url);

                        // Cache For see if the cache is full, if it is full
                        // empty
                        if (mEnableMemoryCache) {
                            // Checked again under bitmapLock so that when several workers reach
                            // the limit together, only one clears the map.
                            if (mCache.size() >= MAX_CACHE_CAPACITY) {
                                // Lock to ensure that the operation can not be other thread modify this
                                synchronized (bitmapLock) {
                                    if (mCache.size() >= MAX_CACHE_CAPACITY) {
                                        LogUtil.d(TAG,
                                                "reach max, clear cache-----");
                                        mCache.clear();
                                    }
                                }
                            }
                            // See if you need to use a variety of pictures of different sizes
                            if (mReusingWhenDiffSize) {
                                // Keys here must match the ones built by the load methods, or
                                // later loads miss the cache.
                                mCache.put(url, new SoftReference<Bitmap>(bmp));
                            } else {
                                mCache.put(
                                        (url + width + "x" + height),
                                        new SoftReference<Bitmap>(bmp));
                            }

                        }

                        // Create a native cache
                        if (mEnableFileCache && !isLocal && !isFromFileCache) {
                            // The scaled bitmap is written as JPEG, so later cache reads start
                            // from the display size instead of the full-size download.
                            saveBitmap(bmp,
                                    getCacheFilePath(url, width, height));
                        }
                    } else {
                        LogUtil.i(TAG, "bmp is null-----$" + url);
                        // Sent with TYPE_FULL so the handler unregisters the view after showing
                        // the failure.
                        sendMessage(backgroundLayout, imageView, url, null,
                                TYPE_FULL, ERROR_BECAUSE_FAIL);
                    }
                }
            }
        });
        // Drop finished tasks before tracking the new one
        for (final Iterator<Future<?>> iter = mFutureList.iterator(); iter
                .hasNext();) {
            final Future<?> future2 = iter.next();
            if (future2.isCancelled() || future2.isDone()) {
                iter.remove();
            }
        }
        mFutureList.add(future);

    }

    /**
     * Below API 19 a MediaStore thumbnail for mediaId is tried first; on newer releases, or when
     * that yields null, the path is decoded directly by media type.
     */
    private Bitmap readFromLocalPath(final int mediaId, final String url,
            final int width, final int height) {
        Bitmap bmp = null;
        // Below KitKat try the MediaStore thumbnail first
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            bmp = getMediaStoreBitmap(mediaId, width, height);
        }
        if (bmp == null) {
            bmp = downloadBitmap(url, width, height);
        }

        return bmp;
    }

    /**
     * Sampled decode of a cache file followed by final scaling; a failed decode passes null
     * through and returns null.
     */
    private Bitmap readFromLocalCache(final String localCachePath,
            final int width, final int height) {
        final Bitmap tempBmp = decodeFileBitmap(localCachePath, width, height);
        return calculateScaledBitmap(tempBmp, width, height);
    }

    /**
     * Downloads and decodes through a temporary file, then scales; any network failure returns
     * null.
     */
    private Bitmap readFromHttp(final String url, final String localCachePath,
            final int width, final int height) {
        final Bitmap tempBmp = downloadByHttp(url, localCachePath, width, height);
        return calculateScaledBitmap(tempBmp, width, height);
    }

    /**
     * Builds the result for the handler; backgroundLayout is read only when a music load fails.
     */
    private void sendMessage(RelativeLayout backgroundLayout,
            final ImageView imageView, final String url, final Bitmap bitmap,
            final int imageType, final int errorReason) {
        final ImageShowInfo showInfo = new ImageShowInfo();
        showInfo.backgroundLayout = backgroundLayout;
        showInfo.imageView = imageView;
        showInfo.url = url;
        showInfo.bitmap = bitmap;

        final Message message = Message.obtain();
        message.what = MSG_IMAGE_RESULT;
        message.obj = showInfo;
        message.arg1 = imageType;
        message.arg2 = errorReason;
        // Key to the above handler to ensure that only the current imageView is applied to display
        mHandler.sendMessage(message);
    }

    /**
     * When loading failed
     */
    private void handleFail(final ImageView imageView, final String url,
            final int errorReason) {
        // Fallbacks in order: the listener, then the default bitmap, then a fresh decode of the
        // default resource; with none set the view keeps whatever it showed.
        if (mBitmapChangedListener != null) {
            mBitmapChangedListener.onError(imageView, url, errorReason);
        } else if (mDefaultBitmap != null) {
            imageView.setImageBitmap(mDefaultBitmap);
        } else if (mDefaultResource != 0) {
            final Bitmap bitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), mDefaultResource, mBitmapOptions);

            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Without a listener this also needs mDefaultResource non-zero, and then backgroundLayout must
     * be non-null, since it receives that resource as its background.
     */
    private void handleMusicFail(RelativeLayout backgroundLayout,
            final ImageView imageView, final String url, final int errorReason) {
        if (mBitmapChangedListener != null) {
            mBitmapChangedListener.onError(imageView, url, errorReason);
        } else if (mDefaultResource != 0) {
            imageView.setBackgroundResource(musicDefaultResource);
            backgroundLayout.setBackgroundResource(mDefaultResource);
        }
    }

    /**
     * Zero-length array used only as a monitor for clearing the memory cache.
     */
    private final byte[] bitmapLock = new byte[0];

    /**
     * Get the Bitmap
     * 
     * @param mediaId
     * @param url
     * @param backgroundLayout
     * @param imageView
     * @param width
     * @param height
     */
    public void loadMusicBitmap(final int mediaId, String url,
            RelativeLayout backgroundLayout, final ImageView imageView,
            final int width, final int height) {
        // A null URL fails at once on the calling thread, with no job queued.
        if (url == null) {
            handleMusicFail(backgroundLayout, imageView, null, ERROR_BECAUSE_FAIL);
            return;
        }
        boolean isLocal = true;
        // Only network URLs are marked non-local; everything else is treated as a file path.
        if (StringUtils.isNetworkURI(url)) {
            isLocal = false;
            // Strip the query of network URLs
            int index = url.indexOf('?');
            if (index >= 0) {
                // If albumArt = true after, then we need to use the whole
                // URL
                if (!url.contains("albumArt=true")
                        && !url.contains("thumbnail=true")) {
                    url = url.substring(0, index);
                }
            }
        }
        String strUrl = url;

        // If you use a multiplexing of different sizes
        if (mEnableMemoryCache && !mReusingWhenDiffSize) {
            // The size-qualified key serves only the memory cache; the tag below stays the plain
            // URL that the worker and handler compare.
            strUrl = url + width + "x" + height;
        }
        // When refreshing clean up the imageview
        mImageViews.put(imageView, url);

        if (mEnableMemoryCache) {
            // A cache hit is rounded again each time, producing a new bitmap for the view.
            final Bitmap bitmap = getBitmapFromCache(strUrl);
            Bitmap bitmap2 = null;
            if (bitmap != null) {
                bitmap2 = getRoundedCornerBitmap(bitmap);
            }

            // On a hit the tag is removed, so any job still running for an earlier request on this
            // view is discarded.
            if ((bitmap2 != null) && !bitmap2.isRecycled()) {
                LogUtil.d(TAG, "Item loaded from cache: " + strUrl);
                imageView.setImageBitmap(bitmap2);
                imageView.setBackgroundResource(musicHasResource);
                mImageViews.remove(imageView);
                return;
            } else {
                // On a miss with a placeholder resource set, only the background changes and the
                // image content is left as it was.
                if (mShowDefaultFirst && mFillImageByDefault) {
                    if (musicDefaultResource != 0) {
                        imageView.setBackgroundResource(musicDefaultResource);
                    } else {
                        imageView.setImageBitmap(null);
                    }
                } else {
                    imageView.setImageBitmap(null);
                }
                // Removes the entry whose soft reference was emptied, so a stale key does not
                // linger.
                mCache.remove(strUrl);
            }
        } else {
            imageView.setImageBitmap(null);
        }

        // Add a call queue
        final ImageShowInfo showInfo = new ImageShowInfo();
        // The request goes through the handler instead of straight to the pool, so a rebind of the
        // view before it is processed drops it.
        showInfo.backgroundLayout = backgroundLayout;
        showInfo.imageView = imageView;
        showInfo.url = url;
        showInfo.bitmap = null;
        showInfo.mediaId = mediaId;
        showInfo.isLocal = isLocal;
        showInfo.width = width;
        showInfo.height = height;
        mHandler.sendMessage(Message.obtain(mHandler, MSG_BEGIN_GETIMAGE,
                showInfo));
    }

    /**
     * Same flow as loadMusicBitmap without rounding: strip the query, register the tag, try the
     * memory cache, show a placeholder, then post MSG_BEGIN_GETIMAGE.
     */
    public void loadBitmap(final int mediaId, String url,
            final ImageView imageView, final int width, final int height) {
        if (url == null) {
            handleFail(imageView, null, ERROR_BECAUSE_FAIL);
            return;
        }
        boolean isLocal = true;
        // The unmodified URL is kept only for logging.
        final String orginUrl = url;
        if (StringUtils.isNetworkURI(url)) {
            isLocal = false;
            // Strip the query of network URLs
            final int index = url.indexOf('?');
            if (index >= 0) {
                // If albumArt = true after, then we need to use the whole
                // URL
                if (!url.contains("albumArt=true")
                        && !url.contains("thumbnail=true")) {
                    url = url.substring(0, index);
                }
            }
        }
        String strUrl = url;

        // If you use a multiplexing of different sizes
        if (mEnableMemoryCache && !mReusingWhenDiffSize) {
            strUrl = url + width + "x" + height;
        }
        LogUtil.d(TAG, "loadBitmap-----url:" + orginUrl);
        LogUtil.d(TAG, "loadBitmap-----mediaId:" + mediaId + ",finally url:"
                + strUrl);
        // When refreshing clean up the imageview
        mImageViews.put(imageView, url);

        if (mEnableMemoryCache) {
            final Bitmap bitmap = getBitmapFromCache(strUrl);
            // A recycled cached bitmap counts as a miss, and its key is removed below.
            if ((bitmap != null) && !bitmap.isRecycled()) {
                LogUtil.d(TAG, "Item loaded from cache: " + strUrl);
                imageView.setImageBitmap(bitmap);
                mImageViews.remove(imageView);
                return;
            } else {
                if (mShowDefaultFirst && mFillImageByDefault) {
                    // Placeholder order: the default bitmap, then a fresh decode of the default
                    // resource, else an empty view.
                    if (mDefaultBitmap != null) {
                        imageView.setImageBitmap(mDefaultBitmap);
                    } else if (mDefaultResource != 0) {
                        final Bitmap decodeResource = BitmapFactory
                                .decodeResource(mContext.getResources(),
                                        mDefaultResource, mBitmapOptions);

                        imageView.setImageBitmap(decodeResource);
                    } else {
                        imageView.setImageBitmap(null);
                    }
                } else {
                    imageView.setImageBitmap(null);
                }
                // If you have cached objects failed but has not been cleared immediately, clear
                mCache.remove(strUrl);
            }
        } else {
            imageView.setImageBitmap(null);
        }

        // Add a call queue
        final ImageShowInfo showInfo = new ImageShowInfo();
        // backgroundLayout stays null here; only the music failure path reads it.
        showInfo.imageView = imageView;
        showInfo.url = url;
        showInfo.bitmap = null;
        showInfo.mediaId = mediaId;
        showInfo.isLocal = isLocal;
        showInfo.width = width;
        showInfo.height = height;
        mHandler.sendMessage(Message.obtain(mHandler, MSG_BEGIN_GETIMAGE,
                showInfo));
    }

    /**
     * Download the Bitmap
     * 
     * @param url
     * @param width
     * @param height
     * @return
     */
    private Bitmap downloadBitmap(final String url, final int width,
            final int height) {
        // Dispatches on media type; returns null for an unknown type, a missing local file or a
        // failed download.
        Bitmap bmp = null;
        if (mMediaType == MEDIA_TYPE_MUSIC) {
            final File tempFile = new File(url);
            if (tempFile.exists()) {
                // Only local files are read; a network music URL yields null here.
                bmp = getMusicThumbnail(url, width, height);
            }
        } else if (mMediaType == MEDIA_TYPE_IMAGE) {
            if (StringUtils.isNetworkURI(url)) {
                final String localCachePath = getCacheFilePath(url, width,
                        height);
                LogUtil.i(TAG, "localCachePath-----$" + localCachePath);
                // A non-empty cache file short-circuits the download.
                if (mEnableFileCache && new File(localCachePath).exists()
                        && (new File(localCachePath).length() > 0)) {
                    LogUtil.i(TAG, "bitmap Form cache-----" + localCachePath);
                    final Bitmap tempBmp = decodeFileBitmap(localCachePath,
                            width, height);
                    bmp = calculateScaledBitmap(tempBmp, width, height);
                    return bmp;
                }
                final Bitmap tempBmp = downloadByHttp(url, localCachePath,
                        width, height);
                // downloadByHttp returns null on any failure, in which case the method falls
                // through and returns null.
                if (tempBmp != null) {
                    bmp = calculateScaledBitmap(tempBmp, width, height);
                    return bmp;
                }
            } else {
                final File tempFile = new File(url);
                if (tempFile.exists()) {
                    final Bitmap tempBmp = decodeFileBitmap(url, width, height);
                    bmp = calculateScaledBitmap(tempBmp, width, height);
                    return bmp;
                }
            }
        } else if (mMediaType == MEDIA_TYPE_VIDEO) {
            final File tempFile = new File(url);
            if (tempFile.exists()) {
                // MINI_KIND asks for a small frame thumbnail, which is then fitted to the
                // requested size.
                final Bitmap videoThumbnail = ThumbnailUtils
                        .createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);
                bmp = calculateScaledBitmap(videoThumbnail, width, height);
            }
        }

        return bmp;
    }

    protected Bitmap getMediaStoreBitmap(final int mediaId, int width,
            int height) {
        Bitmap bmp = null;
        // To serve the album cover
        if ((mMediaType == MEDIA_TYPE_MUSIC)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD)) {
            // Read the album art through the media provider
            final Uri uri = Uri.parse("content://media/external/audio/media/"
                    + mediaId + "/albumart");
            LogUtil.d(TAG, "uri-----$" + uri);
            ParcelFileDescriptor pfd = null;
            try {
                pfd = mContext.getContentResolver().openFileDescriptor(uri,
                        "r");
                if (pfd != null) {
                    final Bitmap tempBmp = BitmapFactory
                            .decodeFileDescriptor(pfd.getFileDescriptor(),
                                    null, mBitmapOptions);
                    bmp = calculateScaledBitmap(tempBmp, width, height);
                }
            } catch (Throwable e) {
                // Any failure, a missing cover included, leaves bmp null so the lookups below or
                // the caller's fallback run.
                LogUtil.w(TAG, "" + e);
            } finally {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Image and video types ask MediaStore for a mini thumbnail by id; music gets nothing
        // further here.
        if (bmp == null) {
            if (mMediaType == MEDIA_TYPE_IMAGE) {
                final Bitmap tempBmp = MediaStore.Images.Thumbnails.getThumbnail(
                        mContext.getContentResolver(), mediaId,
                        MediaStore.Images.Thumbnails.MINI_KIND, mBitmapOptions);
                LogUtil.i(TAG, "getThumbnail-----" + tempBmp);
                bmp = calculateScaledBitmap(tempBmp, width, height);
            } else if (mMediaType == MEDIA_TYPE_VIDEO) {
                final Bitmap tempBmp = MediaStore.Video.Thumbnails.getThumbnail(
                        mContext.getContentResolver(), mediaId,
                        MediaStore.Video.Thumbnails.MINI_KIND, mBitmapOptions);
                LogUtil.i(TAG, "getThumbnail-----" + tempBmp);
                bmp = calculateScaledBitmap(tempBmp, width, height);
            }
        }
        return bmp;
    }

    /**
     * According to the Bitmap size zoom
     * 
     * @param source
     * @param width
     * @param height
     * @return
     */
    protected final Bitmap calculateScaledBitmap(final Bitmap source,
            final int width, final int height) {
        // Consumes source: it is recycled whenever a different bitmap is returned, so callers must
        // use only the return value. Null in gives null out.
        Bitmap bmp = null;
        if (source != null) {
            final int source_width = source.getWidth();
            final int source_height = source.getHeight();
            // Larger than the target on both sides: center-crop to exactly width x height, so
            // 800x600 into 200x200 gives a 200x200 crop of the middle.
            if ((source_width > width) && (source_height > height)) {
                LogUtil.i(TAG, "extractThumbnail-----" + source_width + ","
                        + source_height);
                bmp = ThumbnailUtils.extractThumbnail(source, width, height,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                if (source != bmp) {
                    // Recycle the source once it has been replaced
                    if (!source.isRecycled()) {
                        source.recycle();
                    }
                }
            } else {
                LogUtil.i(TAG, "createScaledBitmap-----" + source_width + ","
                        + source_height);
                // Otherwise fit inside the target keeping the aspect ratio, which can enlarge,
                // 100x150 into 200x200 giving 133x200, or shrink, 300x100 giving about 200x67.
                bmp = createBigScaled(source, source_width, source_height,
                        width, height);
                // createBigScaled can return source itself, in which case it is not recycled.
                if (source != bmp) {
                    // Recycle the source once it has been replaced
                    if (!source.isRecycled()) {
                        source.recycle();
                    }
                }
            }
        }
        return bmp;
    }

    /**
     * Uses the smaller of the two ratios on both axes so the whole image fits; ratios within 0.01
     * of each other are kept as they are.
     */
    private Bitmap createBigScaled(final Bitmap source, int source_width,
            int source_height, int width, int height) {
        float scaleX = width / (float) source_width;
        float scaleY = height / (float) source_height;
        int offsetX = 0;
        int offsetY = 0;
        if (Math.abs(scaleX - scaleY) < 0.01f) {
            ;
        } else if (scaleX > scaleY) {
            scaleX = scaleY;

        } else {
            scaleY = scaleX;
        }

        Bitmap bmp = null;
        // A scale within 0.01 of 1 returns the source unchanged and avoids a copy; the offsets are
        // always 0, so the full source is scaled.
        if ((Math.abs(scaleX - 1) < 0.01f)) {
            // There is no difference
            LogUtil.d(TAG, "Scaled-----1");
            bmp = source;
        } else {
            final Matrix m = new Matrix();
            m.preScale(scaleX, scaleY);
            LogUtil.d(TAG, "---------->(" + scaleX + "," + scaleY + ")("
                    + offsetX + "," + offsetY + "," + source_width + ","
                    + source_height + ")");
            // Filtering is on for smoother scaling; the result size is the source size times the
            // scale.
            bmp = Bitmap.createBitmap(source, offsetX, offsetY, source_width,
                    source_height, m, true);
        }
        return bmp;
    }

    /**
     * save Bitmap
     * 
     * @param bitmap
     * @param fileName
     * @return
     */
    protected final boolean saveBitmap(final Bitmap bitmap,
            final String fileName) {
        // Returns true once the JPEG has been written and flushed without an IOException; a failed
        // delete, mkdirs or createNewFile is only logged, and mkdirs also reports false when the
        // directory already exists.
        boolean result = false;
        File file;
        FileOutputStream fos = null;
        try {
            file = new File(fileName);
            if (file.exists()) {
                if (!file.delete()) {
                    LogUtil.e(TAG, file.getPath() + " is delete failed!");
                }
            } else if (!file.getParentFile().mkdirs()) {
                LogUtil.e(TAG, file.getParentFile().getPath()
                        + " is mkdir failed!");
            }

            if (!file.createNewFile()) {
                LogUtil.e(TAG, file.getPath() + " is create failed!");
            }
            fos = new FileOutputStream(file);
            // Maximum JPEG quality, trading file size for fewer artefacts in later cache reads.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            result = true;
        } catch (final IOException e) {
            LogUtil.w(TAG, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException e) {
                    LogUtil.w(TAG, "" + e);
                }
            }
        }
        return result;
    }

    /**
     * From the web download pictures
     * 
     * @param strUrl
     * @param localFilePath
     * @param width
     * @param height
     * @return
     */
    private final synchronized Bitmap downloadByHttp(final String strUrl,
            final String localFilePath, final int width, final int height) {
        // Synchronized on this manager, so only one download runs at a time even with several pool
        // threads. The body goes to localFilePath plus "_tmp", is decoded with sampling, and the
        // temporary file is deleted; the lasting cache file is written later by saveBitmap in
        // queueJob.
        Bitmap bitmap = null;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection httpConn = null;
        LogUtil.i(TAG, "bitmap Form downloadByHttp-----" + strUrl);
        try {
            final String tempFilePath = localFilePath + "_tmp";
            final File file = new File(tempFilePath);
            // Any leftover temporary file is deleted first, so the append-mode stream below starts
            // from an empty file.
            if (file.exists()) {
                if (!file.delete()) {
                    LogUtil.e(TAG, file.getPath() + " is delete failed!");
                }
            } else if (!file.getParentFile().mkdirs()) {
                LogUtil.e(TAG, file.getParentFile().getPath()
                        + " is mkdir failed!");
            }

            if (!file.createNewFile()) {
                LogUtil.e(TAG, file.getPath() + " is create failed!");
            }
            URL url = new URL(strUrl);
            int length = 0;
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setReadTimeout(HTTP_CONNECT_TIMEOUT);
            httpConn.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
            httpConn.setRequestMethod("GET");
            httpConn.setDoInput(true);
            httpConn.connect();
            // Any status other than 200 skips reading and returns null; exceptions are caught and
            // also give null.
            if (httpConn.getResponseCode() == HTTP_SUCCESS) {
                is = httpConn.getInputStream();
                fos = new FileOutputStream(tempFilePath, true);
                final byte buffer[] = new byte[BUFFER_SIZE];
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                fos.flush();
                // Short delay before closing and decoding the temporary file
                SystemClock.sleep(50);
                fos.close();
                // Decoded with sampling for the requested size, so a large image never needs
                // full-resolution memory.
                bitmap = decodeFileBitmap(tempFilePath, width, height);
                // Short delay before deleting the temporary file
                SystemClock.sleep(50);
                // The temporary file is removed only after a 200 response; after an exception it
                // may remain until the next download to the same path deletes it at the start.
                if (!file.delete()) {
                    LogUtil.e(TAG, file.getPath() + " is delete failed!");
                }
            }
        } catch (final Exception e) {
            LogUtil.w(TAG, e);
        } finally {
            // Streams are closed in finally; closing fos again after the close above has no
            // effect.
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e) {
                    LogUtil.w(TAG, e);
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }

            if (fos != null) {
                try {
                    fos.close();

                } catch (final IOException e) {
                    LogUtil.w(TAG, e);
                }
            }
        }
        return bitmap;
    }

    /**
     * Decodes filePath at 1/16 size with its own options, applies EXIF rotation using url, and
     * posts a TYPE_THUMB result keyed by url. It runs on the calling thread, a pool thread when
     * called from queueJob, and does nothing for other media types. Decode errors, out-of-memory
     * included, are logged and no preview is sent.
     */
    public void downloadThumb(final ImageView imageView, final String url,
            final String filePath, final int width, final int height) {
        if (mMediaType == MEDIA_TYPE_IMAGE) {
            BitmapFactory.Options bitmapOptions;
            bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmapOptions.inDensity = mContext.getResources()
                    .getDisplayMetrics().densityDpi;
            bitmapOptions.inPurgeable = true;
            bitmapOptions.inInputShareable = true;
            bitmapOptions.inSampleSize = DEFAULT_SAMPLE_SIZE;
            try {
                Bitmap thumb = BitmapFactory.decodeFile(filePath,
                        bitmapOptions);
                if (mMediaType == MEDIA_TYPE_IMAGE) {
                    thumb = getPhotoMatrix(url, thumb);
                }
                LogUtil.d(TAG, "Item thumb: " + thumb);
                if (thumb != null) {
                    sendMessage(null, imageView, url, thumb, TYPE_THUMB,
                            ERROR_NONE);
                }
            } catch (final Throwable ex) {
                LogUtil.w(TAG, "" + ex);
            }
        }

    }

    /**
     * From a file for local decoding Bitmap
     * 
     * @param filePath
     * @param width
     * @param height
     * @return
     */
    private final Bitmap decodeFileBitmap(final String filePath, int width,
            int height) {
        // First pass reads only the dimensions, filling outWidth and outHeight without allocating
        // pixels.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDensity = mContext.getResources().getDisplayMetrics().densityDpi;
        BitmapFactory.decodeFile(filePath, options);
        // For a 4000x3000 file and a 200x200 target the sample size is 15; the decoder rounds it
        // down to a power of two, 8, giving 500x375.
        options.inSampleSize = calculateInSampleSize(options, width, height);

        // Second pass decodes the pixels at that sample size; a missing or undecodable file yields
        // null.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Picks the smaller of the rounded height and width ratios so both decoded sides stay at about
     * the requested size or more, and returns 1 when the image already fits. For 4000x3000 into
     * 200x200: heightRatio 15, widthRatio 20, result 15.
     */
    private final int calculateInSampleSize(final BitmapFactory.Options options,
            final int reqWidth, final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * According to the Url to get the cache file path
     * 
     * @param url
     * @param width
     * @param height
     * @return
     */
    private final String getCacheFilePath(final String url, final int width,
            final int height) {
        // The name depends only on the URL, through its hashCode and a CRC-64, not on width or
        // height, so every display size of one URL shares one file.
        return mContext.getCacheDir() + "/" + CACHE_FILE_TAG + url.hashCode()
                + "_" + Utils.crc64(url);
    }

    /**
     * rotate the photo , to correct the rotation of the image problem
     * 
     * @param picPath
     *            path of the picture whose EXIF orientation is read
     * @param bitmap
     *            the decoded picture
     * @return
     */
    @SuppressWarnings("static-access")
    private Bitmap getPhotoMatrix(final String picPath, final Bitmap bitmap) {
        // Only paths ending in .jpg, in any letter case, are examined; the suffix test needs a
        // path of at least four characters.
        int orientation = 0;
        int rotate = 0;
        Bitmap bmp = bitmap;
        ExifInterface exif;
        if (picPath.substring(picPath.length() - 4).equalsIgnoreCase(".jpg")) {
            try {
                // Read the rotation from the EXIF orientation tag
                exif = new ExifInterface(picPath);
                orientation = exif.getAttributeInt(
                        exif.TAG_ORIENTATION,
                        exif.ORIENTATION_UNDEFINED);
                // Other EXIF values, flips and undefined included, leave rotate at 0 and the
                // bitmap unchanged.
                if (orientation == exif.ORIENTATION_ROTATE_90) {
                    rotate = 90;
                } else if (orientation == exif.ORIENTATION_ROTATE_180) {
                    rotate = 180;
                } else if (orientation == exif.ORIENTATION_ROTATE_270) {
                    rotate = 270;
                }
                if ((rotate != 0) && (bitmap != null)) {
                    final Matrix m = new Matrix();
                    // Rotating about the centre and letting createBitmap size the result swaps the
                    // sides for 90 and 270: a 640x480 bitmap becomes 480x640.
                    m.postRotate(rotate, bitmap.getWidth() / 2f,
                            bitmap.getHeight() / 2f);
                    bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), m, false);
                    // The input is recycled once a rotated copy replaces it, so callers must use
                    // only the return value.
                    if (bmp != bitmap) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }

                }
            } catch (final IOException e) {
                // An unreadable EXIF block leaves the bitmap as passed in.
                e.printStackTrace();
            }

        }
        return bmp;
    }
}
