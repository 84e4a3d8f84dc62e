/*
 * Renders the upload records held by the UploadManager singleton as list rows, reading the count
 * and the items live from getAllRecords() on every call. Each row shows the name, date, size or
 * progress and a type icon; when thumbnail loading is on, a bitmap from an LRU cache keyed by
 * local path replaces the icon, or one is requested from LoaderThumbnailThread and later handed to
 * the row's ImageView through this adapter's Handler. Tapping the progress bar pauses, resumes or
 * restarts the upload according to its status, then signals UploadFragment's handler. Tapping the
 * checkbox toggles the record's checked flag, the shared selection count and the manager's delete
 * list, and the isDelete flag set through notifyDataSetChanged(boolean) controls whether
 * checkboxes are shown.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.ui.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.magicbox.LoaderThumbnailThread;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.TransferRecordActivity;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.UploadFragment;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;

public class UploadAdapter extends BaseAdapter
{
    private Context mContext;

    /**
     * Thumbnail cache keyed by the record's local path, which is also the url that
     * ChangedThumbnail later stores under; its size is counted in bytes, not entries.
     */
    private LruCache<String, Bitmap> mImageCache = null;

    /**
     * When true, every row shows its checkbox for selection; read on each getView call.
     */
    private boolean isDelete;

    @SuppressLint("NewApi")
    public UploadAdapter(final Context context)
    {
        this.mContext = context;
        // The field starts out null, so each adapter builds its own cache exactly once here.
        if (this.mImageCache == null)
        {
            // 2 MiB byte budget (2,097,152 bytes); for example, bitmaps of 40,000 bytes each would
            // fit 52 before the least recently used one is evicted.
            final int maxSize = 1024 * 1024 * 2;
            this.mImageCache = new LruCache<String, Bitmap>(maxSize)
            {
                @Override
                protected int sizeOf(final String key, final Bitmap value)
                {
                    // Returning the bitmap's byte count makes maxSize a memory limit rather than a
                    // count of entries.
                    return value.getByteCount();
                }
            };
        }
    }

    /**
     * Rows read isDelete only inside getView, so the new value shows up on the redraw that follows
     * this notification.
     */
    public void notifyDataSetChanged(final boolean isDelete)
    {
        super.notifyDataSetChanged();
        this.isDelete = isDelete;
    }

    @Override
    public int getCount()
    {
        // No copy is kept here, so the count and getItem always reflect the manager's current list
        // and must agree with each other.
        return UploadManager.getInstance().getAllRecords().size();
    }

    @Override
    public Object getItem(final int position)
    {
        return UploadManager.getInstance().getAllRecords().get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        final UploadManagerDataDefine.UploadRecord record = (UploadManagerDataDefine.UploadRecord) this.getItem(position);
        // Row ids come from the record's own id field.
        return record.id;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        final UploadManagerDataDefine.UploadRecord model = (UploadManagerDataDefine.UploadRecord) this.getItem(position);
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.upload_download_item, null);
            holder = new ViewHolder();
            holder.mFileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.mFileInfo = (TextView) convertView.findViewById(R.id.file_info);
            holder.mStatus = (ImageView) convertView.findViewById(R.id.status_iv);
            holder.mTimeText = (TextView) convertView.findViewById(R.id.time_text);
            holder.mDateText = (TextView) convertView.findViewById(R.id.date_text);
            holder.mCheckBox = (ImageView) convertView.findViewById(R.id.checkbox_image);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_all);
            holder.mProgressText = (TextView) convertView.findViewById(R.id.progress_text);
            // The id is refreshed on both the new and the reused path so the holder always matches
            // the record now bound to the view.
            holder.id = model.id;
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
            holder.id = model.id;
        }

        // Effectively final copy so the click listeners below can update this row's widgets.
        final ViewHolder finalHolder = holder;
        // 设置是否被选中
        if (model.isChecked)
        {
            holder.mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_checked);
        }
        else
        {
            holder.mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
        }

        // 设置文件名称
        final String fileName = model.netPath.substring(model.netPath.lastIndexOf('/') + 1);
        holder.mFileName.setText(fileName);
        holder.mTimeText.setText(model.uploadTime);
        final String[] strs = model.uploadDate.split("/");
        // Only a value with exactly two slashes is trimmed to its first two parts, e.g. "x/y/z"
        // shows as "x/y"; any other shape is shown unchanged.
        if (strs.length - 1 == 2)
        {
            holder.mDateText.setText(model.uploadDate.substring(0, model.uploadDate.lastIndexOf("/")));
        }
        else
        {
            holder.mDateText.setText(model.uploadDate);
        }

        final int fileType = model.fileType;
        // Only types 7, 4, 20, 5, 6 and 3 set an icon; for any other type a reused view keeps
        // whatever icon it showed before.
        if (fileType == 7)
        {
            holder.mFileIcon.setImageResource(R.drawable.file_ic_unknow);
        }
        else if (fileType == 4 || fileType == 20)
        {
            holder.mFileIcon.setImageResource(R.drawable.default_icon_video);
        }
        else if (fileType == 5)
        {
            holder.mFileIcon.setImageResource(R.drawable.default_icon_music);
        }
        else if (fileType == 6)
        {
            holder.mFileIcon.setImageResource(R.drawable.default_icon_image);
        }
        else if (fileType == 3)
        {
            holder.mFileIcon.setImageResource(R.drawable.default_icon_folder);
        }

        // 拿到本地路径，然后用来显示
        if (FusionField.getUploadIsLoadImage())
        {
            final int mediaType = model.fileType;
            final String localPath = model.localPath;
            final Bitmap bit = this.mImageCache.get(localPath);
            if (bit == null)
            {
                LoaderThumbnailThread.getInstance().loaderThumbnail(localPath, holder.mFileIcon, 100, 100, mediaType,
                        new ChangedThumbnail());
            }
            else
            {
                holder.mFileIcon.setImageBitmap(bit);
            }
        }

        // Status 5 hides the progress widgets and checkbox and shows only the total file size.
        if (5 == model.status)
        {
            holder.mProgressText.setVisibility(View.GONE);
            holder.mStatus.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mFileInfo.setTextColor(R.color.photo_other_album_count_num_color);
            holder.mFileInfo.setText(Util.humanReadableFilesize(model.fileSize));
        }
        else if (3 == model.status)
        {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.mStatus.setVisibility(View.VISIBLE);
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mProgressText.setVisibility(View.GONE);
            holder.mFileInfo.setTextColor(Color.RED);
            holder.mFileInfo.setText(R.string.download_fail);
            holder.mStatus.setBackgroundResource(R.drawable.no_upload_default);
            holder.progressBar.setProgress(Util.getProgress(model.uploadLength, model.fileSize));

        }
        else if (4 == model.status)
        {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.mStatus.setVisibility(View.VISIBLE);
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mProgressText.setVisibility(View.GONE);
            holder.mFileInfo.setTextColor(Color.RED);
            holder.mFileInfo.setText(R.string.download_fail);
            holder.mStatus.setBackgroundResource(R.drawable.no_upload_default);
            holder.progressBar.setProgress(Util.getProgress(model.uploadLength, model.fileSize));
        }
        else
        {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.mStatus.setVisibility(View.GONE);
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mProgressText.setVisibility(View.VISIBLE);
            holder.mFileInfo.setTextColor(R.color.photo_other_album_count_num_color);
            holder.mFileInfo.setText(this.mContext.getString(R.string.backup_translate_uisize,
                    Util.humanReadableFilesize(model.uploadLength), Util.humanReadableFilesize(model.fileSize)));
            int progress;
            if (Util.getProgress(model.uploadLength, model.fileSize) == 0)
            {
                progress = (0L == model.uploadLength) ? 0 : 1;
            }
            else
            {
                progress = Util.getProgress(model.uploadLength, model.fileSize);
            }
            if (progress == 100)
            {
                progress = 99;
            }
            holder.mProgressText.setText(progress + "%");
            holder.progressBar.setProgress(progress);
        }

        // Selection mode overrides the checkbox visibility chosen above and keeps the progress bar
        // hidden only for status 5.
        if (this.isDelete == true)
        {
            holder.mCheckBox.setVisibility(View.VISIBLE);
            if (5 != model.status)
            {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.progressBar.setVisibility(View.GONE);
            }
        }

        if (this.isDelete == false)
        {
            holder.mCheckBox.setVisibility(View.GONE);
        }

        // Type 3 records get no pause or resume listener on the progress bar.
        if (model.fileType != 3)
        {
            holder.progressBar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // Statuses 1 and 2 pause, and the row is switched to the paused look at once
                    // instead of waiting for a list refresh.
                    if ((1 == model.status) || (2 == model.status))
                    {// 暂停
                        UploadManager.getInstance().pauseOne(model);
                        finalHolder.progressBar.setVisibility(View.VISIBLE);
                        finalHolder.mStatus.setVisibility(View.VISIBLE);
                        finalHolder.mProgressText.setVisibility(View.GONE);
                        finalHolder.mFileInfo.setTextColor(Color.RED);
                        finalHolder.mFileInfo.setText(R.string.download_fail);
                        finalHolder.mStatus.setBackgroundResource(R.drawable.no_upload_default);
                        finalHolder.progressBar.setProgress(Util.getProgress(model.uploadLength, model.fileSize));

                    }
                    else if (3 == model.status)
                    {// 继续
                        UploadManager.getInstance().resumeOne(model);
                        finalHolder.progressBar.setVisibility(View.VISIBLE);
                        finalHolder.mStatus.setVisibility(View.GONE);
                        finalHolder.mProgressText.setVisibility(View.VISIBLE);
                        finalHolder.mFileInfo.setTextColor(R.color.photo_other_album_count_num_color);
                        finalHolder.mFileInfo.setText(UploadAdapter.this.mContext.getString(R.string.backup_translate_uisize,
                                        Util.humanReadableFilesize(model.uploadLength), Util.humanReadableFilesize(model.fileSize)));
                        int progress;
                        if (Util.getProgress(model.uploadLength, model.fileSize) == 0)
                        {
                            progress = (0L == model.uploadLength) ? 0 : 1;
                        }
                        else
                        {
                            progress = Util.getProgress(model.uploadLength, model.fileSize);
                        }
                        if (progress == 100)
                        {
                            progress = 99;
                        }
                        finalHolder.mProgressText.setText(progress + "%");
                        finalHolder.progressBar.setProgress(progress);
                    }

                    else if (4 == model.status)
                    {
                        UploadManager.getInstance().restartOneFailed(model);
                        finalHolder.progressBar.setVisibility(View.VISIBLE);
                        finalHolder.mStatus.setVisibility(View.GONE);
                        finalHolder.mCheckBox.setVisibility(View.GONE);
                        finalHolder.mProgressText.setVisibility(View.VISIBLE);
                        finalHolder.mFileInfo.setTextColor(R.color.photo_other_album_count_num_color);
                        finalHolder.mFileInfo.setText(UploadAdapter.this.mContext.getString(R.string.backup_translate_uisize,
                                        Util.humanReadableFilesize(model.uploadLength), Util.humanReadableFilesize(model.fileSize)));
                        int progress;
                        if (Util.getProgress(model.uploadLength, model.fileSize) == 0)
                        {
                            progress = (0L == model.uploadLength) ? 0 : 1;
                        }
                        else
                        {
                            progress = Util.getProgress(model.uploadLength, model.fileSize);
                        }
                        if (progress == 100)
                        {
                            progress = 99;
                        }
                        finalHolder.mProgressText.setText(progress + "%");
                        finalHolder.progressBar.setProgress(progress);
                    }
                    // Message 7 goes out after every tap, including taps whose status matched no
                    // branch, and only if the fragment currently has a handler.
                    final Handler mHandler = UploadFragment.getInstance().getmHandler();
                    if (mHandler != null)
                    {
                        mHandler.sendEmptyMessage(7);
                    }
                }
            });
        }

        // Toggles the record's checked state; the selection counter and the delete list are
        // updated together so they stay in step.
        holder.mCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (model.isChecked)
                {
                    finalHolder.mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
                    model.setIsChecked(false);
                    FusionCode.subUploadSelectNum();
                    // The current activity is cast to TransferRecordActivity, and message 3004 is
                    // sent after the count has changed.
                    final TransferRecordActivity activity = (TransferRecordActivity) FusionField.getM_aCurrentActivity();
                    activity.getmHandler().sendEmptyMessage(3004);
                    // 从删除列表中删除这一项
                    if (UploadManager.getInstance().uploadDeleteList.contains(model))
                    {
                        UploadManager.getInstance().uploadDeleteList.remove(model);
                    }
                }
                else
                {
                    finalHolder.mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_checked);
                    model.setIsChecked(true);
                    FusionCode.increaseUploadSelectNum();
                    final TransferRecordActivity activity = (TransferRecordActivity) FusionField.getM_aCurrentActivity();
                    activity.getmHandler().sendEmptyMessage(3004);
                    // 加入到删除列表中
                    if (!UploadManager.getInstance().uploadDeleteList.contains(model))
                    {
                        UploadManager.getInstance().uploadDeleteList.add(model);
                    }
                }
            }
        });

        final View v = convertView;
        return v;
    }

    /**
     * Caches a row's child views in the view tag so reused rows skip findViewById; id tracks the
     * record currently bound.
     */
    public class ViewHolder
    {
        public int id;
        ImageView mFileIcon;
        TextView mFileName;
        TextView mDateText;
        TextView mTimeText;
        TextView mFileInfo;
        String netPath;
        String filePath;
        Boolean isChecked;
        ImageView mStatus;
        ImageView mCheckBox;
        ProgressBar progressBar;
        TextView mProgressText;
    }

    /**
     * Receives loaded thumbnails; a null thumbnail is ignored, so the row keeps its type icon.
     */
    private class ChangedThumbnail implements LoaderThumbnailThread.OnChangedThumbnailListener
    {
        @Override
        public void onChangedThumbnail(final Bitmap thumbnail, final String url, final ImageView view)
        {
            if (thumbnail != null)
            {
                if (UploadAdapter.this.mImageCache != null)
                {
                    // Caching under the url before messaging lets the handler read the bitmap back
                    // by the same key.
                    UploadAdapter.this.mImageCache.put(url, thumbnail);
                }
                // 使用message对象，向handler发送消息
                final Message msg = UploadAdapter.this.handler.obtainMessage(0, view);
                final Bundle bundle = new Bundle();
                bundle.putString("url", url);
                msg.setData(bundle);
                // 发送message
                UploadAdapter.this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the adapter.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(final android.os.Message msg)
        {
            super.handleMessage(msg);
            // 被handler捕获，进行对imageView的处理
            final String url = msg.getData().getString("url");
            // The bitmap is looked up again rather than carried in the message; if it was evicted
            // in the meantime, the lookup returns null and the icon is cleared.
            final Bitmap bitmap = UploadAdapter.this.mImageCache.get(url);
            final ImageView view = (ImageView) msg.obj;
            view.setImageBitmap(bitmap);
        };
    };
}
