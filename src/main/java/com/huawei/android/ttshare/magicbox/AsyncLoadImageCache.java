/*
 * Keeps a two-level thumbnail cache behind a single shared instance. Bitmaps are held in memory
 * keyed by URL and also saved as JPEG files in the app's files directory, named from the URL's
 * hash. addAsyncLoadImage tries memory first, then the saved file decoded with a sample size, and
 * otherwise starts an AsyncLoadImage task. That task downloads the image, shrinks it to 120x120,
 * stores it at both levels and shows it. mCache and mCacheUrlList are updated together, the list
 * recording insertion order so the oldest entries go first; the files directory is trimmed by
 * modification time when it grows past its limit.
 */
package com.huawei.android.ttshare.magicbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.huawei.android.ttshare.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncLoadImageCache {
	
	/**
	 * Byte limits for the files directory: trimming starts at 10 MB and stops once the total falls
	 * below half of that.
	 */
	private static final int MAX_FOLDER_CAPACITY = 10 * 1024 * 1024;	//文件夹最大容量申明
	
	private static final int WHEN_FOLDER_FULL_DELETE_PIC_CAPACITY = MAX_FOLDER_CAPACITY / 2; 	//文件夹满时要删除图片占用的最总容量
	
	private static final String CACHE_FILE_TAG = "cache_";
	
	/**
	 * Memory-cache limits: once the URL list grows past 300 entries, the 150 oldest are removed
	 * before the next insert.
	 */
	private static final int WHEN_CACHE_FULL_DELETE_PIC_CAPACITY = 150; 	//缓存满时要删除的图片数量
	
	/** 最多只能存放300张pic catch */
	private static final int MAX_CACHE_CAPACITY = 300;
	
	/** 依赖的上下文对象. */
	private static Context mContext = null;
	
	/** 用于缓存图片的集合. */
	private final ConcurrentHashMap<String, Bitmap> mCache;
	
	
	private static final String TAG = "AsyncLoadImageCache";
	
	/** Cache thumbnail bitmap */
	private final ArrayList<String> mCacheUrlList;
	
	/** 单例模式下当前类的实例. */
	private static AsyncLoadImageCache asyncLoadImage = null;

	/**
	 * 
	 * @descp AsyncLoadImageCache类的基础构造函数
	 * 
	 * @param context
	 *            传入的上下文对象
	 */
	private AsyncLoadImageCache(Context context) {
		mContext = context;
		mCache = new ConcurrentHashMap<String, Bitmap>();
		mCacheUrlList=new ArrayList<String>();
	}

	/**
	 * 
	 * @descp 获取本类的单例实现
	 * 
	 * @return 当前类的实例对象
	 */
	public static synchronized AsyncLoadImageCache getInstance(
			Context context) {
		// Only the first caller's context is stored; later calls return the existing instance and
		// ignore their argument.
		if (asyncLoadImage == null) {
			asyncLoadImage = new AsyncLoadImageCache(context);
		}
		return asyncLoadImage;
	}

	/**
	 * 
	 * @descp 添加一个图片异步加载对象
	 * 
	 * @param thumbnailUrl
	 *            图片链接
	 * @return 图片异步加载的操作对象
	 */
	public AsyncLoadImage addAsyncLoadImage(ImageView view,
			String thumbnailUrl,String data,int width, int height) {
		AsyncLoadImage mAsyncLoadImage = null;
		// Returns null without loading when the URL or data is empty or the view is null.
		// Otherwise it returns the started task, or null when the image was set synchronously from
		// memory or disk.
		if (!TextUtils.isEmpty(thumbnailUrl) && !TextUtils.isEmpty(data) && view != null) {
			/** 从缓存集合中获取对应数据项的图片封面对象 */
			Bitmap thumbnail_bitmap = getBitmapFromCache(thumbnailUrl);
			if (thumbnail_bitmap != null && !thumbnail_bitmap.isRecycled()) {
				// 图片封面对象不为空且未被回收时设置图片封面
				view.setImageBitmap(thumbnail_bitmap);
				
				view.setTag(true);
				
				mAsyncLoadImage = null;
				
			} else {
				// 图片名称
				String fileName =getCacheFilePath(thumbnailUrl,mContext);

				// 未获取到时，尝试从本地文件夹读文件到缓存中取

				File bitmapFile = new File(fileName);

				// A zero-length file counts as absent. A bitmap decoded from the file is shown but
				// not put into mCache, so the next request for the same URL reads the file again.
				if (bitmapFile.exists() && bitmapFile.length() > 0) {
					// 从文件中取图
					if (null != new File(fileName) && (new File(fileName)).length() > 0) {
						/** 使用本地文件来设置图片封面对象 */
						thumbnail_bitmap = decodeFileBitmap(fileName,width,height);
						// 文件对象设置封面对象
						if (null == thumbnail_bitmap || thumbnail_bitmap.isRecycled()) {
							/** 启动一个异步任务来设置图片封面对象 */
							mAsyncLoadImage = new AsyncLoadImage();
							// The argument order matches the indexes AsyncLoadImage.doInBackground
							// reads: 0 view, 1 URL, 2 context, 5 data; width and height at 3 and 4
							// are not read there.
							mAsyncLoadImage.execute(view, thumbnailUrl,
									mContext,width,height,data);
						} else {
							view.setImageBitmap(thumbnail_bitmap);
							view.setTag(true);
							mAsyncLoadImage = null;
						}
					} else {
						// 本地没有文件
						/** 启动一个异步任务来设置图片封面对象 */
						mAsyncLoadImage = new AsyncLoadImage();
						mAsyncLoadImage.execute(view, thumbnailUrl,
								mContext,width,height,data);
					}
				} else { // 本地文件
					/** 启动一个异步任务来设置图片封面对象 */
					mAsyncLoadImage = new AsyncLoadImage();
					mAsyncLoadImage.execute(view, thumbnailUrl,
							mContext,width,height,data);
				}

			}
		} else {
			
			mAsyncLoadImage = null;
		}
		return mAsyncLoadImage;
	}

	

	// 解析图片
	private final Bitmap decodeFileBitmap(String fileName,int widthParams,
			int heightParams) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the bounds, so calculateInSampleSize can pick a factor before
		// any pixels are allocated. The second pass decodes through a file descriptor using that
		// factor.
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDensity = mContext.getResources().getDisplayMetrics().densityDpi;
		BitmapFactory.decodeFile(fileName, options);
		options.inSampleSize = calculateInSampleSize(options, widthParams,
				heightParams);
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// 图片文件输入流
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(new File(fileName));
			bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
					options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	// 计算采样率
	private final int calculateInSampleSize(BitmapFactory.Options options,
			int widthParams, int heightParams) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Returns 1 when the image fits both limits, otherwise the smaller of the rounded height
		// and width ratios. Example: 1600x1200 requested at 400x300 gives 4 and 4, so 4. 1000x500
		// requested at 200x200 gives a width ratio of 5 and a height ratio of round(2.5)=3, so 3.
		if (height > heightParams || width > widthParams) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) heightParams);
			final int widthRatio = Math.round((float) width
					/ (float) widthParams);
			if (heightRatio < widthRatio) {
				inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}
		}
		return inSampleSize;
	}

	// 保存到本地
	private final boolean saveBitmap(Bitmap bitmap, String filePath) {
		FileOutputStream fos = null;
		File file = new File(filePath);
		try {
			// An existing file is deleted and recreated so the write replaces it; otherwise the
			// parent directory is created first. Failures in these steps are only logged, and the
			// write is still attempted.
			if (file.exists()) {
				if (!file.delete()) {
					LogUtil.e(TAG, file.getPath() + " is delete failed!");
				}
			} else {
				if (!file.getParentFile().mkdirs()) {
					LogUtil.e(TAG, file.getParentFile().getPath() + " is mkdirs failed!");
				}
			}
			if (!file.createNewFile()) {
				LogUtil.e(TAG, file.getPath() + " is create failed!");
			}
			fos = new FileOutputStream(file);
			if (null != fos) {
				// Writes a quality-100 JPEG and returns true once flushed; any IOException along
				// the way leads to false.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				return true;
			}
		} catch (IOException e) {
			LogUtil.e("saveBitmap", e.toString());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LogUtil.e("saveBitmap", e.toString());
				}
			}
		}

		return false;
	}
	
	// 保存到文件时，取本地文件名称
	private final String getCacheFilePath(String url,Context context) {
		// Two URLs with equal String.hashCode values map to the same file name.
		return context.getFilesDir()+"/"+CACHE_FILE_TAG+url.hashCode();
	}
	
	private Bitmap getBitmapFromCache(String url) {
		// 从缓存集合获取对应的缩略图
		Bitmap bitmap = mCache.get(url);
		if (bitmap == null) {
			bitmap =null;
		}
		return bitmap;
	}
	
	
	/**
	 * 
	 * @descp 图片异步加载操作类
	 */
	public class AsyncLoadImage extends AsyncTask<Object, Object, Void> {
		@Override
		protected Void doInBackground(Object... datas) {
			try {
				ImageView view = (ImageView) datas[0];
				// 图片链接
				String thumbnail = (String) datas[1];
				String dataUrl=(String) datas[5];
				// 取出Bitmap对象
				Bitmap bitmap = getBitmapByUrl(thumbnail);
				// 将生成的图片存放到缓存中
				
				if (bitmap != null && !TextUtils.isEmpty(dataUrl)) {
						// Eviction actually starts above 300. At exactly 300 nothing is removed,
						// and the insert takes the list to 301. On the next insert the oldest 150
						// URLs are removed from both the map and the list, leaving 151. They are
						// read from a copy so that removals do not shift the indexes being looped
						// over.
						if (mCacheUrlList != null&&mCacheUrlList.size()>=MAX_CACHE_CAPACITY) {
							if (mCacheUrlList != null&&mCacheUrlList.size()>MAX_CACHE_CAPACITY) {
								ArrayList<String> cloneUrlList =(ArrayList<String>) mCacheUrlList.clone();
								for (int i=0;i<WHEN_CACHE_FULL_DELETE_PIC_CAPACITY;i++) {
									String delUrl=cloneUrlList.get(i);
									mCache.remove(delUrl);
									mCacheUrlList.remove(delUrl);
								}
							}
						}
						// A URL already in the list is neither cached nor saved again, but its new
						// bitmap is still published below. The file is saved using the Context
						// passed as the task's third argument.
						if ((mCacheUrlList != null)&&(!mCacheUrlList.contains(thumbnail))) {
							mCache.put(thumbnail,bitmap);
							mCacheUrlList.add(thumbnail);
							String filePath=getCacheFilePath(thumbnail,(Context) datas[2]);
							saveBitmap(bitmap, filePath);
							
							//文件包如果超过最大值删除我们自己创建的文件
							checkCacheFilesSpaceByTimeDel();
						}
				}
				// Published even when bitmap is null, so onProgressUpdate can set the view's tag
				// to false.
				publishProgress(view, bitmap);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			ImageView view = (ImageView) values[0];
			if (values[1] != null) {
				Bitmap bmp = (Bitmap) values[1];
				// 设置图片显示
				view.setImageBitmap(bmp);
				view.setTag(true);
			} else {
				view.setTag(false);
			}
		}
	}
	
	/**
	 * Recycles every cached bitmap before emptying both collections, so a view still showing one
	 * of them needs a new bitmap. Saved files stay on disk.
	 */
	public void clear() {
		Iterator iter = mCache.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Bitmap> entry = (Map.Entry<String, Bitmap>) iter.next();
			Bitmap val = entry.getValue();
			if (val!=null && !val.isRecycled()) {
				val.recycle();
			}
		}
		mCache.clear();
		mCacheUrlList.clear();
	}
	
	/**
	 * 
	 * @descp 根据链接获取对应的缩略图
	 * 
	 * @param urlString
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private Bitmap getBitmapByUrl(String urlString) throws MalformedURLException,
			IOException {
		LogUtil.d("url","AsyncLoadImage.java.............getBitmapByUrl()...........enter, urlString = " + urlString);
		byte[] imagedatas = null;
		Bitmap thumbnail_bitmap = null;
		// 获得对应的图片数据
		if (urlString != null) {
			imagedatas = AsyncThumbnailLoader.getUrlByteDatas(urlString,"POST");
		}
		if (imagedatas == null) {
			thumbnail_bitmap = null;
		} else {
			int length = imagedatas.length;
			 // OPTIONS_RECYCLE_INPUT recycles the full-size decode once the 120x120 thumbnail
			 // exists. If OutOfMemoryError occurs during extraction, the full-size bitmap is
			 // returned; if it occurs during decoding, null is returned.
			 try {
				    //生成位图对象
					 thumbnail_bitmap = BitmapFactory.decodeByteArray(imagedatas, 0, length);
					
					 //生成统一大小的图片
					 thumbnail_bitmap = ThumbnailUtils.extractThumbnail(thumbnail_bitmap, 120, 120,
							 ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				} catch (OutOfMemoryError e) {
					LogUtil.w("getBitmapByUrl", e);
				}
		}
		
		return thumbnail_bitmap;
	}
	
	/**
	 * 根据链接删除AsyncLoadImage加载的缓存图片
	 * 
	 * @param url
	 *            要删除的图片链接
	 */
	public void deleteCacheFiles(String url) {
	
		// Removes the saved file and both memory entries for the URL; the bitmap itself is not
		// recycled.
		if (!TextUtils.isEmpty(url)) {
			//加载AyncLoadImage要保存的文件路径
			
			String locaFilePath=getCacheFilePath(url,mContext);
			File file = new File(locaFilePath);
			if (file.exists()) {
				if (!file.delete()) {
					LogUtil.e(TAG, file.getPath() + " is delete failed!");
				}
			}
			if (mCacheUrlList.contains(url)) {
				mCacheUrlList.remove(url);
			}
			if (mCache.containsKey(url)) {
				mCache.remove(url);
			}
		}
	}
	
	/**
	 * 当文件夹空间超过10M大的时候，我们就分时分批删除文件，没删除一次文件夹我们就检查一次
	 * 当文件夹只剩5M空间的时候，我们就停止删除文件，总删除文件的大小为5M。
	 */
	private void checkCacheFilesSpaceByTimeDel(){
		
		// The total counts every plain file in the directory, not only cache files.
		long filesDirSize = getFilesDirSize();
		
		
		if (filesDirSize >= MAX_FOLDER_CAPACITY) {
			
			File[] files = mContext.getFilesDir().listFiles();
			
			if (files != null) {
				//对文件数组按照时间排序
				Arrays.sort(files, new ComparatorByLastModified());

				// Files are visited oldest first, and only names with the cache prefix are
				// deleted. The total is rechecked after each file, and the loop returns once it is
				// under 5 MB; for example, at 10.4 MB, old cache files go until fewer than
				// 5,242,880 bytes remain.
				for (File file : files) {
					
					if ((file.getName()).startsWith(CACHE_FILE_TAG) && !file.delete()) {
						
						LogUtil.e(TAG, file.getPath() + " is delete failed!");
						
					}
					
					long fileDirSize2 = getFilesDirSize();
					
					if (fileDirSize2 < WHEN_FOLDER_FULL_DELETE_PIC_CAPACITY) {
						
						return;

					}
				}
				
			}
		}
	}
	
	/**
	 * 获取文件夹内所文件大小
	 * 
	 * @return
	 */
	private long getFilesDirSize() {

		// Sums the lengths of direct non-directory children only, and returns 0 when the directory
		// cannot be listed.
		long size = 0;

		File file = new File(mContext.getFilesDir().getPath());
		
		File[] flist = file.listFiles();
		
		if (flist != null) {
			
			for (int i = 0; i < flist.length; i++) {

				if (!flist[i].isDirectory()) {
					
					size = size + flist[i].length();
					
				}
				
			}
			
			return size;

		} else {
			
			return 0;
			
		}
	}
	
	/**
	 * 文件按照最后修改时间排序
	 * 
	 */
	class ComparatorByLastModified implements Comparator<File> {

		public int compare(File file1, File file2) {
			
			// Maps the long difference to -1, 0 or 1, so a large gap between timestamps cannot
			// overflow an int result. Ascending order puts the least recently modified file first.
			long diff = file1.lastModified()
					- file2.lastModified();

			if (diff > 0) {

				return 1;

			} else if (diff == 0) {

				return 0;

			} else {
				return -1;
			}
		}
	}
	
}
