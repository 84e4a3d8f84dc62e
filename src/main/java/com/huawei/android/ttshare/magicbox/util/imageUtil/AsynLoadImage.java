/*
 * Background task that fetches a bitmap through ImageManeger and passes it to the UI thread, where
 * it is shown only if the view's tag still equals the requested URL. Params are the view, the URL
 * and a rotation degree, plus an optional loading listener as a fourth item.
 */
package com.huawei.android.ttshare.magicbox.util.imageUtil;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.huawei.android.ttshare.ui.view.PhotoImageView;

public final class AsynLoadImage extends AsyncTask<Object, Object, Void> {
    private ImageManeger mImageManeger = null;

    public AsynLoadImage(ImageManeger imageManeger) {
        mImageManeger = imageManeger;
    }

    @Override
    protected Void doInBackground(Object... params) {
        String url = (String) params[1];
        int degree = (Integer) params[2];
        Bitmap bm = mImageManeger.getBitmap(url, degree);
        // Three-item calls publish only a loaded bitmap while loading is allowed; four-item calls
        // always publish, even a null bitmap, so the listener can be told of failure.
        if (null != bm && true == ImageLoad.getM_bAllowLoad() && 3 == params.length) {
            this.publishProgress(params[0], bm, url);
        } else if (4 == params.length) {
            this.publishProgress(params[0], bm, url, params[3]);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(final Object... values) {
        // Listener requests are applied even if loading was disabled after the task started.
        if (true == ImageLoad.getM_bAllowLoad() || 4 == values.length) {
            ImageView img = (ImageView) values[0];
            Bitmap bm = (Bitmap) values[1];
            String url = (String) values[2];
            SimpleImageLoadingListener listener = null;
            if (4 == values.length) {
                listener = (SimpleImageLoadingListener) values[3];
            }
            String imguUrl = null;
            if (null != img && null != img.getTag()) {
                imguUrl = img.getTag().toString();
            }
            // Views may be reused for another URL, so a result whose URL no longer matches the
            // view's tag is discarded; a null view also ends here because imguUrl stays null.
            if (url == null || !url.equals(imguUrl)) {
                return;
            }
            if (null != bm) {
                img.setImageBitmap(bm);
                if (listener != null) {
                    listener.onLoadingComplete();
                }
            } else if (listener != null) {
                listener.onLoadingFailed();
            }

            // The loaded mark is set whether or not a bitmap arrived.
            if (img instanceof PhotoImageView) {
                ((PhotoImageView) img).setLoaded(true);
            }

        }
    }

}
