/*
 * Shows an about screen whose version line is filled from the installed package's version name,
 * plus a back button that simply closes the screen.
 */
package com.huawei.multiscreen.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.mytimeapp.R;

public class AboutActivity extends BaseActivity
{
    /**
     * show the version 
     */
    private TextView mTxtVersion;

    /**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState
     *        If the activity is being re-initialized after
     *        previously being shut down then this Bundle contains the data it most
     *        recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout and the back listener are set up before super.onCreate is called; the version
        // lookup must stay after setContentView, because findViewById returns null until the
        // layout is set.
        setContentView(R.layout.about_layout);
        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        super.onCreate(savedInstanceState);
        mTxtVersion = (TextView) findViewById(R.id.about_tv_version);
        // The about_app_version string is used as a format pattern with the version name as its
        // only argument; when the lookup fails, the argument is an empty string.
        mTxtVersion.setText(String.format(this.getResources()
                .getString(R.string.about_app_version), getVersionName()));
    }

    /**
     * Returns the versionName of this app's own package, or an empty string when no PackageManager
     * is available or NameNotFoundException is thrown.
     */
    private String getVersionName()
    {
        String version = "";
        PackageManager pm = this.getPackageManager();
        if (pm == null)
        {
            return version;
        }
        PackageInfo pinfo;
        try
        {
            // GET_CONFIGURATIONS only asks for extra configuration data; versionName is filled in
            // whatever flag is passed.
            pinfo = pm.getPackageInfo(this.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            version = pinfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return version;
    }
}
