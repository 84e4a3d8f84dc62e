/*
 * Hands an item's save path to the media scanner. execute wraps savePath in a Bundle message, and
 * the Handler reads it back and starts a SingleMediaScanner. Sending through the Handler moves the
 * start of the scan onto that Handler's thread, whatever thread calls execute.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.StringUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;

public class MagicSuccessCallback implements IDownloadSuccessCallBack {
    private static MagicSuccessCallback callback;

    public static synchronized MagicSuccessCallback getInstance() {
        if (callback == null) {
            callback = new MagicSuccessCallback();
        }
        return callback;
    }

    /**
     * Created with the no-argument constructor during the first getInstance call, so it binds to
     * that thread's Looper. That thread must have a Looper, or construction throws.
     */
    private Handler h = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FILE_SCANNER:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        final String file_path = bundle.getString(FILE_PATH);
                        // execute passes savePath through unchanged, so a null or empty path
                        // arrives here and starts no scan.
                        if (file_path != null && !StringUtil.isEmpty(file_path)) {
                            new SingleMediaScanner(file_path);
                        }
                    }
                    break;
            }

        };
    };
    private static final int FILE_SCANNER = 101;
    private static final String FILE_PATH = "scanner_file_path";

    @Override
    public void execute(DownloadItem downItem) {
        if (downItem != null) {
            String filePath = downItem.savePath;
            Message message = h.obtainMessage();
            final Bundle bundle = new Bundle();
            bundle.putString(FILE_PATH, filePath);
            message.setData(bundle);
            message.what = FILE_SCANNER;
            h.sendMessage(message);
        }
    }
}
