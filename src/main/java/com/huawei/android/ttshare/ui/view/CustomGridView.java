/*
 * Adds only the code and XML-inflation constructors, each passing straight to the superclass, so
 * layouts can name this class.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid used by the media fragments' layouts; behaves as OversrollGridView.
 */
public class CustomGridView extends OversrollGridView {

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
