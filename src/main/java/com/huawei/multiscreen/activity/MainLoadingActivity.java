/*
 * Startup screen. It wipes the stored login and the cached device IP, marks the application as
 * initialized, shows the magic_loading_findip text, and then leaves for the login screen or the
 * help guide, depending on which hook LoadingActivity calls. Back ends the whole process.
 */
package com.huawei.multiscreen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.magicbox.ClearLoginSharePerference;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.ui.LoadingActivity;
import com.huawei.mytimeapp.R;

public class MainLoadingActivity extends LoadingActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Every launch clears the saved login data and the cached device IP before the next screen
        // is chosen.
        ClearLoginSharePerference.clearLoginDatas();
        DeviceFinderByATP.getInstance().clearDeviceIp();
        DlnaApplication.setbInited(true);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.loading);
        // LoadingActivity calls this hook in place of the plain setContentView, so the loading
        // text is set as soon as the layout exists.
        final TextView mLoadingTxv = (TextView) findViewById(R.id.magic_loading_tv);
        mLoadingTxv.setText(R.string.magic_loading_findip);
    }

    @Override
    protected void gotoHomeActivity()
    {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The login screen is opened with the same reuse flags as the help guide uses, and this
        // screen finishes so back does not return to it.
        intent.setClass(this, MagicLoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void gotoHelpActivity()
    {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra key Record_from_which_activity carries 2; MainHelpGuideActivity opens the
        // login screen afterwards only when fromWhichActivity equals 2.
        intent.putExtra("Record_from_which_activity", 2);
        intent.setClass(this, MainHelpGuideActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
        // After finishing, System.exit(0) ends the process, so in-memory state such as the init
        // flag is discarded as well.
        System.exit(0);
    }
}
