/*
 * Adds only the code and XML-inflation constructors, each passing straight to the superclass, so
 * layouts can name this class.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list used by the media fragments' layouts; behaves as OversrollListView.
 */
public class CustomListView extends OversrollListView {

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
