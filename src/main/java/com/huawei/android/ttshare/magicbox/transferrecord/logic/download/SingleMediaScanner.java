/*
 * Scans one file into the media store. The constructor connects at once, onMediaScannerConnected
 * requests the scan, and onScanCompleted disconnects, so each instance serves a single path.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.download;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.huawei.android.ttshare.app.DlnaApplication;

public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection mMs;
    private String mFile_path;

    public SingleMediaScanner(final String file_path) {
        mFile_path = file_path;
        mMs = new MediaScannerConnection(DlnaApplication.getContext(), this);
        mMs.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        mMs.scanFile(mFile_path, null);
    }

    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        mMs.disconnect();
    }
}
