/*
 * Image manager that turns off the memory cache, shows the thumbnail first, and gets no MediaStore
 * bitmap while the media type is 0.
 */
package com.huawei.android.ttshare.util.image;

import android.content.Context;
import android.graphics.Bitmap;

public class FullImageBitmapManager extends ImageBitmapManager {
    public FullImageBitmapManager(Context c) {
        super(c);
        mEnableMemoryCache = false;
        mShowThumbFirst = true;
    }
    
    @Override
    protected Bitmap getMediaStoreBitmap(int id, int width, int height) {
        // ImageBitmapManager sets mMediaType to 0, so this returns null unless the field is
        // changed later.
        return mMediaType == 0 ? null : super
                .getMediaStoreBitmap(id, width, height);
    }
}
