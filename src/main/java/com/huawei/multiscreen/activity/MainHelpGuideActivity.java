/*
 * A help guide whose back key simply closes it. On leaving, it opens MagicLoginActivity only when
 * it was started from the loading screen.
 */
package com.huawei.multiscreen.activity;

import android.content.Intent;
import android.view.KeyEvent;

import com.huawei.android.ttshare.ui.HelpGuideActivity;

public class MainHelpGuideActivity extends HelpGuideActivity
{
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        // Back is consumed on key up; every other key goes to HelpGuideActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            ret = true;
        }
        else
        {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void goToActivity()
    {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Together with SINGLE_TOP, CLEAR_TOP reuses a running login activity and removes the
        // activities above it instead of stacking a new copy.
        intent.setClass(MainHelpGuideActivity.this,MagicLoginActivity.class);
        // 2: opened from the main loading screen
        if (fromWhichActivity == 2)
        {
            startActivity(intent);
        }
        finish();
    }
}
