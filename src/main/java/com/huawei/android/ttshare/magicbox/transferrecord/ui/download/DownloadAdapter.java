/*
 * Binds a list of download items to row views, each showing name, time, date, a type icon or
 * thumbnail, and a progress, size or failure block chosen by status. The isDelete flag, passed in
 * through notifyDataSetChanged(boolean), puts rows into selection mode with a visible checkbox.
 * Tapping the progress bar pauses an active task or restarts a paused or failed one through the
 * DownloadManager singleton. Tapping the checkbox flips the item's flag, adjusts the FusionCode
 * selection count, keeps DownloadManager's delete list in step and sends a message to the current
 * activity's handler.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.ui.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.DownloadFragment;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.TransferRecordActivity;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;
import com.huawei.android.ttshare.ui.view.PhotoImageView;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class DownloadAdapter extends BaseAdapter {
    /**
     * The cache is measured in bytes because sizeOf returns each bitmap's byte count, so the limit
     * of 2 * 1024 * 1024 = 2,097,152 bounds total pixel memory rather than the number of entries.
     */
    private LruCache<String, Bitmap> mImageCache = null;
    private ArrayList<DownloadItem> mFiles;
    private Context mContext;
    private boolean isDelete;

    public ArrayList<DownloadItem> getmFiles() {
        return mFiles;
    }

    public void setmFiles(ArrayList<DownloadItem> mFiles) {
        this.mFiles = mFiles;
    }

    /**
     * The flag is stored after the notify call. The rows are rebound on the list's next layout
     * pass, and getView reads isDelete at that time.
     */
    public void notifyDataSetChanged(boolean isDelete) {
        super.notifyDataSetChanged();
        this.isDelete = isDelete;
    }

    @SuppressLint("NewApi")
    public DownloadAdapter(Context context, ArrayList<DownloadItem> files) {
        mFiles = files;
        mContext = context;
        if (mImageCache == null) {
            int maxSize = 2 * 1024 * 1024;
            mImageCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return (mFiles != null) ? mFiles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mFiles != null) ? mFiles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Unlike getCount and getItem, this method assumes mFiles is non-null.
        final DownloadItem model = mFiles.get(position);
        // On first use the child views are looked up once and kept in a ViewHolder stored as the
        // view's tag. A recycled view reuses its holder, and filePath is set in both branches so
        // the holder always names the item now bound.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_download_item, null);
            holder = new ViewHolder();
            holder.mFileIcon = (PhotoImageView)convertView.findViewById(R.id.file_icon);
            holder.mFileName = (TextView)convertView.findViewById(R.id.file_name);
            holder.mFileInfo = (TextView)convertView.findViewById(R.id.file_info);
            holder.mStatus = (ImageView)convertView.findViewById(R.id.status_iv);
            holder.rlRight = (RelativeLayout)convertView.findViewById(R.id.rl_right);
            holder.mTimeText = (TextView)convertView.findViewById(R.id.time_text);
            holder.mDateText = (TextView)convertView.findViewById(R.id.date_text);
            holder.mCheckBox = (ImageView)convertView.findViewById(R.id.checkbox_image);
            holder.mProgressText = (TextView)convertView.findViewById(R.id.progress_text);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progress_all);
            holder.filePath = model.filePath;
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
            holder.filePath = model.filePath;
        }
        if (model.isChecked) {
            holder.mCheckBox
                    .setBackgroundResource(R.drawable.ic_checkbox_checked);
        }
        else {
            holder.mCheckBox
                    .setBackgroundResource(R.drawable.ic_checkbox_unchecked);
        }
        holder.mFileName.setText(model.fileName);
        holder.mTimeText.setText(model.fileDownTime);
        // fileDownDate is slash-separated. With exactly two slashes the last segment is cut off
        // for display, so "x/y/123" shows "x/y". DownloadListComparator parses that last segment
        // as a long to sort by.
        String[] strs = model.fileDownDate.split("/");
        if (strs.length - 1 == 2) {
            holder.mDateText.setText(model.fileDownDate.substring(0, model.fileDownDate.lastIndexOf("/")));
        }
        else {
            holder.mDateText.setText(model.fileDownDate);
        }
        // Maps type codes to placeholder icons: 7 gets the unknown-file icon, 4 or 20 video, 5
        // music and 6 image. Any other code sets no icon here.
        int fileType = model.getFileType();
        if (fileType == 7) {
            holder.mFileIcon.setImageResource(R.drawable.file_ic_unknow);
        }
        else if (fileType == 4 || fileType == 20) {
            holder.mFileIcon.setImageResource(R.drawable.default_icon_video);
        }
        else if (fileType == 5) {
            holder.mFileIcon.setImageResource(R.drawable.default_icon_music);
        }
        else if (fileType == 6) {
            holder.mFileIcon.setImageResource(R.drawable.default_icon_image);
        }
        // When thumbnail loading is on, a cached bitmap is shown at once. Otherwise the path is
        // set as the icon's tag and PhotoImageView loads it using the item's orientation.
        if (FusionField.getDownloadIsLoadImage()) {
            String fileThumbnailPath = model.fileThumbnailPath;
            if (fileThumbnailPath != null) {
                Bitmap bit = mImageCache.get(fileThumbnailPath);
                if (bit == null) {
                    holder.mFileIcon.setTag(fileThumbnailPath);
                    holder.mFileIcon.loadPhoto(fileThumbnailPath, model.getOrientation());
                }
                else {
                    holder.mFileIcon.setImageBitmap(bit);
                }
            }
        }
        // Status 5 shows only the human-readable file size, with progress text, bar, checkbox and
        // status icon all hidden.
        if (model.status == 5) {
            holder.mProgressText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mStatus.setVisibility(View.GONE);
            holder.mFileInfo.setTextColor(R.color.photo_other_album_count_num_color);
            holder.mFileInfo.setText(Util.humanReadableFilesize(model.fileSize));
        }
        else if (model.status == 3) {
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mProgressText.setVisibility(View.GONE);
            holder.mStatus.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.mStatus.setBackgroundResource(R.drawable.no_download_default);
            holder.mFileInfo.setTextColor(0xFFFF0000);
            holder.mFileInfo.setText(R.string.download_fail);
            holder.progressBar.setProgress(Util.getProgress(model.downLen, model.fileSize));
        }
        else if (model.status == 4) {
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mProgressText.setVisibility(View.GONE);
            holder.mStatus.setVisibility(View.VISIBLE);
            holder.mFileInfo.setTextColor(0xFFFF0000);
            holder.mFileInfo.setText(R.string.download_fail);
            holder.mStatus.setBackgroundResource(R.drawable.no_download_default);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(Util.getProgress(model.downLen, model.fileSize));
        }
        else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mProgressText.setVisibility(View.VISIBLE);
            holder.mStatus.setVisibility(View.GONE);
            holder.mFileInfo.setTextColor(R.color.photo_other_album_count_num_color);
            holder.mFileInfo.setText(mContext.getString(R.string.backup_translate_uisize, Util.humanReadableFilesize(model.downLen), Util.humanReadableFilesize(model.fileSize)));
            // A download that has started but whose Util.getProgress result is 0 shows 1%, while
            // downLen 0 shows 0%. A result of 100 is capped at 99, so an item that has not reached
            // status 5 never reads as complete.
            int progress = (Util.getProgress(model.downLen, model.fileSize) == 0) ? (model.downLen == 0 ? 0 : 1) : Util.getProgress(model.downLen,
                    model.fileSize);
            if (progress == 100) {
                progress = 99;
            }
            holder.mProgressText.setText(progress + "%");
            holder.progressBar.setProgress(progress);
        }
        // This runs after the status branches and overrides their checkbox visibility. In
        // selection mode the bar is shown for every status except 5.
        if (isDelete) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
            if (model.status != 5) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            else {
                holder.progressBar.setVisibility(View.GONE);
            }
        }
        if (!isDelete) {
            holder.mCheckBox.setVisibility(View.GONE);
        }
        // New listeners are attached on every bind and capture this row's holder and model.
        // Because views are recycled, a tap always acts on the item currently shown.
        final ViewHolder holderRef = holder;
        holder.progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses 1 and 2 are paused and the item is written to the database. Statuses 3
                // and 4 are restarted. Taps at any other status do nothing.
                if (model.status == 1 || model.status == 2) {
                    DownloadManager.getInstance().pauseTask(model);
                    DownloadManager.getInstance().updateItemInDB(model);
                }
                else if (model.status == 3 || model.status == 4) {
                    DownloadManager.getInstance().startTask(model, true);
                    // After the restart the row is redrawn at once in the in-progress style, using
                    // the same 0/1% and 99% clamping as getView. Message 3008 then goes to the
                    // download fragment's handler if it has one.
                    holderRef.mProgressText.setVisibility(View.VISIBLE);
                    holderRef.mStatus.setVisibility(View.GONE);
                    holderRef.mFileInfo.setTextColor(R.color.photo_other_album_count_num_color);
                    holderRef.mFileInfo.setText(mContext.getString(R.string.backup_translate_uisize,
                            Util.humanReadableFilesize(model.downLen),
                            Util.humanReadableFilesize(model.fileSize)));
                    int progress = (Util.getProgress(model.downLen, model.fileSize) == 0) ? (model.downLen == 0 ? 0 : 1) : Util.getProgress(model.downLen,
                            model.fileSize);
                    if (progress == 100) {
                        progress = 99;
                    }
                    holderRef.mProgressText.setText(progress + "%");
                    holderRef.progressBar.setProgress(progress);
                    Handler mHandler = DownloadFragment.getInstance().getmHandler();
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(3008);
                    }
                }
            }
        });
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A toggle updates three things together: the model's flag, the FusionCode
                // selection counter and DownloadManager.downloadDeleteList. The contains checks
                // keep the list free of duplicates. The current activity is cast to
                // TransferRecordActivity to receive message 3001.
                if (model.isChecked) {
                    holderRef.mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
                    model.setIsChecked(false);
                    FusionCode.subDownloadSelectNum();
                    TransferRecordActivity mActivity = (TransferRecordActivity)FusionField.getM_aCurrentActivity();
                    mActivity.getmHandler().sendEmptyMessage(3001);
                    if (DownloadManager.getInstance().downloadDeleteList.contains(model)) {
                        DownloadManager.getInstance().downloadDeleteList.remove(model);
                    }
                }
                else {
                    holderRef.mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_checked);
                    model.setIsChecked(true);
                    FusionCode.increaseDownloadSelectNum();
                    TransferRecordActivity mActivity = (TransferRecordActivity)FusionField.getM_aCurrentActivity();
                    mActivity.getmHandler().sendEmptyMessage(3001);
                    if (!DownloadManager.getInstance().downloadDeleteList.contains(model)) {
                        DownloadManager.getInstance().downloadDeleteList.add(model);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Holds one row's child views so that a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        PhotoImageView mFileIcon;
        TextView mFileName;
        TextView mFileInfo;
        ImageView mStatus;
        RelativeLayout rlRight;
        TextView mTimeText;
        TextView mDateText;
        ImageView mCheckBox;
        TextView mProgressText;
        ProgressBar progressBar;
        public String filePath;
    }
}
