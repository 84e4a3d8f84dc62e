/*
 * Fits the remote client view into MainHomeActivity, passing true to the base constructor where
 * the other tabs pass false. Back reveals the panel's left view when the host's tab 2 is current.
 * destroyApp does nothing, and the other lifecycle overrides call the base class.
 */
package com.huawei.multiscreen.activity;

import android.app.Activity;

import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.remote.client.activity.RemoteClientActivityEvent;

public class RemoteClientTab extends RemoteClientActivityEvent
{
    /**
     * activity instance
     */
    private MainHomeActivity mActivity;

    /**
     * constructor
     * 
     * @param activity
     *        activity
     */
    public RemoteClientTab(Activity activity)
    {
        super(activity, true);
        // The cast throws ClassCastException unless a MainHomeActivity is passed in.
        mActivity = (MainHomeActivity) activity;
    }
    
    @Override
    public void doBack()
    {
        // When the current tab is not 2, back does nothing at all here.
        if (mActivity.getCurrentTab() == 2)
        {
            mActivity.getPanelView().showLeftView();
        }
    }


    /**
     * The empty body means whatever the base class does in destroyApp never runs for this tab.
     */
    @Override
    public void destroyApp()
    {
    }

    @Override
    public void onResume()
    {
        // A log line marks each resume before the base class handles it.
        LogUtil.d("RemoteClientTab ", "----- onResume ----");
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
}
