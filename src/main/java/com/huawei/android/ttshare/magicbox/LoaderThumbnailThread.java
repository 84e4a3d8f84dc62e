/*
 * Decodes thumbnails for videos and photos on a shared pool of three worker threads and hands each
 * finished bitmap to a listener the caller supplies. loaderThumbnail wraps its arguments in a
 * runnable and submits it. The runnable picks a decoder by media type. Photos go through
 * createBitmap, which subsamples them to about the requested size and then applies the JPEG
 * rotation from EXIF data. The listener is called on the worker thread, not the UI thread, and
 * only when the bitmap, view and listener are all non-null.
 */
package com.huawei.android.ttshare.magicbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoaderThumbnailThread {
	/**
	 * Created eagerly, so getInstance normally returns this same instance and every caller shares
	 * one pool.
	 */
	private static LoaderThumbnailThread loader = new LoaderThumbnailThread();

	/**
	 * At most three decodes run at once; further submissions wait in the pool's queue.
	 */
	public ExecutorService threadPool = Executors.newFixedThreadPool(3);

	public static synchronized LoaderThumbnailThread getInstance() {
		if (loader == null) {
			loader = new LoaderThumbnailThread();
		}
		return loader;
	}

	/**
	 * Returns at once; any result arrives later through the listener on a pool thread.
	 */
	public void loaderThumbnail(String uri, ImageView imageView, int width,
			int height, int mediaType,
			OnChangedThumbnailListener onChangedThumbnail) {
		Runnable runnable = new LoaderThumbnailRunnable(uri, imageView, width,
				height, mediaType, onChangedThumbnail);
		threadPool.submit(runnable);
	}

	private class LoaderThumbnailRunnable implements Runnable {
		private String uri;

		private ImageView imageView;

		private int width = 100;

		private int height = 100;

		private int mediaType = 0;

		private OnChangedThumbnailListener listener;

		public LoaderThumbnailRunnable(String uri, ImageView imageView,
				int width, int height, int mediaType,
				OnChangedThumbnailListener listener) {
			this.uri = uri;
			this.imageView = imageView;
			this.width = width;
			this.height = height;
			this.mediaType = mediaType;
			this.listener = listener;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			String url = uri;
			try {
				switch (mediaType) {
				// video
				case 4:
					if (url != null && url.length() != 0) {
						bitmap = ThumbnailUtils.createVideoThumbnail(url,
								MediaStore.Video.Thumbnails.MICRO_KIND);
					}
					break;
				// photo
				case 6:
					if (url != null && url.length() != 0) {
						bitmap = createBitmap(url, width, height);
					}
					break;
				default:
					break;
				}

				// Unknown media types, empty paths and failed decodes give no callback, so the
				// caller receives no signal for them.
				if (bitmap != null && imageView != null && listener != null) {
					listener.onChangedThumbnail(bitmap, url, imageView);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Bitmap createBitmap(String url, int width, int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, options);
		// The first decode reads only the dimensions and allocates no pixels.
		final int HEIGHT = options.outHeight;
		final int WIDTH = options.outWidth;
		int sizeSimpling = 1;
		// The sample factor is the larger of the two rounded ratios against the larger requested
		// side. For example, a 4000x3000 image requested at 100x100 gives round(3000/100)=30 and
		// round(4000/100)=40, so the factor is 40. Images already within that size keep factor 1.
		if (HEIGHT > Math.max(width, height)
				|| WIDTH > Math.max(width, height)) {
			final int heightSimpling = Math.round((float) HEIGHT
					/ Math.max(width, height));
			final int widthSimpling = Math.round((float) WIDTH
					/ Math.max(width, height));
			sizeSimpling = Math.max(heightSimpling, widthSimpling);
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sizeSimpling;
		// on OutOfMemoryError retry with a larger sample size
		int retryGetBitmap = 3;
		while (retryGetBitmap > 0) {
			FileInputStream fs = null;
			try {
				File imageFile = new File(url);
				fs = new FileInputStream(imageFile);
				bitmap = BitmapFactory.decodeFileDescriptor(
						fs.getFD(), null, options);
				if (url != null && bitmap != null) {
					bitmap = getPhotoMatrix(url, bitmap);
				}
				retryGetBitmap = 0;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// A larger sample factor shrinks the allocation on the next attempt.
				options.inSampleSize++;
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bitmap = null;
				retryGetBitmap = 0;
			} catch (IOException e) {
				e.printStackTrace();
				bitmap = null;
				retryGetBitmap = 0;
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (bitmap != null) {
				retryGetBitmap = 0;
			}
			retryGetBitmap--;
		}
		return bitmap;
	}

	public interface OnChangedThumbnailListener {

		void onChangedThumbnail(Bitmap bitmap, String uri, ImageView imageView);
	}

	/**
	 * 针对jpg图片EXIF方向不为0的情况，旋转修正正方向
	 * 
	 * @param picPath 图片路径
	 * @param bitmap 待修正的图片
	 * @return 修正后的图片
	 */
	private Bitmap getPhotoMatrix(String picPath, Bitmap bitmap) {
		// Only paths ending in .jpg, in any letter case, are checked; .jpeg and other names come
		// back unchanged.
		if (!picPath.substring(picPath.length() - 4).equalsIgnoreCase(".jpg")) {
			return bitmap;
		}

		try {
			ExifInterface exif = new ExifInterface(picPath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 0);
			int rotation = 0;
			// Only the three pure rotations are handled; flipped or unknown orientations leave
			// rotation at 0, and the bitmap is returned as is.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotation = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotation = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotation = 270;
			}
			if (rotation != 0 && bitmap != null) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation, bitmap.getWidth() / 2.0F,
						bitmap.getHeight() / 2.0F);
				Bitmap bt = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, false);

				// The source is recycled only when a new bitmap was made, so the caller holds just
				// the rotated copy.
				if (bt != bitmap && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				return bt;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

}
