/*
 * Loads thumbnails and full-size images into ImageViews from remote HTTP URLs, from media-store
 * thumbnails and embedded album art, and from files on disk. Decoded bitmaps are kept in memory,
 * and full downloads are kept as files in the app cache directory. Each load runs in an AsyncTask
 * and sets a placeholder drawable on the target view, and that drawable holds a weak reference
 * back to the task. The cancelPotential methods read that drawable to skip a duplicate request or
 * cancel a stale one, and a task shows a loaded bitmap only if the view still points to it.
 * Full-image loads report to the caller's Handler through numbered messages and to an optional
 * listener. The shared instance from getInstance keeps task lists so that screens can cancel
 * pending work.
 */
package com.huawei.android.ttshare.util.cache;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.image.ThumbNailUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint("HandlerLeak")
public class ImageDownloadManager {
	private static final String TAG = "IShare.Download";

	/** 链接下载图片等待响应时间 单位毫秒 */
	private static final int SOCKET_TIME_OUT = 30 * 1000;

	/**角标图片尺寸*/
	private static final int IMAGE_ABBREVIATIVE_ICON_WIDTH = 170;
	/**
	 * The image pair reaches Util.createThumbNailBitmap when downloadFullBitmap turns a cached
	 * full image into a list thumbnail. On the media-store paths, both the image pair and the
	 * video pair go to getOptions with a fixed sample size of 2, which leaves width and height
	 * unread.
	 */
	private static final int IMAGE_ABBREVIATIVE_ICON_HEIGHT = 170;
	/**视频角标图片尺寸*/
	private static final int VIDEO_ABBREVIATIVE_ICON_WIDTH = 230;
	private static final int VIDEO_ABBREVIATIVE_ICON_HEIGHT = 130;

	/** 软缓存容量 */
	private static final int SOFT_CACHE_CAPACITY = 15;

	/**
	 * Created on the thread that first calls getInstance, so that thread's looper runs the
	 * Runnables posted by getFullImage. Those Runnables change ImageViews, so first use has to
	 * happen on the UI thread.
	 */
	private Handler mHandler;

	private final BitmapFactory.Options opts = new BitmapFactory.Options();

	/**
	 * LRU cache used on API 12 (HONEYCOMB_MR1) and above, and null on older devices, so every
	 * access is guarded by the same SDK check. Keys are the media id for remote thumbnails and the
	 * file URL for local ones.
	 */
	private LruCache<String, Bitmap> sHardBitmapCache;
	/**
	 * Fallback hard cache for devices below API 12, and null on newer ones. removeEldestEntry caps
	 * it at SOFT_CACHE_CAPACITY entries.
	 */
	private LinkedHashMap<String, Bitmap> sLowVersionHardBitmapCache;
	/**
	 * Second-level lookup, consulted by the getBitmapFrom*Cache methods after a hard-cache miss.
	 * SoftReferences let the garbage collector reclaim these bitmaps under memory pressure, so a
	 * hit still has to check for a cleared reference.
	 */
	private LinkedHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache;
	private LinkedHashMap<String, SoftReference<Bitmap>> sLowVersionSoftLocalBitmapCache;

	// 全图下载有自己的缓存机制，除了删除功能，不具备其他功能。
	private File mCacheDir;

	// 单例模式
	private static ImageDownloadManager mImageDownloadManager;
	
	// 保存当前远程全景图片加载线程，在退出当前界面时取消线程运行，避免无用线程的运行增加系统开销
	private List<FullBitmapDownloaderTask> fullBitmapDownloaderTasks = new ArrayList<ImageDownloadManager.FullBitmapDownloaderTask>();
	/**
	 * Pending local thumbnail loads keyed by file URL, kept so that clearAllLoadingTask can cancel
	 * them. loadLocally adds an entry, and the entry leaves when its task posts a result or when
	 * cancelPotentialLocalLoad supersedes it.
	 */
	private Map<String, AsyncTask<String, Void, Bitmap>> tasksMap = new HashMap<String, AsyncTask<String, Void, Bitmap>>();

	/**
	 * Callbacks for the full-image screen. They are called from Runnables posted to mHandler or
	 * from FullBitmapDownloaderTask.onPostExecute, so they run on the main thread when the
	 * instance was created there. The bitmap is null on failure, and isTimeout tells a read
	 * timeout apart from other failures.
	 */
	public interface OnDownloadedBitmapListener {
		/**
		 * 回调接收下载的模糊全景图
		 * @param fuzzyBitmap 下载的模糊bitmap
		 * @param position 对应的全景图索引
		 */
		void onDownloadedFuzzyBitmap(Bitmap fuzzyBitmap, int position);
		
		/**
		 * 回调接收下载的高清全景图
		 * @param bitmap
		 * @param isTimeout 下载是否超时
		 */
		void onDownloadedBitmap(Bitmap bitmap, int position, boolean isTimeout);
	}
	
	/**
	 * Optional, and every call site checks it for null. One listener serves the whole singleton,
	 * so a later setter call replaces the earlier screen's listener.
	 */
	private OnDownloadedBitmapListener mDownloadedBitmapListener;
	
	public void setDownloadedBitmapListener(OnDownloadedBitmapListener downloadedBitmapListener) {
		this.mDownloadedBitmapListener = downloadedBitmapListener;
	}

	/**
	 * Chooses the cache by SDK level: exactly one of sHardBitmapCache and
	 * sLowVersionHardBitmapCache is created, and the other stays null for the life of the
	 * instance.
	 */
	@SuppressLint("NewApi")
	public ImageDownloadManager() {
		// On Android versions that honour these flags, the platform may drop decoded pixels under
		// memory pressure and decode them again from the kept input.
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		mHandler = new Handler();

		// downloadFullBitmap writes full images under this directory as image_<id> files, and
		// getCacheFileNameByItemId builds that path.
		mCacheDir = DlnaApplication.getContext().getCacheDir();
		// The LRU budget is 2,097,152 bytes, counted by sizeOf below rather than by entry count.
		// Example: a 170x170 ARGB_8888 bitmap has 680 row bytes, so 680 * 170 = 115,600 bytes and
		// about 18 such bitmaps fit. An RGB_565 bitmap of the same size takes half that.
		final int memClass = 1024 * 1024 * 2;
		// LRU算法缓存图片
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			sHardBitmapCache = new LruCache<String, Bitmap>(memClass) {

				@Override
				protected int sizeOf(String key, Bitmap value) {
					/* 每行字节数乘以高度 */
					return value.getRowBytes() * value.getHeight();
				}
			};
		} else {
			// The map is access-ordered (third argument true), so get also refreshes an entry.
			// When a put raises the size to 16, removeEldestEntry drops the least recently used
			// entry, so at most 15 remain.
			sLowVersionHardBitmapCache = new LinkedHashMap<String, Bitmap>(
					SOFT_CACHE_CAPACITY, 0.75f, true) {
				private static final long serialVersionUID = 11L;

				@Override
				protected boolean removeEldestEntry(
						java.util.Map.Entry<String, Bitmap> eldest) {
					if (size() > SOFT_CACHE_CAPACITY) {
						return true;
					}
					return false;
				}
			};
		}
		
		// Same 15-entry access-ordered policy for the soft-reference map, which is created on
		// every SDK level.
		sSoftBitmapCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
				SOFT_CACHE_CAPACITY, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(
					java.util.Map.Entry<String, SoftReference<Bitmap>> eldest) {
				if (size() > SOFT_CACHE_CAPACITY) {
					return true;
				}
				return false;
			};
		};
	}

	/**
	 * Creates the shared instance lazily. The method is synchronized so two threads calling at
	 * once cannot build two instances with separate caches and task lists.
	 */
	public static synchronized ImageDownloadManager getInstance() {
		if (mImageDownloadManager == null) {
			mImageDownloadManager = new ImageDownloadManager();
		}
		return mImageDownloadManager;
	}

	/**
	 * 取消正在运行中的远程全景图下载任务，同时移出远程全景图下载线程队列。
	 */
	public void removeAllBitmapDownloadTasks() {
		LogUtil.w(TAG, "远程全图加载线程队列大小： " + fullBitmapDownloaderTasks.size());
		// Holds the list's monitor because getFullImage adds tasks to the same list under that
		// lock. Each entry is cancelled with interruption if it is still running and is then
		// removed through the iterator, so the list ends up empty.
		synchronized (fullBitmapDownloaderTasks) {
			Iterator<FullBitmapDownloaderTask> iterator = fullBitmapDownloaderTasks.iterator();
			while (iterator.hasNext()) {
				// 取消正在运行中的远程下载任务。
				synchronized (fullBitmapDownloaderTasks) {

					while (iterator.hasNext()) {
						FullBitmapDownloaderTask task = iterator.next();
						if (null != task && !task.isCancelled()) {
							LogUtil.d(TAG, "取消正在进行的远程任务 " + task.url);
							task.cancel(true);
						}
						iterator.remove();
					}

				}
			}
		}
	}

	/**
	 * 获取已下载图片
	 * 
	 * @param url
	 *            图片地址
	 * @param imageView
	 * @param r
	 * @param defaultImage
	 *            默认图片 null 表示不使用
	 */
	public void getThumbNails(String id, String url, ImageView imageView,
			Resources r, Bitmap defaultImage) {

		// Remote thumbnails are cached under the media id, not the URL, which matches the key
		// BitmapDownloaderTask passes to addBitmapToCache. A hit on a recycled bitmap shows
		// nothing and, unlike in getLocalThumbNails, does not start a reload.
		Bitmap bitmap = getBitmapFromCache(String.valueOf(id));

		if (bitmap == null) {
			LogUtil.d(TAG, "缓存无记录，直接下载");
			// 缓存没有则下载
			downloadDirectly(id, url, imageView, r, defaultImage);
		} else {
			/*
			 * 下载完毕 重复利用
			 */
			if (!bitmap.isRecycled()) {
				// Cancels a download still attached to this view for a different URL, so it stops
				// using the network. Once setImageBitmap replaces the DownloadedDrawable, that
				// task no longer matches the view in onPostExecute.
				cancelPotentialDownload(url, imageView);
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 获取本地文件  视频 音乐 图片 的角标显示
	 * 
	 * @param url
	 *            图片地址
	 * @param imageView
	 * @param r
	 * @param defaultImage
	 *            默认图片 null 表示不使用
	 */
	public void getLocalThumbNails(String id, int imageId, String mediaType, String url,
			ImageView imageView, Resources r, Bitmap defaultImage) {
		if (imageView == null) {
			return;
		}
		Bitmap bitmap = null;
		// 动态百页窗本地文件无url也无缩略图
		if (!TextUtils.isEmpty(url)) {
			// Local thumbnails are cached under the file URL. An empty URL skips the lookup and
			// goes straight to loadLocally, which still passes the media-store id.
			bitmap = getBitmapFromLocalCache(url, imageView);
		}
		
		// A recycled cached bitmap counts as a miss and is loaded again.
		if (bitmap==null||bitmap.isRecycled()) {
			/*
			 * 缓存中没有，加载缩略图
			 */
			loadLocally(id, imageId, mediaType, url, imageView, r, defaultImage);
		} else {
			imageView.setImageBitmap(bitmap);
		}

	}

	/**
	 * 获取全景图，非http地址先获取模糊图，后获取全景图。
	 * 
	 * @param mediaId
	 *            全景图对应的媒体ID
	 * @param url
	 * @param position
	 * @param imageView
	 * @param handler
	 *            界面对应的handler
	 */
	public void getFullImage(final int mediaId,
			final String url, final int position, final ImageView imageView,
			final Handler handler) {
		// Rejects empty URLs before the worker thread starts, which also keeps getPhotoMatrix from
		// running on an empty path.
		if (TextUtils.isEmpty(url)) {
			LogUtil.w(TAG, "输入URL为空,返回");
			return;
		}
		// Decoding runs on a plain thread, and every ImageView change is posted back through
		// mHandler. The fuzzy preview is posted before the full-image lookup begins, so the
		// listener receives it first.
		new Thread(new Runnable() {

			@Override
			public void run() {
				/*
				 * 非http地址先加载模糊图
				 */
				if (!url.startsWith("http")) {
					// Only URLs that do not start with http get a fuzzy preview, and a null
					// preview posts nothing.
					final Bitmap fuzzyBitmap = downloadFullFuzzyBitmap(url);
					if (fuzzyBitmap != null) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if (mDownloadedBitmapListener != null) {
									mDownloadedBitmapListener.onDownloadedFuzzyBitmap(fuzzyBitmap,
											position);
								}
							}
						});
					}
				}
				
				// Tries the URL as a local file first and then the image_<id> cache file. The
				// decoding happens here on the worker thread.
				final Bitmap bitmap = getFullBitmapFromLocalCache(url,
						String.valueOf(mediaId));

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// A miss has three cases. An existing local file whose decode returned
						// null gets no further action. Any other path starting with / shows the
						// loading-error toast. Any remaining URL starts a FullBitmapDownloaderTask
						// unless the view already has a pending task for the same URL.
						if (bitmap == null) {
								if (new File(url).exists()) {
									
								}else if(url.startsWith("/")){
									DlnaApplication.showToast(
											R.string.imageplayer_loading_exception,
											Toast.LENGTH_SHORT);
									
								}else if (cancelPotentialFullBitmapDownload(url,
										imageView)) {
									// 保证本机记录唯一，同一个任务不能同时运行
									try {
										LogUtil.i(TAG, "开始下载全图 " + "URL:" + url
												+ " id: " + mediaId);
										FullBitmapDownloaderTask task = new FullBitmapDownloaderTask(
												imageView, handler);
										// The placeholder drawable links the view to its task, and
										// that link is how cancelPotentialFullBitmapDownload and
										// onPostExecute recognize the current task.
										FullBitmapDownloadedDrawable drawable = new FullBitmapDownloadedDrawable(
												task);
										synchronized (fullBitmapDownloaderTasks) {
											fullBitmapDownloaderTasks.add(task);
										}
										imageView.setImageDrawable(drawable);
										// Both tags start false here. onPostExecute sets isLoaded
										// to true on success, timeout and failure, and sets
										// isTimeout to true on both failure paths.
										imageView.setTag(
												R.string.imageplayer_isLoaded_tag_key,
												false);
										imageView.setTag(
												R.string.imageplayer_isTimeout_tag_key,
												false);
										// The parameters are positional: url, media id and list
										// position, read in that order by doInBackground. The
										// position is a String.valueOf of an int, so onPostExecute
										// can parse it back.
										task.execute(new String[] { url,
												String.valueOf(mediaId),
												String.valueOf(position) });
										

									} catch (RejectedExecutionException ree) {
										// The executor refused the task. The task has already been
										// added to fullBitmapDownloaderTasks and stays there until
										// removeAllBitmapDownloadTasks clears it.
										LogUtil.e(TAG, " the task is rejected !! ");
									}
								}

						} else {
							/*
							 * 下载完毕 重复利用
							 */
							if (!bitmap.isRecycled()) {
								imageView.setImageBitmap(bitmap);
								if (mDownloadedBitmapListener != null) {
									mDownloadedBitmapListener.onDownloadedBitmap(bitmap, position, false);
								}
								LogUtil.i(TAG, "本地缓存命中 URL:" + url + " bitmap width:" + bitmap.getWidth() + " id : " + mediaId);
							}
							// Sent on every cache hit, even when the cached bitmap is recycled and
							// not shown, so the caller's loading indicator is dismissed in both
							// cases.
							sendDismissMSG(handler, position);
							imageView.setTag(R.string.imageplayer_isLoaded_tag_key,
									true);
							imageView.setTag(R.string.imageplayer_isTimeout_tag_key,
									false);
						}
					}
				});
			}
		}).start();
	}

	/* 发送消息以消除屏幕中间菊花 */
	private void sendDismissMSG(Handler handler, int position) {
		// Message codes 1996, 2000 and 1997 form the contract with the caller's Handler, which
		// tells the cases apart by what and reads the list position from arg1. downloadFullBitmap
		// also sends 1996 through sendEmptyMessage, so arg1 is 0 in that case.
		Message msg = new Message();
		msg.what = 1996;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}
	
	private void sendStartSlideMSG(Handler handler, int position) {
		Message msg = new Message();
		msg.what = 2000;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	/**
	 * 下载以及发送超时消息以提示
	 * 
	 * @param position
	 *            当前全景图的索引
	 * @param stringRes
	 *            超时提示的字符串资源的id
	 */
	private void sendStopSlideMSG(Handler handler, int position, int stringRes) {
		// arg2 carries a string resource id: common_loading_timeout after a read timeout, or
		// imageplayer_loading_exception after any other failure.
		Message msg = new Message();
		msg.what = 1997;
		msg.arg1 = position;
		msg.arg2 = stringRes;
		handler.sendMessage(msg);
	}

	/**
	 * 直接下载
	 * 
	 * @param url
	 * @param imageView
	 * @param r
	 * @param defaultImage
	 */
	private void downloadDirectly(String id, String url, ImageView imageView,
			Resources r, Bitmap defaultImage) {
		if (imageView == null) {
			return;
		}
		/*
		 * 本地缓冲不存在，更新列表 取消重复 下载下列
		 */
		try {
			// A null URL shows the default image at once and starts no task. A repeated request
			// for the URL already loading into this view also starts nothing.
			if (null == url) {
				imageView.setImageBitmap(defaultImage);
			} else if (cancelPotentialDownload(url, imageView)) {
				BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
				DownloadedDrawable downloadedDrawable = new DownloadedDrawable(
						task, r, defaultImage);
				// The DownloadedDrawable shows defaultImage while loading and ties the view to its
				// task.
				imageView.setImageDrawable(downloadedDrawable);
				// url comes first, then id; the id is the cache key used in onPostExecute.
				task.execute(new String[] { url, id });
			}
		} catch (RejectedExecutionException e) {
			// The executor is saturated, so the view keeps a placeholder whose task never runs.
			LogUtil.e(TAG, "Ignore RejectedExecutionException");
		}
	}

	/**
	 * 本地缩略图加载
	 * 
	 * @param imageId
	 *            数据库表的id
	 * @param mediaType
	 *            媒体类型
	 * @param url
	 *            可以是文件地址，也可以是绝对地址
	 * @param imageView
	 * @param r
	 * @param defaultImage
	 */
	private void loadLocally(String id, int imageId, String mediaType,
			String url, ImageView imageView, Resources r, Bitmap defaultImage) {
		try {
			// cancelPotentialLocalLoad returns false when an unfinished task for the same URL is
			// already attached, and that task is left to finish.
			if (cancelPotentialLocalLoad(url, imageView)) {
				LocalBitmapLoaderTask task = new LocalBitmapLoaderTask(
						imageView, defaultImage, url);
				LocalLoderDrawable downloadedDrawable = new LocalLoderDrawable(
						task, r, defaultImage);
				imageView.setImageDrawable(downloadedDrawable);
				// The parameters are the media-store id, the cache id and the media type, in the
				// order doInBackground reads them. An imageId of -1 means there is no media-store
				// row.
				task.execute(new String[] { String.valueOf(imageId), id,
						mediaType });
				// Registered under the URL so that clearAllLoadingTask can cancel it. A second
				// load of the same URL into another view replaces this map entry.
				tasksMap.put(url, task);
			}

		} catch (RejectedExecutionException e) {
			LogUtil.e(TAG, "Ignore RejectedExecutionException");
		}
	}

	/** 直接创建ImageView. 缓存图片，构造BitmapDrawable */
	public class DownloadedDrawable extends BitmapDrawable {
		/**
		 * Weak, so the placeholder does not keep an abandoned task alive. Once the task is
		 * collected, get returns null, and cancelPotentialDownload treats that as no pending task.
		 */
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask,
				Resources r, Bitmap defaultImage) {
			super(r, defaultImage);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(
					bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	/**
	 * 本地加载
	 */
	class LocalBitmapLoaderTask extends AsyncTask<String, Void, Bitmap> {
		private String id;
		private int origId;
		private String mediaType;
		private String url;
		/**
		 * Weak, so a task that outlives its view does not keep the view alive. onPostExecute also
		 * checks that the view still holds this task before drawing.
		 */
		private final WeakReference<ImageView> imageViewReference;
		/**
		 * Used to build the background LocalLoderDrawable that setImageBitmap places behind the
		 * fading image.
		 */
		private final Bitmap defaultBitmap;

		public LocalBitmapLoaderTask(ImageView imageView, Bitmap defaultImage,
				String url) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			defaultBitmap = defaultImage;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// An origId of -1 means there is no media-store row. In that case only image types
			// load anything, and they fetch through downloadFullBitmap using the URL and the
			// image_<id> cache file.
			origId = Integer.parseInt(params[0]);
			id = params[1];
			mediaType = params[2];
			Bitmap bitmap = null;
			if (origId != -1) {
				ContentResolver cr = DlnaApplication.getContext()
						.getContentResolver();

				// mediaType must be non-null. audio reads embedded album art, video reads the
				// media-store video MINI_KIND thumbnail, and any other type reads the image
				// MINI_KIND thumbnail.
				if (mediaType.equals("audio")) {
					bitmap = getMusicIcon(cr, url, origId);
				}else{
					if (mediaType.equals("video")){

						bitmap = MediaStore.Video.Thumbnails
								.getThumbnail(
										cr,
										origId,
										MediaStore.Video.Thumbnails.MINI_KIND,
										getOptions(url, VIDEO_ABBREVIATIVE_ICON_WIDTH, 
												VIDEO_ABBREVIATIVE_ICON_HEIGHT, 
												2));
					}else{
						bitmap = MediaStore.Images.Thumbnails
								.getThumbnail(
										cr,
										origId,
										MediaStore.Images.Thumbnails.MINI_KIND,
										getOptions(url, IMAGE_ABBREVIATIVE_ICON_WIDTH,
												IMAGE_ABBREVIATIVE_ICON_HEIGHT, 
												2));
					}
					//相册角标垂直显示
					if (mediaType.equals("image")){
						bitmap = getPhotoMatrix(url, bitmap);
					}
					
				}
				
			} else {
				if (!TextUtils.isEmpty(url) && "image".equals(mediaType)) {
					bitmap = downloadFullBitmap(url, id, this);
				}
			}
			// Successful results are cached under the URL, the key that getLocalThumbNails looks
			// up. For origId -1, downloadFullBitmap returns a 170x170 thumbnail built from the
			// cache file.
			if (bitmap != null) {
				addLocalBitmapToCache(url, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The map entry is removed before the ownership check, so a finished task is not kept
			// in tasksMap even when its bitmap is null.
			tasksMap.remove(url);
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final LocalBitmapLoaderTask localbitmapLoaderTask = getLocalBitmapLoaderTask(imageView);
				// Draws only if the view still holds this task in a LocalLoderDrawable or
				// LocalLoderTransitionDrawable. A list row reused for another file points at a
				// newer task, so this stale result is discarded.
				if (this == localbitmapLoaderTask) {
					// 取渐变时长 200 毫秒
					setImageBitmap(imageView, bitmap, this);
				}
			}
		}
		

		@Override
		protected void onCancelled(Bitmap result) {
			// Runs instead of onPostExecute after cancel. A bitmap already decoded is still shown
			// if the view still belongs to this task, and then the no-argument onCancelled runs.
			if (imageViewReference != null && result != null) {
				final ImageView imageView = imageViewReference.get();
				final LocalBitmapLoaderTask localbitmapLoaderTask = getLocalBitmapLoaderTask(imageView);
				if (this == localbitmapLoaderTask) {
					// 取渐变时长 200 毫秒
					setImageBitmap(imageView, result, this);
				}
			}
			onCancelled();
		}

		// 生成渐变动画
		private void setImageBitmap(final ImageView imageView,
				Bitmap bitmap, LocalBitmapLoaderTask task) {
			// The transition drawable also carries the task, so getLocalBitmapLoaderTask keeps
			// finding it after the fade starts. Once the task has finished,
			// cancelPotentialLocalLoad ignores it because its status is FINISHED.
			LocalLoderTransitionDrawable td = new LocalLoderTransitionDrawable(
					new Drawable[] {
							new ColorDrawable(android.R.color.transparent),
							new BitmapDrawable(DlnaApplication.getContext()
									.getResources(), bitmap) }, task);
			imageView.setBackgroundDrawable(new LocalLoderDrawable(task,
					DlnaApplication.getContext().getResources(), defaultBitmap));
			imageView.setImageDrawable(td);
			// Fades from the first layer to the bitmap over 200 milliseconds.
			td.startTransition(200);
		}

		/**
		 * 根据尺寸不同生成对应图片options
		 * 
		 * @param pathName
		 * @param width
		 * @param height
		 * @param sampleSize
		 *            缩放比例，0 表示按尺寸计算
		 * @return
		 */
		private BitmapFactory.Options getOptions(String pathName, int width, int height,
				int sampleSize) {
			// Reads only the bounds from the file first, so that computeSampleSize can see the
			// source size, then switches back to a full decode. If pathName is null or the file
			// cannot be opened, the options keep their defaults apart from the purgeable flags.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			FileInputStream fs = null;
			try {
				if (pathName != null) {
					fs = new FileInputStream(pathName);
					FileDescriptor fd = fs.getFD();
					options.inSampleSize = 1;
					options.inJustDecodeBounds = true;
					options.inDensity = GlobalVariables
							.getDENSITY_DPI();
					BitmapFactory.decodeFileDescriptor(fd, null, options);
					if (0 == sampleSize) {
						// With sampleSize 0, the target scales with screen density relative to 1.5
						// and to 240 dpi. Example: 130x130 on a density 1.5, 240 dpi screen gives
						// sale 1.0 and dpiScale 1.0, so minSideLength is 130 and maxNumOfPixels is
						// 130 * 130 * 2 = 33,800. On a density 3.0, 480 dpi screen both factors
						// are 2.0, which gives 520 and 135,200.
						float sale = (float) (GlobalVariables.getDENSITY() / 1.5);
						float dpiScale = GlobalVariables.getDENSITY_DPI() / 240f;
						int minSideLength = (int)(height * sale * dpiScale);
						int maxNumOfPixels = (int)(height * width * sale * dpiScale * 2.0f);
						
						options.inSampleSize = ThumbNailUtils.computeSampleSize(options, minSideLength, maxNumOfPixels);
					} else {
						options.inSampleSize = sampleSize;
					}
					// Bounds-only mode is switched off so the caller's decode returns pixels.
					// RGB_565 uses half the memory of ARGB_8888 and has no alpha.
					options.inJustDecodeBounds = false;
					options.inDither = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fs != null) {
						fs.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return options;
		}

		/**
		 * 按较小的比例等比缩放
		 * 
		 * @param source
		 * @param sourceWidth
		 * @param sourceHeight
		 * @param iconWidth
		 * @param iconHeight
		 * 
		 * @return
		 */
		private Bitmap createBigScaled(Bitmap source, int sourceWidth,
				int sourceHeight, int iconWidth, int iconHeight) {
			// Scales uniformly by the smaller of the two ratios, so the result fits inside the
			// icon box. Example: a 100x50 source with a 130x130 icon gives widthScale 1.3 and
			// heightScale 2.6; both become 1.3 and the output is 130x65. If the chosen scale is
			// within 0.01 of 1, the source is returned unchanged.
			float widthScale = iconWidth / (float) sourceWidth;
			float heightScale = iconHeight / (float) sourceHeight;
			int newWidth = sourceWidth;
			int newHeight = sourceHeight;
			int offsetX = 0;
			int offsetY = 0;

			// Ratios within 0.01 of each other are kept as they are.
			if (Math.abs(widthScale - heightScale) < 0.01f) {
				// 比例接近，保持不变
			} else if (widthScale > heightScale) {

				widthScale = heightScale;

			} else {

				heightScale = widthScale;

			}

			if (Math.abs(widthScale - 1.0f) < 0.01f) {

				LogUtil.d(TAG, "Scaled-----1");

			} else {

				Matrix matrix = new Matrix();

				matrix.preScale(widthScale, heightScale);

				LogUtil.d(
						TAG,
						"---------->"
								+ ("(" + widthScale + "," + heightScale + ")")
								+ ("(" + offsetX + "," + offsetY + ","
										+ newWidth + "," + newHeight + ")"));

				// The whole source is the crop rectangle, the matrix does the resizing, and
				// filtering is on for smoother scaling.
				source = Bitmap.createBitmap(source, offsetX, offsetY,
						newWidth, newHeight, matrix, true);
			}

			return source;
		}

		/*
		 * 大于目标尺寸时截取缩略图，否则等比缩放
		 */
		protected final Bitmap calculateScaledBitmap(final Bitmap source,
				final int width, final int height) {
			// A source larger than the box on both axes is centre-cropped to exactly width x
			// height by extractThumbnail; one that is smaller on either axis is scaled to fit
			// instead. Example with 130x130: a 600x400 cover is cropped, and a 300x100 cover is
			// scaled by about 0.43 to 130x43.
			Bitmap result = null;

			if (source != null) {
				final int sourceWidth = source.getWidth();
				final int sourceHeight = source.getHeight();
				// 缩略图适配截取整图
				if ((sourceWidth > width) && (sourceHeight > height)) {
					LogUtil.i(TAG, "extractThumbnail-----" + sourceWidth + ","
							+ sourceHeight);
					result = ThumbnailUtils.extractThumbnail(source, width,
							height);
					// Once a new bitmap replaces the source, the source is recycled, so callers
					// must not use it afterwards. If the same object comes back, it is kept.
					if (source != result && (!source.isRecycled())) {
						source.recycle();
					}
				} else {
					LogUtil.i(TAG, "createScaledBitmap-----" + sourceWidth + ","
							+ sourceHeight);
					result = createBigScaled(source, sourceWidth, sourceHeight,
							width, height);

					if (source != result && (!source.isRecycled())) {
						source.recycle();
					}
				}

			}
			return result;
		}

		/**
		 * On API 10 and above, the picture is read from the audio file's embedded tag. Below that,
		 * the media store's albumart URI for the id is opened. Any failure is logged and yields
		 * null, which leaves the placeholder's default image in place.
		 */
		@SuppressLint("NewApi")
		private Bitmap getMusicIcon(final ContentResolver cr,
				final String musicUrl, final int musicId) {
			Bitmap bm = null;
			// 从音频文件中提取内嵌的专辑图片
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				LogUtil.d(TAG, "Retriever musicUrl-----$" + musicUrl);
				MediaMetadataRetriever mmr = null ;
				try {
					mmr = new MediaMetadataRetriever();
					mmr.setDataSource(musicUrl);
					byte[] album = mmr.getEmbeddedPicture();
					if (album != null) {
						bm = BitmapFactory.decodeByteArray(album, 0,
								album.length, getOptions(musicUrl, 
										130,
										130,
										0));
						// Fits the decoded cover to 130x130, recycling the original when a new
						// bitmap is made.
						bm = calculateScaledBitmap(bm, 
								130, 
								130);
					}
				} catch (Throwable e2) {
					LogUtil.w(TAG, e2);
				} finally{
					// release sits in finally so the native retriever is freed on every path,
					// including decode errors.
					if (mmr != null) {
						try {
							mmr.release();
						} catch (java.io.IOException e) {
							LogUtil.w(TAG, e);
						}
					}
				}

			} else {

				// Fallback for devices below API 10: the media store serves album art under this
				// path for the numeric id.
				final Uri uri = Uri.parse("content://media/"
						+ "external/audio/media/" + musicId + "/albumart");

				LogUtil.d(TAG, "uri-----$" + uri);

				ParcelFileDescriptor pfdin = null ;	
				try {

					pfdin = cr.openFileDescriptor(uri, "r");

					if (pfdin != null) {

						bm = BitmapFactory.decodeFileDescriptor(
								pfdin.getFileDescriptor(), null,getOptions(musicUrl, 
										130,
										130,
										0));
					}
				} catch (Throwable e) {
					LogUtil.w(TAG, "" + e);
				}finally{
					if (pfdin != null) {
						try {
							pfdin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			return bm;

		}
	}

	/** 用于更新listview的渐变动画 */
	public class LocalLoderTransitionDrawable extends TransitionDrawable {

		private final WeakReference<LocalBitmapLoaderTask> mTaskReference;

		public LocalLoderTransitionDrawable(Drawable[] layers,
				LocalBitmapLoaderTask task) {
			super(layers);
			mTaskReference = new WeakReference<LocalBitmapLoaderTask>(task);
		}

		public LocalBitmapLoaderTask getLocalBitmapLoaderTask() {
			return mTaskReference.get();
		}
	}

	/** 用于ListView数据显示 */
	public class LocalLoderDrawable extends BitmapDrawable {

		/**
		 * Placeholder shown while a local load runs. It draws the default image and lets
		 * getLocalBitmapLoaderTask find the task.
		 */
		private final WeakReference<LocalBitmapLoaderTask> localBitmapLoaderTaskReference;

		public LocalLoderDrawable(LocalBitmapLoaderTask task, Resources r,
				Bitmap defaultImage) {
			super(r, defaultImage);
			localBitmapLoaderTaskReference = new WeakReference<LocalBitmapLoaderTask>(
					task);
		}

		public LocalBitmapLoaderTask getLocalBitmapLoderTask() {
			return localBitmapLoaderTaskReference.get();
		}
	}

	/**
	 * 通过一个task下载图片
	 */
	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Set only when doInBackground starts. Until then cancelPotentialDownload sees null and
		 * cancels the task instead of treating it as a duplicate.
		 */
		private String url;
		private String id;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			id = params[1];
			return downloadBitmap(url, this);
		}

		/**
		 * 数据显示
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// A cancelled task neither shows its result nor caches it, because addBitmapToCache
			// ignores a null bitmap.
			if (isCancelled()) {
				bitmap = null;
			}

			// Cached under the id, the key getThumbNails reads. Below API 12, addBitmapToCache
			// stores nothing.
			addBitmapToCache(id, bitmap);

			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				if (this == bitmapDownloaderTask) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}

	}

	/**
	 * 为全景图定制的全景图下载线程。 用于显示全景图和以及对应的缩略图。
	 */
	class FullBitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private String url;
		/**
		 * Written by downloadFullBitmap on the background thread and read in onPostExecute, which
		 * AsyncTask runs after doInBackground completes.
		 */
		private boolean isTimeoutOccur = false;
		private String id;
		/** 当前网络图片在listview上所处的position */
		private String position;
		/**
		 * The caller's Handler that receives the dismiss and slide messages; inside this class it
		 * shadows the outer mHandler.
		 */
		private Handler mHandler = null;
		private final WeakReference<ImageView> imageViewReference;

		public FullBitmapDownloaderTask(ImageView imageView, Handler _handler) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			mHandler = _handler;
		}

		public Handler getHandler() {
			return mHandler;
		}

		public boolean isTimeoutOccur() {
			return isTimeoutOccur;
		}

		public void setTimeoutOccur(boolean isTimeoutOccur) {
			this.isTimeoutOccur = isTimeoutOccur;
		}

		public String getPosition() {
			return position;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			id = params[1];
			position = params[2];
			return downloadFullBitmap(url, id, this);
		}

		/**
		 * 数据显示
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// There are three outcomes. A bitmap is shown only if this task still owns the view,
			// followed by dismiss and start-slide messages. Otherwise a read timeout or any other
			// failure sends dismiss and stop-slide messages and notifies the listener with null.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null) {
				final ImageView imageView = imageViewReference.get();

				if (null != imageView)
					if (bitmap != null) {
						final FullBitmapDownloaderTask fullBitmapDownloaderTask = getFullBitmapDownloaderTask(imageView);
						if (this == fullBitmapDownloaderTask) {
							imageView.setImageBitmap(bitmap);
							if (mDownloadedBitmapListener != null) {
								mDownloadedBitmapListener.onDownloadedBitmap(bitmap, 
										Integer.parseInt(position), isTimeoutOccur);
							}
							int position = Integer.parseInt(this.position);
							LogUtil.e(TAG, "DownloadTask completed: "
									+ position);
							sendDismissMSG(mHandler, position);
							//图片下载成功，通知开始幻灯片
							sendStartSlideMSG(mHandler, position);
							imageView.setTag(
									R.string.imageplayer_isLoaded_tag_key, true);
							imageView.setTag(
									R.string.imageplayer_isTimeout_tag_key,
									false);
						}
					} else if (isTimeoutOccur) {
						int position = Integer.parseInt(this.position);
						LogUtil.w(TAG, "DownloadTask timeout: " + position);
						imageView.setTag(
								R.string.imageplayer_isTimeout_tag_key, true);
						imageView.setTag(
								R.string.imageplayer_isLoaded_tag_key,
								true);
						sendDismissMSG(mHandler, position);
						sendStopSlideMSG(mHandler, position,
								R.string.common_loading_timeout);
						if (mDownloadedBitmapListener != null) {
							mDownloadedBitmapListener.onDownloadedBitmap(null, position, true);
						}
					} else {
						int p = Integer.parseInt(this.position);
						imageView.setTag(R.string.imageplayer_isTimeout_tag_key,
								true);
						imageView.setTag(
								R.string.imageplayer_isLoaded_tag_key,
								true);
						LogUtil.w(TAG, "onPostExecute: bitmap is null, index is "
								+ this.getPosition());
						/*
						 * 图片加载失败后，关闭“加载中”提示并停止幻灯片
						 */
						sendDismissMSG(mHandler, p);
						sendStopSlideMSG(mHandler, p,
								R.string.imageplayer_loading_exception);
						if (mDownloadedBitmapListener != null) {
							mDownloadedBitmapListener.onDownloadedBitmap(null, p, isTimeoutOccur);
						}
						
					}
			} else {
				LogUtil.w(TAG, "ImageView reference is null");
			}
		}

	}

	/**
	 * 取消重复下载
	 * 
	 * @param url
	 * @param imageView
	 * @return
	 */
	private static boolean cancelPotentialDownload(String url,
			ImageView imageView) {
		// Returns true when the caller should start a new task: either no task is attached, or the
		// attached task was for another URL and has just been cancelled with interruption. Returns
		// false when the attached task is already loading this URL.
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// 相同的任务已经在执行
				return false;
			}
		}
		return true;
	}

	/**
	 * 取消重复本地读取
	 * 
	 * @param url
	 * @param imageView
	 * @return
	 */
	private boolean cancelPotentialLocalLoad(String url, ImageView imageView) {
		// An empty URL always allows a new load, and only unfinished tasks are considered. An
		// attached task with a different URL is cancelled and removed from tasksMap, and one with
		// the same URL blocks the duplicate. One with an empty URL is left running while the new
		// load still starts.
		if (!TextUtils.isEmpty(url)) {
			LocalBitmapLoaderTask bitmapLoaderTask = getLocalBitmapLoaderTask(imageView);
			if (bitmapLoaderTask != null
					&& bitmapLoaderTask.getStatus() != AsyncTask.Status.FINISHED) {
				String bitmapUrl = bitmapLoaderTask.url;
				if (!TextUtils.isEmpty(bitmapUrl)){
					if (TextUtils.isEmpty(bitmapUrl) || !bitmapUrl.equals(url)) {
						bitmapLoaderTask.cancel(true);
						tasksMap.remove(bitmapUrl);
					}else{
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * 取消远程全景，其任务线程运行还未结束前重复下载
	 * 
	 * @param url
	 * @param imageView
	 * @return
	 */
	private static boolean cancelPotentialFullBitmapDownload(String url,
			ImageView imageView) {
		// Same rule as cancelPotentialDownload, applied to full images. The task's url is set only
		// in doInBackground, so a task that has not started yet is cancelled.
		FullBitmapDownloaderTask bitmapDownloaderTask = getFullBitmapDownloaderTask(imageView);
		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// 相同的任务已经在执行
				return false;
			}
		}
		return true;
	}

	private static FullBitmapDownloaderTask getFullBitmapDownloaderTask(
			ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof FullBitmapDownloadedDrawable) {
				FullBitmapDownloadedDrawable downloadedDrawable = (FullBitmapDownloadedDrawable) drawable;
				return downloadedDrawable.getFullBitmapDownloaderTask();
			}
		}
		return null;
	}

	private static LocalBitmapLoaderTask getLocalBitmapLoaderTask(
			ImageView imageView) {
		if (imageView != null) {
			// Checks both drawable types because after loading the view holds a
			// LocalLoderTransitionDrawable instead of the placeholder. Any other drawable means
			// there is no task.
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof LocalLoderDrawable) {
				LocalLoderDrawable downloadedDrawable = (LocalLoderDrawable) drawable;
				return downloadedDrawable.getLocalBitmapLoderTask();
			} else if (drawable instanceof LocalLoderTransitionDrawable) {
				LocalLoderTransitionDrawable downloadedDrawable = (LocalLoderTransitionDrawable) drawable;
				return downloadedDrawable.getLocalBitmapLoaderTask();
			}
		}
		return null;
	}

	private static BitmapDownloaderTask getBitmapDownloaderTask(
			ImageView imageView) {
		if (imageView != null) {
			// Returns null for any drawable other than the placeholder, including the plain
			// BitmapDrawable that setImageBitmap sets after a cache hit.
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	/**
	 * 常用的下载图片方法
	 * 
	 * @param url
	 * @return
	 */
	private Bitmap downloadBitmap(String url, BitmapDownloaderTask task) {

		// Creates a new client for each call and closes it in finally. The task is polled for
		// cancellation between the blocking steps, and the method returns null as soon as the task
		// is cancelled.
		final HttpClient client = AndroidHttpClient.newInstance("Android");

		final HttpGet getRequest = new HttpGet(url);
		try {

			HttpResponse response = client.execute(getRequest);
			if (task.isCancelled()) {

				return null;
			}

			int statusCode = response.getStatusLine().getStatusCode();
			if (task.isCancelled()) {

				return null;
			}
			/* 服务繁忙返回503时延时重试 */
			if (statusCode != HttpStatus.SC_OK) {
				int i = 0;
				// Only status 503 is retried, after a random pause of 0 to 199 ms, and the
				// previous body is consumed before each request is sent again. The counter allows
				// five retries: on the sixth pass ++i reaches 6 and the method gives up.
				while (statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE) {

					if (++i == 6) {

						LogUtil.w(TAG, "Error " + statusCode
								+ " while retrieving bitmap from " + url);

						return null;
					}
					if (task.isCancelled()) {

						return null;
					}

					LogUtil.i(TAG, "Socket connection busy, retry "
							+ i + " while retrieving bitmap from " + url);

					try {
						/* 延时一会继续请求 */
						Thread.sleep((long) (200 * Math.random()));
					} catch (InterruptedException e) {

						LogUtil.i(TAG, "Thread interrupted " + i
								+ " while retrieving bitmap from " + url);
					}
					if (task.isCancelled()) {

						return null;
					}
					if (response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
					response = client.execute(getRequest);
					if (task.isCancelled()) {

						return null;
					}
					statusCode = response.getStatusLine().getStatusCode();
				}
			}
			if (task.isCancelled()) {

				return null;
			}
			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					if (task.isCancelled()) {

						return null;
					}
					inputStream = entity.getContent();
					if (task.isCancelled()) {

						return null;
					}

					// BitmapFactory reads through FlushedInputStream so that skip makes progress
					// even when the network stream's own skip returns 0.
					return BitmapFactory.decodeStream(new FlushedInputStream(
							inputStream));
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}

					// consumeContent runs in finally, so the entity is released even when decoding
					// throws.
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			// abort drops the connection so that a failed request does not hold the client's
			// resources.
			getRequest.abort();
			LogUtil.e(TAG, "I/O error while retrieving bitmap from " + url, e);
		} catch (IllegalStateException e) {
			getRequest.abort();
			LogUtil.w(TAG, "Incorrect URL: " + url);
		} catch (Exception e) {
			getRequest.abort();
			LogUtil.e(TAG, "Error while retrieving bitmap from " + url, e);
		} finally {
			if ((client instanceof AndroidHttpClient)) {
				((AndroidHttpClient) client).close();
			}
		}
		return null;
	}

	/**
	 * 根据图片的URL获取对应的全景图模糊图片。
	 * 
	 * @param url
	 *            全景图的URL
	 * @return 对应的全景图模糊图片。
	 */
	private Bitmap downloadFullFuzzyBitmap(String url) {
		// The preview goes through getPhotoMatrix, so it is rotated the same way as the full
		// image.
		Bitmap bitmap = Util.createFuzzyBitmap(url);
		bitmap = getPhotoMatrix(url, bitmap);
		return bitmap;
	}

	/**
	 * 根据图片的URL获取对应的全景图高清画。
	 * 
	 * @param url
	 *            全景图在服务器上的URL
	 * @return 对应的全景图清晰画面
	 */
	private Bitmap downloadFullBitmap(String url, String id,
			AsyncTask<String, Void, Bitmap> task) {
		// Works in two passes on the task's background thread. If image_<id> exists, it is decoded
		// and returned: as the EXIF-rotated full bitmap for FullBitmapDownloaderTask, or as a
		// 170x170 thumbnail for LocalBitmapLoaderTask. Otherwise the URL is fetched into that
		// file, and the method calls itself again so that the second pass decodes from disk.
		Bitmap bitmap = null;
		// 如果缓存中存在，直接返回。
		String fullImageCacheLocation = getCacheFileNameByItemId(id);
		File cacheFile = new File(fullImageCacheLocation);
		boolean isDownloadException = false;
		if (cacheFile.exists()) {
			if (task instanceof FullBitmapDownloaderTask) {
				LogUtil.i(
						TAG,
						"本地缓存存在，返回。 " + "Index: "
								+ ((FullBitmapDownloaderTask) task).getPosition()
								+ " Size: " + cacheFile.length() / 1024 + "KB");
				bitmap = Util.creatBitmapFromFile(fullImageCacheLocation);
				bitmap = getPhotoMatrix(url, bitmap);
				// A cache file that fails to decode sends what 1996 with arg1 0 to dismiss the
				// caller's indicator. The method then returns null and leaves the file in place.
				if (bitmap == null) {
					LogUtil.w(TAG, "解析本地缓存错误。 "
							+ "Index: "
							+ ((FullBitmapDownloaderTask) task).getPosition());
					((FullBitmapDownloaderTask) task).getHandler().sendEmptyMessage(
							1996);
				}
				return bitmap;
			} else if (task instanceof LocalBitmapLoaderTask) {
				bitmap = Util.createThumbNailBitmap(fullImageCacheLocation,
						IMAGE_ABBREVIATIVE_ICON_WIDTH, 
						IMAGE_ABBREVIATIVE_ICON_HEIGHT);
				return bitmap;
			}
			
		}
		// A finished or cancelled task skips the download and gets null.
		if (task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled()) {
			File parentFile = cacheFile.getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				// 图片下载缓存目录不存在，创建目录
				if (!parentFile.mkdirs()) {
					LogUtil.e(TAG, parentFile.getPath() + " is mkdir failed!");
				}
			}

			HttpClient httpClient = null;
			InputStream is = null;
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				httpClient = AndroidHttpClient.newInstance("Android");
				HttpGet request = new HttpGet(url);
				// 设置读取超时
				// 单位: 毫秒
				HttpParams params = new BasicHttpParams();
				// Only the read timeout is set. A wait of more than 30 seconds for data throws
				// SocketTimeoutException, which is handled below.
				HttpConnectionParams.setSoTimeout(params, SOCKET_TIME_OUT);
				request.setParams(params);
				HttpResponse response = httpClient.execute(request);
				// Any status other than 200 counts as a failure, and unlike downloadBitmap nothing
				// is retried here.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					isDownloadException = true;
					return null;
				}
				HttpEntity entity = response.getEntity();
				// Has CacheFileUtils make room for the length the entity reports before the file
				// is written.
				CacheFileUtils.allocateSpaceToCreateNewFile(entity
						.getContentLength());

				// 取消当前下载任务。
				if (task.isCancelled()) {
					return null;
				}
				is = entity.getContent();
				bis = new BufferedInputStream(is);

				// Opening the FileOutputStream creates or truncates image_<id>, so any later
				// failure leaves a partial file, which the finally block deletes.
				bos = new BufferedOutputStream(new FileOutputStream(cacheFile));
				// 取消当前下载任务。
				if (task.isCancelled()) {
					return null;
				}
				// Copies in 8 KB chunks until read returns -1, then flushes.
				byte[] buf = new byte[8192];
				int len = 0;

				while (true) {
					len = bis.read(buf);
					if (len == -1) {
						bos.flush();
						break;
					}
					bos.write(buf, 0, len);
				}
			} catch (SocketTimeoutException e) {
				// Only this branch marks the task as timed out, so onPostExecute reports
				// common_loading_timeout instead of the general error.
				LogUtil.w(TAG, "Socket Timeout, url is " + url);
				isDownloadException = true;
				if (task instanceof FullBitmapDownloaderTask) {
					((FullBitmapDownloaderTask) task).setTimeoutOccur(true);
				}
			} catch (OutOfMemoryError e) {
				LogUtil.w(TAG, e);
				isDownloadException = true;
				LogUtil.w(TAG, "BitmapFactory.decodeFile OutOfMemoryError!!!");
			} catch (IOException e) {
				LogUtil.w(TAG, "IOException occurs, url is " + url);
				isDownloadException = true;
				LogUtil.w(TAG, e);
			} catch (Throwable e) {
				isDownloadException = true;
				LogUtil.w(TAG, "BitmapFactory.decodeFile Throwable!!!");
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (bis != null) {
						bis.close();
					}
					if (is != null) {
						is.close();
					}
					if ((httpClient instanceof AndroidHttpClient)) {
						((AndroidHttpClient) httpClient).close();
					}
					/*
					 * 在下载异常的情况下，删除用于写入数据的缓存文件。
					 */
					if (isDownloadException) {
						if (cacheFile.exists()) {
							LogUtil.i(
									TAG,
									"删除非法的缓存文件。" + " URL: " + url);
							if (!cacheFile.delete()) {
								LogUtil.e(TAG, cacheFile.getPath()
										+ " is delete failed!");
							}
						}
					}

				} catch (Exception e) {
					LogUtil.w(TAG, e);
				}
			}
			// 取消当前下载任务。
			if (task.isCancelled() || isDownloadException) {
				bitmap = null;
			} else {
				bitmap = downloadFullBitmap(url, id, task);
			}
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	//相册处理图片垂直显示
	private Bitmap getPhotoMatrix(String picPath,Bitmap bitmap){
		// Only paths ending in .jpg, in any case, are examined; picPath must be non-null and at
		// least four characters long, or substring throws. Orientations 90, 180 and 270 rotate
		// about the centre, so a 400x300 bitmap tagged ROTATE_90 comes back 300x400. Any other
		// tag, a null bitmap or an EXIF read that fails returns the input as is.
		if (picPath.substring(picPath.length()-4).equalsIgnoreCase(".jpg")){
				ExifInterface exifInterface = null;
				try {
					exifInterface = new ExifInterface(picPath);
					int degreeTag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
					int degree = 0;
					if (degreeTag == ExifInterface.ORIENTATION_ROTATE_90){
						degree = 90;
					}else if (degreeTag == ExifInterface.ORIENTATION_ROTATE_180){
						degree = 180;
					}else if (degreeTag == ExifInterface.ORIENTATION_ROTATE_270){
						degree = 270;
					}
					if (degree != 0 && bitmap != null){
						Matrix matrix = new Matrix();
						matrix.postRotate(degree, (float)bitmap.getWidth()/2, (float)bitmap.getHeight()/2);
						bitmap = Bitmap.createBitmap(bitmap, 0,
							0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return bitmap;
	}
	
	@SuppressLint("NewApi")
	private void addBitmapToCache(String url, Bitmap bitmap) {
		// Remote thumbnails go only to the LRU cache, so below API 12 this stores nothing.
		if (bitmap != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				sHardBitmapCache.put(url, bitmap);
			}
		}
	}

	/**
	 * 
	 * @param url
	 * @param bitmap
	 */
	@SuppressLint("NewApi")
	private void addLocalBitmapToCache(String url, Bitmap bitmap) {
		// Local thumbnails go to whichever hard cache exists at this SDK level.
		if (bitmap != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				sHardBitmapCache.put(url, bitmap);
			} else {
				sLowVersionHardBitmapCache.put(url, bitmap);
			}
		}
	}

	@SuppressLint("NewApi")
	private Bitmap getBitmapFromCache(String url) {
		// Checks the hard cache first, then the soft-reference map. A cleared SoftReference yields
		// null, which callers treat as a miss.
		Bitmap bitmap = null;
		// 获取 lru算法缓存
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			bitmap = sHardBitmapCache.get(url);
		} else {
			bitmap = sLowVersionHardBitmapCache.get(url);
		}

		if (bitmap != null) {
			LogUtil.d(TAG, "一级缓存命中");
		} else {
			// 缓存中没有
			// 从软引用缓存中获取
			SoftReference<Bitmap> bitmapReference = sSoftBitmapCache
					.get(url);
			if (bitmapReference != null) {
				// 从软引用缓存中获取
				bitmap = bitmapReference.get();
				if (bitmap!=null) {
					LogUtil.d(TAG, "二级缓存命中");
				}
			}
		}

		return bitmap;
	}

	@SuppressLint("NewApi")
	private Bitmap getBitmapFromLocalCache(String url, ImageView imageView) {
		// Same two-level lookup as getBitmapFromCache, keyed by the local file URL.
		Bitmap bitmap = null;
		// 获取 lru算法缓存
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			bitmap = sHardBitmapCache.get(url);
		} else {
			bitmap = sLowVersionHardBitmapCache.get(url);
		}

		if (bitmap != null) {
			LogUtil.d(TAG, "一级缓存命中");
		} else {
			// 缓存中没有
			// 从软引用缓存中获取
			SoftReference<Bitmap> bitmapReference = sSoftBitmapCache
					.get(url);
			if (bitmapReference != null) {
				// 从软引用缓存中获取
				bitmap = bitmapReference.get();
				if (bitmap!=null) {
					LogUtil.d(TAG, "二级缓存命中");
					return bitmap;
				}
			}
			
		}
		return bitmap;
	}

	/**
	 * 全景图缓存，通过ItemId命中 缓存文件：手机缓存目录+image_+id
	 * 
	 * @param url
	 *            全景图地址
	 * @param id
	 *            媒体库id
	 * @return 缓存中的全景图片
	 */
	@SuppressLint("NewApi")
	private Bitmap getFullBitmapFromLocalCache(String url, String id) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// A URL that names an existing file is decoded directly; otherwise the downloaded
		// image_<id> copy is tried. Either result then goes through getPhotoMatrix with the
		// original URL.
		if (new File(url).exists()){
			bitmap = Util.creatBitmapFromFile(url);
		}else{
			String fullImageCacheLocation = getCacheFileNameByItemId(id);
			File cacheFile = new File(fullImageCacheLocation);
			if (cacheFile.exists()) {
				bitmap = Util.creatBitmapFromFile(cacheFile.getAbsolutePath());
			}
			
		}
		bitmap = getPhotoMatrix(url, bitmap);
		return bitmap;
	}

	/**
	 * 根据媒体库指定的文件id获取全景图对应的缓存文件。
	 * 
	 * @param id
	 *            媒体库id
	 * @return 该图片的缓存文件路径
	 */
	private String getCacheFileNameByItemId(String id) {
		// Example: a cache directory of /cache and id 42 give /cache/image_42, and the separator
		// is added only when missing. The same id always maps to the same file, which is how
		// downloadFullBitmap and getFullBitmapFromLocalCache share downloads.
		String url = mCacheDir.getAbsolutePath();
		// 目录末尾是否有分隔符
		if (!url.endsWith(System.getProperty("file.separator"))) {
			url += System.getProperty("file.separator");
		}
		url += "image_" + id;
		return url;
	}

	public class FullBitmapDownloadedDrawable extends BitmapDrawable {

		private final WeakReference<FullBitmapDownloaderTask> fullBitmapDownloaderTaskReference;

		/**
		 * Built without a bitmap; its only role is to let getFullBitmapDownloaderTask find the
		 * task from the view.
		 */
		public FullBitmapDownloadedDrawable(
				FullBitmapDownloaderTask bitmapDownloaderTask) {
			fullBitmapDownloaderTaskReference = new WeakReference<ImageDownloadManager.FullBitmapDownloaderTask>(
					bitmapDownloaderTask);
		}

		public FullBitmapDownloaderTask getFullBitmapDownloaderTask() {
			return fullBitmapDownloaderTaskReference.get();
		}
	}

	@SuppressLint("NewApi")
	public void clearCache() {
		LogUtil.w("CacheTrace", "内存清理");
		// API level 12 is HONEYCOMB_MR1, the same split the constructor used, so each branch
		// touches only the caches that exist on this device.
		if (Build.VERSION.SDK_INT >= 12) {
			sHardBitmapCache.evictAll();
			sSoftBitmapCache.clear();
		} else {
			sLowVersionHardBitmapCache.clear();
			if (sLowVersionSoftLocalBitmapCache != null) {
				sLowVersionSoftLocalBitmapCache.clear();
			}
		}

	}

	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			// InputStream.skip may return 0 before the end of the stream. Reading one byte then
			// tells a stall apart from the end: a byte read counts as one skipped, while -1 stops
			// the loop. Example: asking to skip 10 with 3 bytes left returns 3.
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in
						.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * 取消全部后台加载任务。
	 */
	public synchronized void clearAllLoadingTask() {
		// Cancels every local load in tasksMap and empties the map, then cancels every full-image
		// task. The full-image list itself is emptied only by removeAllBitmapDownloadTasks.
		Collection<AsyncTask<String, Void, Bitmap>> coll = tasksMap.values();
		for (AsyncTask<String, Void, Bitmap> task : coll) {
			task.cancel(true);
		}

		tasksMap.clear();
		for (AsyncTask<String, Void, Bitmap> task : fullBitmapDownloaderTasks) {
			task.cancel(true);
		}

	}
	
	public void clearCahceFiles(){
		// Deletes cache files through CacheFileUtils; the in-memory caches are cleared separately
		// by clearCache.
		CacheFileUtils.clearCacheFiles();
	}

}
