/*
 * Fits the pocket cinema client view into MainHomeActivity. Menu clicks, page changes and the
 * layout lookup are handed to the host activity. Back reveals the panel's left view when the
 * host's tab 4 is current. The lifecycle and reload overrides only call the base class.
 */
package com.huawei.multiscreen.activity;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.huawei.android.ttshare.ui.view.PocketCinemaClientActivityEvent;

public class PocketCinemaTab extends PocketCinemaClientActivityEvent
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
    public PocketCinemaTab(Activity activity)
    {
        super(activity, false);
        // The cast throws ClassCastException unless the constructor is given a MainHomeActivity,
        // which the other delegating methods rely on.
        mActivity = (MainHomeActivity) activity;
    }

    public RelativeLayout getPocketCinemaLayout()
    {
        return mActivity.getPocketCinemaLayout();
    }

    @Override
    public void menuClick()
    {
        mActivity.menuClick();
    }

    @Override
    public void onPageSelected(int arg0)
    {
        // The host sees the page change before the base class does.
        mActivity.onPageSelected(arg0);
        super.onPageSelected(arg0);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void reLoadData()
    {
        super.reLoadData();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    public boolean backHome()
    {
        // The panel moves only when the current tab is 4. True is returned regardless, so the back
        // press counts as handled on every tab.
        if (mActivity.getCurrentTab() == 4)
        {
            mActivity.getPanelView().showLeftView();
        }
        return true;
    }
}
