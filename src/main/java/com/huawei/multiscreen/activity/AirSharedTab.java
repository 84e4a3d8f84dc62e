/*
 * Makes HomeActivity available under this class name without adding or changing any behavior.
 */
package com.huawei.multiscreen.activity;

import com.huawei.android.ttshare.ui.fragment.HomeActivity;

public class AirSharedTab extends HomeActivity
{

}
