/*
 * Binds a list of PlayListItemInfo entries to gallery cells inflated from
 * player_image_gallery_item, reusing each cell through an ItemHolder kept as the view's tag. In
 * the default mode, getView passes the cell's ImageView to a BitmapManager that is built on the
 * first bind. That manager loads the item's data path at a square size of 86 dp in pixels and uses
 * a default grid icon as the placeholder. clear() releases that manager and the default bitmap,
 * and cancels every task held in listAsyntask.
 */
package com.huawei.android.ttshare.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.AsyncLoadImageCache;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.image.BitmapManager;
import com.huawei.android.ttshare.util.image.ImageBitmapManager;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    private Context context;
    private List<PlayListItemInfo> playList;
    private int mCurrentIndex = 0;
    private Resources resources;
    private Bitmap defaultImageDrawable = null;
    private boolean isMagic = false;
    private BitmapManager mImageBitmapManager;
    public boolean gridDerector = true;
    public int oldfirst = 0;
    public int newfirst = 0;
    int finalDimens = 0;
    /**
     * Size in dp. The three-argument constructor multiplies it by the display density and
     * truncates, so density 2.0 gives finalDimens 172 px and density 2.75 gives 236 px.
     */
    int dimens = 86;
    int taskposition = 0;
    /**
     * clear() cancels these tasks with interruption and then empties the list.
     */
    List<AsyncLoadImageCache.AsyncLoadImage> listAsyntask = new ArrayList<AsyncLoadImageCache.AsyncLoadImage>();

    public GalleryAdapter(Context context) {
        this.context = context;
        playList = new ArrayList<PlayListItemInfo>();
    }

    public GalleryAdapter(List<PlayListItemInfo> playList, Context c, boolean isMagic) {
        this.context = c;
        this.playList = playList;
        resources = c.getResources();
        // The placeholder bitmap is created once per adapter, and setImageIcon hands it to the
        // bitmap manager when the manager is built.
        defaultImageDrawable = Util.createDefaultThumbnailIcon(R.drawable.default_icon_image_grid, resources);
        float density = c.getResources().getDisplayMetrics().density;
        finalDimens = (int) (dimens * density);
        this.isMagic = isMagic;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return playList == null ? 0 : playList.size();
    }

    @Override
    public PlayListItemInfo getItem(int location) {
        return playList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getCurrentIndex() {
        return this.mCurrentIndex;
    }

    public void setCurrentIndex(int index) {
        this.mCurrentIndex = index;
    }

    /**
     * Replaces the entry in place, so the list size and the other positions are unchanged. The
     * location must already exist in the list.
     */
    public synchronized void setPlayListItems(int location, PlayListItemInfo itemInfo) {
        this.playList.set(location, itemInfo);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (playList != null && playList.size() != 0) {
            PlayListItemInfo item = playList.get(position);
            // The two branches share the same layout and holder. Only the default branch starts an
            // image load.
            if (!isMagic) {
                ItemHolder mHolder = null;
                if (convertView == null) {
                    mHolder = new ItemHolder();
                    convertView = View.inflate(context, R.layout.player_image_gallery_item, null);
                    mHolder.contentImage = (ImageView)convertView.findViewById(R.id.content_image);
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ItemHolder)convertView.getTag();
                }

                // This runs on every bind, not only at inflate, so a recycled cell gets a request
                // for its new item's image.
                setImageIcon(mHolder.contentImage, item);
            } else {

                ItemHolder mHolder;
                if (convertView == null) {
                    mHolder = new ItemHolder();
                    convertView = View.inflate(context, R.layout.player_image_gallery_item, null);
                    mHolder.contentImage = (ImageView)convertView.findViewById(R.id.content_image);
                    // In the magic branch, the ImageView is tagged with false and no image is
                    // loaded here.
                    mHolder.contentImage.setTag(false);
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ItemHolder)convertView.getTag();
                }
            }

            return convertView;
        }
        return null;
    }

    private void setImageIcon(ImageView imageView, PlayListItemInfo item) {

        // The manager is built on first use with the application context. The default bitmap is
        // assigned only at that moment.
        if (mImageBitmapManager == null) {
            mImageBitmapManager = new ImageBitmapManager(DlnaApplication.getContext());
            mImageBitmapManager.setDefaultBitmap(defaultImageDrawable);
        }
        // The request is keyed by the item id, reads from the node's data path, and asks for a
        // finalDimens by finalDimens image.
        mImageBitmapManager.loadBitmap(item.getId(), item.getItemNode().getData(), imageView, finalDimens, finalDimens);

    }

    class ItemHolder {
        public ImageView contentImage;
    }

    public void clear() {
        if (mImageBitmapManager != null) {
            mImageBitmapManager.clear();
            // The default bitmap is recycled only inside the manager check. If no cell was ever
            // bound, it is left alone.
            if (defaultImageDrawable != null && !defaultImageDrawable.isRecycled()) {
                defaultImageDrawable.recycle();
                defaultImageDrawable = null;
            }
            mImageBitmapManager = null;
        }

        if (listAsyntask != null && listAsyntask.size() > 0) {

            for (int i = 0; i < listAsyntask.size(); i++) {
                AsyncLoadImageCache.AsyncLoadImage task = listAsyntask.get(i);
                if (task != null && !task.isCancelled()) {
                    // cancel(true) allows a running task to be interrupted. Tasks that are already
                    // cancelled are skipped.
                    task.cancel(true);
                }
            }
            listAsyntask.clear();
        }
    }
}
