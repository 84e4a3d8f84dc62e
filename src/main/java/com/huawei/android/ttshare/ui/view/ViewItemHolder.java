/*
 * Plain container of public references to one list row's views, so callers reach its icon, texts,
 * checkboxes and dividers without looking them up again; position starts at -1.
 */
package com.huawei.android.ttshare.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewItemHolder {
    public ImageView mImageIcon;
    public TextView mFilename;
    public TextView mAuthor;
    public int position = -1;
    public TextView mStatusTxt;

    public ImageView mCheckBox;
    public ImageView mCheckBox2;
    public View mAboveDivider;
    public ImageView mBelowDivider;
}
