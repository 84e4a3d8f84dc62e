/*
 * BitmapManager subclass whose constructors both set the media type to 0 after the parent has been
 * built.
 */
package com.huawei.android.ttshare.util.image;

import android.content.Context;

public class ImageBitmapManager extends BitmapManager {

    /**
     * size is passed straight to the parent constructor.
     */
    public ImageBitmapManager(Context c, int size) {
        super(c, size);
        mMediaType = 0;
    }

    public ImageBitmapManager(Context c) {
        super(c);
        mMediaType = 0;
    }

}
