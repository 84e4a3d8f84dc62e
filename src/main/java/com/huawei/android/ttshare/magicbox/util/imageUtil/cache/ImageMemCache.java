/*
 * Two-level in-memory bitmap cache keyed by url: a size-bounded LruCache holds strong references,
 * and every bitmap it drops moves into a map of SoftReferences that the garbage collector may
 * clear. A hit in the soft layer promotes the bitmap back into the LRU. Both maps are static, so
 * all instances share them and each constructor replaces them.
 */
package com.huawei.android.ttshare.magicbox.util.imageUtil.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.WeakHashMap;

public class ImageMemCache {
	private static LruCache<String, Bitmap> mLruCache;
	private static WeakHashMap<String, SoftReference<Bitmap>> mWeakCache;
	private static final int MB = 1024*1024;
	
	public static final byte[] mLruLock = new byte[0];
	public static final byte[] mWeakLock = new byte[0];
	
	public ImageMemCache(Context context) {
		int memClass = ((ActivityManager) context.
				getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// Budget in bytes is one eighth of the app's memory class: a memory class of 64 gives
		// 1048576*64/8 = 8388608, the same unit sizeOf reports.
		int cacheSize = MB * memClass/8;

		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value != null ? value.getRowBytes() * value.getHeight() : 0;
			}
			
			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// Fires on eviction and also on remove or replace, so every bitmap leaving the LRU
				// lands in the soft map under the same key.
				if(oldValue != null) {
					synchronized (mWeakLock) {
						mWeakCache.put(key, new SoftReference<Bitmap>(oldValue));
					}
				}
			}	
		};
		
		mWeakCache = new WeakHashMap<String, SoftReference<Bitmap>>();
	}
	
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		synchronized (mLruLock) {
			bitmap = mLruCache.get(url);
			if (bitmap != null) {
				// Removing and re-putting marks the entry most recent; the remove also calls
				// entryRemoved, which leaves a soft copy in mWeakCache.
				mLruCache.remove(url);
				mLruCache.put(url, bitmap);
				return bitmap;
			}
		}
		
		synchronized (mWeakLock) {
			SoftReference<Bitmap> bitmapReference = mWeakCache.get(url);
			if (bitmapReference != null) {
				bitmap = bitmapReference.get();
				if (null != bitmap) {
					mLruCache.put(url, bitmap);
					mWeakCache.remove(url);
					return bitmap;
				}else{
					mWeakCache.remove(url);
				}
			}
			return null;
		}
	}
	
	public void addToCache(String url, Bitmap bitmap) {
		if(bitmap != null) {
			synchronized (mLruLock) {
				mLruCache.put(url, bitmap);
			}
		}
	}
	
	/**
	 * Clears only the soft layer; LRU entries stay.
	 */
	public void clearAll() {
		synchronized (mWeakLock) {
			mWeakCache.clear();
		}
	}
}
