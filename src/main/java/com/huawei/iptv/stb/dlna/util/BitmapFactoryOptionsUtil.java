/*
 * Decodes image files and byte arrays into downscaled Bitmaps and rescales existing ones, each
 * static method working on its own arguments. The decoding methods first read only the image
 * bounds with inJustDecodeBounds, derive a sample size and target size from them, then decode
 * again; MAX_WIDTH caps the width chosen from a target height. The resize methods recycle the
 * source bitmap whenever a new one is created, so afterwards the caller holds only the returned
 * bitmap. Apart from the single instance handed out by newInstance, nothing is kept between calls.
 */
package com.huawei.iptv.stb.dlna.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Date;

public final class BitmapFactoryOptionsUtil {
    
	public static final int MAX_WIDTH = 1280;
	
    private static BitmapFactoryOptionsUtil bitOptionsUtil = new BitmapFactoryOptionsUtil();
    
    private BitmapFactoryOptionsUtil(){
    	

    	
    }
    
    public static BitmapFactoryOptionsUtil newInstance(){
    	return bitOptionsUtil;
    }
    

    /**
     * Returns null for a null or empty path, a missing file or a zero-length file; otherwise picks
     * a sample size from the file length.
     */
    public static BitmapFactory.Options getOptions(String path) {
        File file;
        BitmapFactory.Options option = null;
        if (path == null || path.length() < 1) {
            return option;
        }
        
        file = new File(path);
        if (file == null || !file.exists()) {
            android.util.Log.e("BitmapFactoryOptionsUtil#getOption#", path);
            return option;
        }
        long length = file.length();
        android.util.Log.e("BitmapFactoryOptionsUtil#getOption#size", String.valueOf(length));
        if (length == 0) {
            return option;
        }
        option = getOptions(length);
        return option;
    }


	public static BitmapFactory.Options getOptions(long length) {
		BitmapFactory.Options option;
		option = new BitmapFactory.Options();
		// Larger files get coarser sampling: a 100 KB file (102400 bytes) falls under 300 KB and
		// gets inSampleSize 4, while anything from 1 MB up gets 20.
		if(length < 20 * 1024){
			option.inSampleSize = 1;
		}else if(length < 50 * 1024){
			option.inSampleSize = 2;
		}else if(length < 300 * 1024){
			option.inSampleSize = 4;
		}else if(length < 800 * 1024){
			option.inSampleSize = 6;
		}else if(length < 1024 * 1024){
			option.inSampleSize = 8;
		}else{
			option.inSampleSize = 20;
		}
		return option;
	}
	
	/**
	 * Decodes an image file scaled down towards the given height, keeping its aspect ratio
	 * and limiting the width to MAX_WIDTH.
	 *  
	 * @param filename image file path
	 * @param dpi target height
	 * @param strict unused
	 * @return the decoded bitmap, or null if the file can't be decoded
	 * @throws OutOfMemoryError when memory runs out while decoding
	 */
	public static Bitmap loadResizedBitmap(String filename, int dpi, boolean strict) throws OutOfMemoryError {
		android.util.Log.e("time" , "start:" + new Date().getTime());
		Bitmap resize = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(filename, opts);
		android.util.Log.e("loadResizeBitmap#width:",String.valueOf(opts.outWidth));
		android.util.Log.e("loadResizeBitmap#height:",String.valueOf(opts.outHeight));
		// The bounds stay non-positive when the file cannot be decoded, so nothing is decoded and
		// null is returned.
		if (opts.outHeight > 0 && opts.outWidth > 0) {
			
			// Width that keeps the aspect ratio at height dpi; above MAX_WIDTH the width is
			// clamped and the height recomputed, e.g. 4000x1000 at dpi 720 gives 2880, clamped to
			// 1280 with height 320.
			int screenViewWidth = (int) (1.0 * opts.outWidth * dpi / opts.outHeight);
			
			if(screenViewWidth > MAX_WIDTH){
				screenViewWidth = MAX_WIDTH;
				dpi = (int) (1.0 * opts.outHeight * screenViewWidth / opts.outWidth);
			}
			
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 2;
			
			// Grows the sample size while both sampled sides still exceed the targets, then steps
			// back one. Example: 4000x3000 toward 960x720 stops at 5 (800 is not above 960), so it
			// decodes with 4 to 1000x750 and no further scaling is done; if 2 already fails, 1 is
			// used.
			while (opts.outWidth / opts.inSampleSize > screenViewWidth && opts.outHeight / opts.inSampleSize > dpi) {
				opts.inSampleSize++;
			}
			opts.inSampleSize--;
			
			resize = BitmapFactory.decodeFile(filename, opts);
		}
		
		android.util.Log.e("time" , "end:" + new Date().getTime());
		return resize;
	}
	
	/**
	 * Keep a bitmap's aspect ratio and resize by targetHeight
	 * @param source
	 * @param targetHeight
	 * @return
	 */
	public static Bitmap resizeBitmap(Bitmap source, int targetHeight){
		android.util.Log.e("source == null",String.valueOf(source == null));
		if(source != null){
			int srcWidth = source.getWidth();
			int srcHeight = source.getHeight();
			
			// The MAX_WIDTH clamp is skipped when the target height equals the source height, so
			// 1920x1080 resized to height 1080 stays 1920 wide.
			int targetWidth = (int) (1.0 * srcWidth * targetHeight / srcHeight);
			
			if(targetWidth > MAX_WIDTH && targetHeight != srcHeight){
				targetWidth = MAX_WIDTH;
				
				targetHeight = (int) (1.0 * srcHeight * targetWidth / srcWidth);
			}
			
			Bitmap result = null;
			// A recycled source gives a null result, which is what the method returns.
			if(!source.isRecycled()){
				result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			}
			// createScaledBitmap hands back the source itself when the size is unchanged; it is
			// then kept, not recycled.
			if(result != source && !source.isRecycled()){
				source.recycle();
			}
			source = result;
		}
		android.util.Log.e("source == null",String.valueOf(source == null));
		return source;
	}
	
	
	/**
	 * Scales to the exact size and recycles the source bitmap when a new one is made.
	 */
	public static Bitmap resizeBitmap(Bitmap source, int targetWidth , int targetHeight){
		Bitmap result = null;
		if(source != null){
			// The source is recycled after scaling unless it is returned itself; callers must
			// drop their reference to it.
			result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			if(result != source && !source.isRecycled()){
				source.recycle();
			}
		}

		return result;
	}
	
	
	/**
	 * Decodes an image scaled to fit within targetWidth x targetHeight, keeping its aspect ratio.
	 * @param path
	 * @param targetWidth
	 * @param targetHeight
	 * @return
	 */
	public static Bitmap getBitmap(String path, int targetWidth, int targetHeight){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(path, opts);
		android.util.Log.e("loadResizeBitmap#width:",String.valueOf(opts.outWidth));
		android.util.Log.e("loadResizeBitmap#height:",String.valueOf(opts.outHeight));
		Bitmap result = null;
		int srcWidth = opts.outWidth;
		int srcHeight = opts.outHeight;
		
		if(srcWidth > 0 && srcHeight >0){
			// rate is the larger shrink ratio so the image fits both bounds, and the other side is
			// derived from it. Example: 1920x1080 into 640x480 gives rateX 3 and rateY 2.25, so
			// rate 3 and height 360, and the decoded image is scaled to 640x360.
			float rateX = srcWidth * 1.0f / targetWidth;
			float rateY = srcHeight * 1.0f / targetHeight;
			float rate = 0;
			if(rateX >= rateY){
				rate = rateX;
				targetHeight = (int) (srcHeight / rate);
			}else{
				rate = rateY;
				targetWidth = (int) (srcWidth / rate);
			}
			opts.inJustDecodeBounds = false;
			
			// Rounded up; a rate below 1, when enlarging, gives 1, so the full image is decoded
			// and then scaled up.
			opts.inSampleSize = (int) Math.ceil(rate);
			
			Bitmap source = BitmapFactory.decodeFile(path, opts);
			
			// A derived side that truncates to 0 yields a null result while the decoded source is
			// still recycled.
			if(source != null && targetWidth > 0 && targetHeight > 0){
				result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			}
			
			if(source != null && result != source && !source.isRecycled()){
				source.recycle();
			}
		}
		return result;
	}
	
	/**
	 * Same steps as the path version, decoding from the whole array; a null or empty array returns
	 * null at once.
	 */
	public static Bitmap getBitmap(byte[] datas, int targetWidth, int targetHeight){
		if(datas == null || datas.length <= 0){
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		
		BitmapFactory.decodeByteArray(datas, 0, datas.length, opts);
		android.util.Log.e("loadResizeBitmap#width:",String.valueOf(opts.outWidth));
		android.util.Log.e("loadResizeBitmap#height:",String.valueOf(opts.outHeight));
		Bitmap result = null;
		int srcWidth = opts.outWidth;
		int srcHeight = opts.outHeight;
		
		if(srcWidth > 0 && srcHeight >0){
			float rateX = srcWidth * 1.0f / targetWidth;
			float rateY = srcHeight * 1.0f / targetHeight;
			float rate = 0;
			if(rateX >= rateY){
				rate = rateX;
				targetHeight = (int) (srcHeight / rate);
			}else{
				rate = rateY;
				targetWidth = (int) (srcWidth / rate);
			}
			opts.inJustDecodeBounds = false;
			
			opts.inSampleSize = (int) Math.ceil(rate);
			
			Bitmap source = BitmapFactory.decodeByteArray(datas , 0 , datas.length , opts);
			
			if(source != null && targetWidth > 0 && targetHeight > 0){
				result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			}
			
			if(source != null && result != source && !source.isRecycled()){
				source.recycle();
			}
		}
		return result;
	}

}
