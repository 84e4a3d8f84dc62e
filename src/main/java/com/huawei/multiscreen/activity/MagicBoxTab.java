/*
 * Fits the magic box client view into the tabbed home screen. It is built with the hosting
 * MainHomeActivity and hands menu clicks, page selection and the layout lookup to that activity.
 * On back it slides the panel to its left view when the host's tab 1 is current. The lifecycle and
 * reload overrides only call the base class.
 */
package com.huawei.multiscreen.activity;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;

public class MagicBoxTab extends MagicBoxClientActivityEvent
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
    public MagicBoxTab(Activity activity)
    {
        super(activity, false);
        // The cast throws ClassCastException for any other Activity type, so the constructor may
        // only be given a MainHomeActivity.
        mActivity = (MainHomeActivity) activity;
    }

    public RelativeLayout getMagicBoxLayout()
    {
        return mActivity.getMagicBoxLayout();
    }

    @Override
    public void menuClick()
    {
        mActivity.menuClick();
    }

    @Override
    public void onPageSelected(int arg0)
    {
        // The host is told about the page change first; then the base class handles it.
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
    public void refreshCurrentTabData()
    {
        super.refreshCurrentTabData();
        
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    public boolean backHome()
    {
        // The panel moves only when the host's current tab is 1. The method returns true either
        // way, so a back press is always reported as handled, even when nothing moved.
        if (mActivity.getCurrentTab() == 1)
        {
            mActivity.getPanelView().showLeftView();
        }
       
        return true;
    }
}
