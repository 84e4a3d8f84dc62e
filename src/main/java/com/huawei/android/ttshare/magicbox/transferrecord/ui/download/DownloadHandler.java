/*
 * Receives download events as Handler messages and routes them by msg.what to the DownloadManager
 * singleton, taking the DownloadItem from msg.obj when obj is one. Failure codes mark the item
 * failed, re-sort the download list and show a toast chosen by updateDownloadUI. Success does the
 * same, then runs the optional success callback and, for file type 20, a pocket-cinema finish
 * step. Two codes need no item: 901 installs MagicSuccessCallback as the callback, and 8888 shows
 * a toast.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.ui.download;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.magicbox.SdCardDirUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.IDownloadSuccessCallBack;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.MagicSuccessCallback;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.pocketcinema.fragment.PocketNewFileFragment;
import com.huawei.android.ttshare.util.LogUtil;

import java.util.List;

public class DownloadHandler extends Handler {
    /**
     * When this is null, a success runs no extra step. It is replaced through the constructor,
     * setSuccessCallback, or message 901.
     */
    IDownloadSuccessCallBack mSuccessCB = null;

    public DownloadHandler() {
    }

    public DownloadHandler(IDownloadSuccessCallBack cb) {
        mSuccessCB = cb;
    }

    public void setSuccessCallback(IDownloadSuccessCallBack cb) {
        mSuccessCB = cb;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        DownloadItem item = null;
        // For any other obj, item stays null and every item-based case below does nothing.
        if (msg.obj instanceof DownloadItem) {
            item = (DownloadItem)msg.obj;
        }
        switch (msg.what) {
            case FusionCode.NETWORK_TIMEOUT_ERROR: {
                if (item != null) {
                    DownloadManager.getInstance().onDownFail(item);
                    updateDownloadUI(FusionCode.NETWORK_TIMEOUT_ERROR);
                }
                break;
            }
            case FusionCode.NO_SDCARD: {
                LogUtil.v("jiyun", "NO_SDCARD");
                if (item != null) {
                    DownloadManager.getInstance().onDownFail(item);
                    updateDownloadUI(FusionCode.NO_SDCARD);
                }
                break;
            }

            case FusionCode.LOW_MEMORY: {
                LogUtil.v("jiyun", "LOW_MEMORY");
                if (item != null) {
                    DownloadManager.getInstance().onDownFail(item);
                    updateDownloadUI(FusionCode.LOW_MEMORY);
                }
                break;
            }

            case FusionCode.NETWORK_ERROR: {
                if (item != null) {
                    DownloadManager.getInstance().onDownFail(item);
                    updateDownloadUI(FusionCode.NETWORK_ERROR);
                }
                break;
            }

            // Progress updates only inform the manager, with no re-sort and no toast.
            case FusionCode.DOWN_PROCESSING: {
                if (item != null) {
                    DownloadManager.getInstance().onDownProcessing(item);
                }
                break;
            }

            case FusionCode.DOWN_PAUSE: {
                LogUtil.v("jiyun", "DOWN_PAUSE");
                if (item != null) {
                    DownloadManager.getInstance().onPauseTask(item);
                    updateDownloadUI(FusionCode.DOWN_PAUSE);
                }
                break;
            }

            // Code 4 is accepted and ignored, so it never reaches the default failure path.
            case 4: {
                break;
            }

            case FusionCode.DOWN_SUCCESS: {
                LogUtil.v("jiyun", "DOWN_SUCCESS");
                if (item != null) {
                    DownloadManager.getInstance().onDownSuccess(item);
                    updateDownloadUI(FusionCode.DOWN_SUCCESS);
                    if (mSuccessCB != null) {
                        mSuccessCB.execute(item);
                    }
                    // After the callback, type 20 items are also passed to a newly built
                    // PocketNewFileFragment.
                    if (20 == item.getFileType()) {
                        LogUtil.i("info", "===========pocketCinemaDownloadFinish============");
                        PocketNewFileFragment pocketdownload = new PocketNewFileFragment();
                        pocketdownload.pocketCinemaDownloadFinish(item);
                    }
                }
                break;
            }

            case 6: {
                LogUtil.v("jiyun", "DOWN_RECEIVE_MESSAGE");
                if (item != null) {
                    DownloadManager.getInstance().onReceiveData(item);
                }
                break;
            }

            // A cancel is recorded through onDownFail, but updateDownloadUI is not called, so
            // there is no re-sort and no toast.
            case FusionCode.DOWN_CANCEL: {
                LogUtil.v("jiyun", "DOWN_CANCEL");
                if (item != null) {
                    DownloadManager.getInstance().onDownFail(item);
                }
                break;
            }
            case 901: {
                // 设置魔盒成功回调
                setSuccessCallback(MagicSuccessCallback.getInstance());
                break;
            }
            case 8888: {
                DlnaApplication.showToast(R.string.video_no_upload, Toast.LENGTH_SHORT);
                break;
            }
            // An unknown code with an item is treated as a failure and passed on as code 200,
            // which shows the generic download-error toast.
            default: {
                if (item != null) {
                    DownloadManager.getInstance().onDownFail(item);
                    updateDownloadUI(200);
                }
                break;
            }
        }
    }

    /**
     * Every code re-sorts the list first and then picks a toast. Codes with no case here, such as
     * pause and success, only re-sort.
     */
    private void updateDownloadUI(int what) {
        DownloadManager.getInstance().sortDownloadList();
        switch (what) {
            case FusionCode.NETWORK_ERROR: {
                DlnaApplication.showToast(R.string.network_error, Toast.LENGTH_SHORT);
                break;
            }
            case FusionCode.NETWORK_TIMEOUT_ERROR: {
                DlnaApplication.showToast(R.string.network_timeout_error, Toast.LENGTH_SHORT);
                break;
            }
            case FusionCode.NO_SDCARD: {
                DlnaApplication.showToast(R.string.tr_nosdcard, Toast.LENGTH_SHORT);
                break;
            }
            case FusionCode.LOW_MEMORY: {
                // The low-space text depends on how many storage paths are found: one gives the
                // internal-storage message and two the SD-card message. Null or any other count
                // shows nothing.
                List<String> mList = SdCardDirUtil.getAllExterSdcardPath();
                if (mList != null) {
                    if (mList.size() == 1) {
                        DlnaApplication.showToast(R.string.tr_interior_low_memoey, Toast.LENGTH_SHORT);
                    }
                    else if (mList.size() == 2) {
                        DlnaApplication.showToast(R.string.tr_sd_low_memoey, Toast.LENGTH_SHORT);
                    }
                }
                break;
            }
            case 200: {
                DlnaApplication.showToast(R.string.tr_download_error, Toast.LENGTH_SHORT);
                break;
            }
            default: {
                break;
            }
        }
    }
}
