/*
 * Image manager built with a size of 1 that, like FullImageBitmapManager, gets no MediaStore
 * bitmap while the media type is 0.
 */
package com.huawei.android.ttshare.util.image;

import android.content.Context;
import android.graphics.Bitmap;

public class SyncFullImageBitManager extends ImageBitmapManager {
    public SyncFullImageBitManager(Context c) {
        super(c, 1);
    }

    @Override
    protected Bitmap getMediaStoreBitmap(int id, int width, int height) {
        // Returns null while mMediaType keeps the 0 set by ImageBitmapManager; any other value
        // goes to the parent implementation.
        return mMediaType == 0 ? null : super
                .getMediaStoreBitmap(id, width, height);
    }

}
