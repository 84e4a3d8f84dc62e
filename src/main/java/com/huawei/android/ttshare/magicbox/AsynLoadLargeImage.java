/*
 * Loads one full-size image over HTTP in the background and shows it in an ImageView, shrinking it
 * to fit the screen when it is larger. The task is run with three arguments in this order: the
 * ImageView, the image URL, and an Integer position that is used only in log output.
 * doInBackground fetches and decodes the image through getBitmapByUrl and publishes the view and
 * bitmap. onProgressUpdate, on the UI thread, sets the image and marks the view's tag true, or
 * only logs when nothing was decoded.
 */
package com.huawei.android.ttshare.magicbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class AsynLoadLargeImage extends AsyncTask<Object,Object,Void>{
	public static final Map<String, SoftReference<Bitmap>> mImageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	private static final String TAG = "AsynLoadLargeImage";
	
	@Override
	protected Void doInBackground(Object... datas) {
		Bitmap bitmap;
		try {
			LogUtil.d(TAG, "AsynLoadLargeImage............");
			
			ImageView view = (ImageView) datas[0];
			String thumbnail = (String) datas[1];
			int position = (Integer) datas[2];
			
			bitmap = getBitmapByUrl(thumbnail, position);
			
			// Reached only when getBitmapByUrl returns normally; on an IOException nothing is
			// published and the view keeps its previous image and tag.
			publishProgress(view, bitmap, thumbnail);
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
				
			  view.setImageBitmap(bmp);
			  view.setTag(true);
		  } else {
			  
			  LogUtil.d(TAG, "bitmap is null ..............................");
		  }
	   }
	/**
	 * 
	 * @descp 根据链接获取对应的图片，超出屏幕尺寸时按比例缩小
	 * 
	 * @param urlString
	 * @param position
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public Bitmap getBitmapByUrl(String urlString, int position)
			throws MalformedURLException, IOException {
		byte[] imagedatas = null;
		Bitmap thumbnail_bitmap = null;
			long starttime = System.currentTimeMillis();
			
			//获取图片数据
			long startBytetime = System.currentTimeMillis();
			
			// The bytes come back null on any connection or read failure, and that null becomes
			// this method's return value.
			imagedatas = AsyncThumbnailLoader.getUrlByteDatas(urlString,"POST");
			
			long endBytetime = System.currentTimeMillis();
			
			if (imagedatas == null) {
				thumbnail_bitmap = null;
			} else {
				LogUtil.d(TAG, "getBytetime=" + (endBytetime - startBytetime)
						+ "imagedatas != null,urlString=" + urlString
						+ ",position=" + position);
				
				int length = imagedatas.length;
				BitmapFactory.Options opt = new BitmapFactory.Options();  
			    // RGB_565 takes two bytes per pixel instead of four, and inSampleSize 1 decodes at
			    // full resolution before any scaling.
			    opt.inPreferredConfig = Bitmap.Config.RGB_565;   
			    opt.inSampleSize = 1;


			    /* 下面两个字段需要组合使用 */  
			    opt.inPurgeable = true;  
			    opt.inInputShareable = true;  
			    
				thumbnail_bitmap = BitmapFactory.decodeByteArray(imagedatas, 0,
						length,opt);
				//图片原始尺寸
				int width=opt.outWidth;
				int height=opt.outHeight;
				
				
				
				// Only a side that exceeds the screen is clamped, and zoomImage then keeps the
				// aspect ratio. Example: a 2000x1000 image on a 1080x1920 screen clamps the width
				// to 1080 and leaves the height at 1000. That gives factors 0.54 and 1.0, and the
				// result is 1080x540.
				if (width>ImagePlayerActivity.getScreenWidth() || height>ImagePlayerActivity.getScreenHeight()) {
					
					if (width>ImagePlayerActivity.getScreenWidth()) {
						width =ImagePlayerActivity.getScreenWidth();
					}
					if (height>ImagePlayerActivity.getScreenHeight()) {
						height=ImagePlayerActivity.getScreenHeight();
					}
					thumbnail_bitmap=zoomImage(thumbnail_bitmap, width, height);
				}
			
				long endtime = System.currentTimeMillis();
				
				LogUtil.d(TAG, "getBitmapAlltime=" + (endtime - starttime)
						+ ",thumbnail_bitmap=" + thumbnail_bitmap + ",urlString="
						+ urlString + ",position=" + position);
					
		}
		return thumbnail_bitmap;
	}
	
	 /**
	  * Scales bgimage uniformly so it fits inside newWidth by newHeight, keeping its aspect ratio,
	  * and returns a filtered bitmap from Bitmap.createBitmap; bgimage is not recycled here.
	  */
	 public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
             double newHeight) {
// 获取这个图片的宽和高
float width = bgimage.getWidth();
float height = bgimage.getHeight();

// 创建操作图片用的matrix对象
Matrix matrix = new Matrix();

// 计算缩放比例，宽高取较小的比例以保持原图比例
float sx =0;
float sy =0;

sx=(float)newWidth / width;
sy=(float)newHeight / height;
// Using the smaller factor guarantees that neither side exceeds its limit, so one side may end up
// below its limit.
if (sx>sy) {
	sx=sy;
}else{
	sy=sx;
}

// 设置缩放比例
matrix.postScale(sx, sy);

// 建立新的bitmap，其内容是对原bitmap的缩放后的图
Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
        (int) height, matrix, true);
return bitmap;
}
	
	
}
