/*
 * Creates a user account from a typed name. The name is checked for byte length and allowed
 * characters, a register command is sent on a worker thread, and a modal spinner is shown. When
 * registration succeeds, the register callback sends a login for the same name. A successful login
 * stores the identity in application state and preferences, then opens MainHomeActivity and closes
 * the login screen. A name that already exists leads to a toast or to an offer to log in. Failures
 * dismiss the spinner and show an error dialog.
 */
package com.huawei.multiscreen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.ClearLoginSharePerference;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.mytimeapp.R;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * TAG
     */
    private static final String TAG = "RegisterActivity";

    /**
     * mRegisterBtn
     */
    private TextView mRegisterBtn;

    /**
     * mUserId
     */
    private EditText mUserId;

    /**
     * contentIv
     */
    private ImageView contentIv;

    /**
     * loadingContentView
     */
    private View loadingContentView;

    /**
     * tmpSa
     */
    private RotateAnimation tmpSa;

    /**
     * mloginDialog
     */
    private AlertDialog mloginDialog;

    /**
     * username
     */
    private String username = "";

    /**
     * mBackBtn
     */
    private ImageView mBackBtn;

    /**
     * mIsFromSwitchActivity
     */
    private boolean mIsFromSwitchActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A screen view named UserRegister is reported before anything else in onCreate.
        GoogleAnalyticsParser.sendTrackerView(this, "UserRegister");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        mRegisterBtn = (TextView) findViewById(R.id.btn_register);
        // The spinner content is inflated once, detached from any parent; show_login_dialog puts
        // it into the dialog window the first time that dialog is built.
        loadingContentView = View.inflate(this, R.layout.login_dialog_windows,
                null);
        contentIv = (ImageView) loadingContentView
                .findViewById(R.id.loading_content);
        // The cast assumes the root element of R.anim.loading_dialog is a rotate animation; any
        // other root would throw ClassCastException here.
        tmpSa = (RotateAnimation) AnimationUtils.loadAnimation(this,
                R.anim.loading_dialog);
        mUserId = (EditText) findViewById(R.id.btn_userid);
        mBackBtn = (ImageView) findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // isfromSwitch chooses the reaction to status 110 (user exists): true gives only a
            // toast, false offers to log in through showChooseDialog.
            mIsFromSwitchActivity = bundle.getBoolean("isfromSwitch", false);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == mRegisterBtn)
        {
            LogUtil.d(TAG, "btnRegister");
            // The keyboard is hidden first so it does not cover the toast or the spinner that
            // follows.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null)
            {
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            username = mUserId.getText().toString();
            byte[] name = null;
            try
            {
                // The limit is counted in UTF-8 bytes, not characters. "tom" is 3 bytes, and each
                // character in the U+0800 to U+9FA5 range takes 3 bytes, so ten such characters
                // (30 bytes) pass while eleven (33 bytes) are rejected as too long.
                name = username.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            // If encoding had thrown, name would stay null and Length 0, which would be reported
            // as an empty name; Java always supports UTF-8, so this branch is not reached in
            // practice.
            int Length = 0;
            if (name != null)
            {
                Length = name.length;
            }
            LogUtil.d(TAG, "register username length="
                    + Length);

            if (Length == 0)
            {
                DlnaApplication.showToast(
                        R.string.magicbox_register_emptyerror,
                        Toast.LENGTH_SHORT);
            }
            else if (Length > 30)
            {
                DlnaApplication.showToast(R.string.magicbox_register_longerror,
                        Toast.LENGTH_SHORT);
            }
            else if (regString(username))
            {
                // The register request runs on a new thread so the exchange does not block the UI;
                // mRegisterCommandCallBack moves every UI change back through runOnUiThread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The name goes in the second '#'-separated field, between fixed values,
                        // and the string ends with '#'.
                        String indatParam = "1111#"
                                + username + "#" + "123456" + "#"
                                + "123456" + "#";

                        // Each request takes a fresh id from
                        // MagicBoxClientActivityEvent.increaseCommandId; the reply is delivered to
                        // mRegisterCommandCallBack.
                        M660XmlParser.getInstance(RegisterActivity.this)
                                .newUserRegister(MagicBoxClientActivityEvent.increaseCommandId(), username,
                                        indatParam, mRegisterCommandCallBack);
                    }
                }).start();
                // The spinner is shown on the UI thread while the request is in flight; the
                // register and login callbacks are the only places that dismiss it.
                show_login_dialog();
            }
            else
            {
                // Reached for a name of 1 to 30 bytes that contains a character outside the set
                // regString allows.
                DlnaApplication.showToast(R.string.magicbox_register_error,
                        Toast.LENGTH_SHORT);
            }
        }
        else if (v == mBackBtn)
        {
            finish();
        }
    }

    /**
     * goToActivity
     */
    private void goToActivity()
    {
        // Any running MainHomeActivity has its magic fragment cleared before the intent below is
        // delivered to it.
        initPublicView();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(RegisterActivity.this, MainHomeActivity.class);
        Bundle bundle = new Bundle();
        // fromloading is passed as true to MainHomeActivity, the same extra a start from loading
        // would carry.
        bundle.putBoolean("fromloading", true);
        intent.putExtras(bundle);
        startActivity(intent);
        // The login screen is finished through its static instance so it does not stay in the back
        // stack under the home screen; if there is no instance, nothing happens.
        if(MagicLoginActivity.getInstance() != null)
        {
            MagicLoginActivity.getInstance().finish();
        }
        // The spinner is dismissed before this activity finishes, so the dialog is not left
        // attached to a closing window.
        if (mloginDialog != null && mloginDialog.isShowing())
        {
            mloginDialog.dismiss();
        }
        finish();
    }
    
    private void initPublicView()
    {
        DlnaApplication application = (DlnaApplication) getApplication();
        // Only the first MainHomeActivity found in the application's activity list is cleared; if
        // none is found, nothing changes.
        List<Activity> activitylist = application.getActivityList();
        for (Iterator iterator = activitylist.iterator(); iterator.hasNext();)
        {
            Activity act = (Activity) iterator.next();
            if (act instanceof MainHomeActivity)
            {
                final MainHomeActivity activity = (MainHomeActivity) act;
                activity.clearMagicFragment();
                break;
            }
        }
    }
    
    private void showCommErrorDialog(int errorType, int errorNoticeId)
    {
        // The dialog text is the communication error string for errorType followed by the notice
        // string passed in, for example the error text and then login_error.
        String noticeContent = CommErrorStringUtil.getCommErrorStrings(
                RegisterActivity.this, errorType);
        noticeContent += getResources().getString(errorNoticeId);

        EspeciallyAlertDialog loginErrorDialog = new EspeciallyAlertDialog(
                this);
        loginErrorDialog
                .setDefaultText(R.string.alert_dialog_title, noticeContent,
                        R.string.magic_know_msg, R.string.enter_app);
        // Left and cancel just close the dialog. The right button clears the saved login data and
        // still goes to the home screen.
        loginErrorDialog
                .setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener()
                {

                    @Override
                    public void rigntClick(Dialog dialog, View view)
                    {
                        dialog.dismiss();
                        // The button handler already runs on the UI thread, so this Runnable runs
                        // at once rather than later.
                        RegisterActivity.this.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                ClearLoginSharePerference.clearLoginDatas();
                                goToActivity();
                            }
                        });
                    }

                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        dialog.dismiss();
                    }

                    @Override
                    public void leftClick(Dialog dialog, View view)
                    {
                        dialog.dismiss();
                    }
                });
        loginErrorDialog.show();
    }

    /**
     * M660XmlParser.UICallBackListener
     */
    private M660XmlParser.UICallBackListener mLoginCommandCallBack = new M660XmlParser.UICallBackListener()
    {
        @Override
        public void onError(int command, int cmdseq, int errorType)
        {
            // Reached both for transport failures and, through onSuccessedSeq, for any login
            // status other than 100; in that case the status is passed on as errorType.
            LogUtil.d(TAG, "...........login error");
            // 在主线显示错误信息
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    mloginDialog.dismiss();
                    showCommErrorDialog(errorType, R.string.login_error);
                }
            });
        }

        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status)
        {
            // 4: login command, 100: login succeeded
            if (4 == command)
            {
                // On status 100 the identity is kept in two places: in DlnaApplication for the
                // running session, and in SharedPreferences under uid, username, loadbyname,
                // is_has_disk and lastusername for later launches.
                if (100 == status)
                {
                    // The uid is read from the parser after the login reply; username is the value
                    // validated at click time.
                    DlnaApplication
                            .setUID(M660XmlParser.getInstance(
                                    RegisterActivity.this).getUid());
                    DlnaApplication.setUserName(username);
                    DlnaApplication.setbHasDisk(true);
                    DlnaApplication.setbLoadingByName(true);

                    SharedPreferenceManager.getInstance().putString("uid",
                            DlnaApplication.getUID());
                    SharedPreferenceManager.getInstance().putString(
                            "username", username);
                    SharedPreferenceManager.getInstance().putBoolean(
                            "loadbyname", true);
                    SharedPreferenceManager.getInstance().putBoolean(
                            "is_has_disk", true);
                    SharedPreferenceManager.getInstance().putString(
                            "lastusername", username);

                    // The backup directory is cleared after the new identity is saved and before
                    // the screen changes.
                    M660XmlParser.getInstance(RegisterActivity.this)
                            .clearBackUpDir();

                    // Dismissing the spinner and starting the home activity must happen on the UI
                    // thread, since the callback may arrive on another thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mloginDialog.dismiss();
                            goToActivity();
                        }
                    });
                }
                else
                {
                    // Any other login status goes to the error dialog through onError, for example
                    // status 101 shows the text for 101 followed by login_error.
                    onError(command, cmdseq, status);
                }
            }
            else
            {
                // Replies for any command other than 4 are only logged and change nothing on
                // screen.
                LogUtil.d(TAG, "register LoginCallback is called, but the command is not LOGIN....");
            }
        }
    };

    /**
     * mRegisterCommandCallBack
     */
    private M660XmlParser.UICallBackListener mRegisterCommandCallBack = new M660XmlParser.UICallBackListener()
    {

        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status)
        {
            // 3: create user command
            if (3 == command)
            {
                // 100: created, 110: user already exists, 109: no hard disk
                if (100 == status)
                {
                    LogUtil.d(TAG, "...........register success");
                    // Login is sent on another thread right after registration succeeds, using the
                    // text in mUserId at that moment. The spinner stays up until
                    // mLoginCommandCallBack dismisses it.
                    new Thread(new Runnable()
                    {
                        public void run()
                        {
                            // The login parameters are fixed '#'-separated values ending with '#';
                            // the name is passed as its own argument.
                            String indataparam = "123456" + "#"
                                    + "12111111" + "#";
                            M660XmlParser
                                    .getInstance(RegisterActivity.this)
                                    .magicLogin(MagicBoxClientActivityEvent.increaseCommandId(),
                                            mUserId.getText().toString(),
                                            indataparam, mLoginCommandCallBack);
                        }
                    }).start();
                }
                else if(110 == status)
                {
                    LogUtil.d(TAG, "user already exists");
                    // The spinner is dismissed first, then mIsFromSwitchActivity decides between a
                    // toast and the dialog offering to log in with this name.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (mloginDialog != null
                                    && mloginDialog.isShowing())
                            {
                                mloginDialog.dismiss();
                            }

                            if(mIsFromSwitchActivity)
                            {
                                DlnaApplication.showToast(R.string.newusers_already_exists, Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                showChooseDialog();
                            }
                        }
                    });
                } else if (109 == status)
                {
                    // No further request is made; the spinner goes away and only a toast is shown.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (mloginDialog != null
                                    && mloginDialog.isShowing())
                            {
                                mloginDialog.dismiss();
                            }
                            LogUtil.d(
                                    TAG,
                                    "register receive call, but the CMD_LOGIN_NO_HARDDISK");
                            DlnaApplication.showToast(R.string.noharddisk,
                                    Toast.LENGTH_SHORT);
                        }
                    });
                }
                else
                {
                    // Any other register status reaches the error dialog with register_error
                    // appended, for example status 105 shows the text for 105 followed by
                    // register_error.
                    onError(command, cmdseq, status);
                }
            }
            else
            {
                // Replies for any command other than 3 are only logged; the spinner stays up.
                LogUtil.d(TAG, "register receive call, but the cmd is not register......");
            }
        }

        @Override
        public void onError(int command, int cmdseq, int errorType)
        {
            LogUtil.d(TAG, "...........register communication error");
            // The dialog is checked before it is dismissed, then the error dialog is shown with
            // register_error appended to the text for errorType.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mloginDialog != null && mloginDialog.isShowing())
                    {
                        mloginDialog.dismiss();
                    }
                    showCommErrorDialog(errorType, R.string.register_error);
                }
            });
        }
    };

    /**
     * show_login_dialog
     */
    private void show_login_dialog()
    {
        // The dialog is built once and reused. The first time it is made non-cancelable and shown,
        // its window is centered vertically and given the inflated spinner content, and then the
        // rotation starts; later calls only show the same dialog again.
        if (mloginDialog == null)
        {
            mloginDialog = new AlertDialog.Builder(this).create();
            mloginDialog.setCancelable(false);
            mloginDialog.show();
            Window dlle = mloginDialog.getWindow();
            dlle.setGravity(Gravity.CENTER_VERTICAL);
            // The content is set on the window after show(), replacing the default AlertDialog
            // body with the spinner layout.
            dlle.setContentView(loadingContentView);
            contentIv.startAnimation(tmpSa);
        }
        else
        {
            mloginDialog.show();
        }

    }

    @SuppressWarnings("static-access")
    private boolean regString(String str)
    {
        // Accepts one or more characters from U+0800 to U+9FA5, ASCII letters, digits, '@', '_'
        // and '-' (literal, because it ends the class). The ^ and $ anchors make find() need the
        // whole string to match: "tom_1" passes, while "tom 1" fails on the space.
        final String regEx = "^[\u0800-\u9fa5a-zA-Z0-9@_-]+$";
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(str);
        boolean rs = mat.find();
        return rs;
    }
    /**
     * Offers to log in with the name that already exists. Left and cancel close the dialog. Right
     * shows the spinner and sends a login for the current input text to mLoginCommandCallBack.
     */
    private void showChooseDialog()
    {
        EspeciallyAlertDialog loginDialog = new EspeciallyAlertDialog(this);
        loginDialog
                .setDefaultText(R.string.alert_dialog_title,
                        R.string.user_already_exists, R.string.msg_cancel,
                        R.string.user_login);
        loginDialog
                .setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener()
                {

                    @Override
                    public void rigntClick(Dialog dialog, View view)
                    {
                        dialog.dismiss();

                        // Called from the click handler on the UI thread, so the spinner appears
                        // before the login thread below starts.
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                show_login_dialog();
                            }
                        });

                        // Login goes through the same callback as after a fresh registration, so
                        // success and failure are handled the same way.
                        new Thread(new Runnable()
                        {
                            public void run()
                            {
                                String indataparam = "123456" + "#"
                                        + "12111111" + "#";
                                M660XmlParser
                                        .getInstance(RegisterActivity.this)
                                        .magicLogin(MagicBoxClientActivityEvent.increaseCommandId(),
                                                mUserId.getText().toString(),
                                                indataparam,
                                                mLoginCommandCallBack);
                            }
                        }).start();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        dialog.dismiss();
                    }

                    @Override
                    public void leftClick(Dialog dialog, View view)
                    {
                        dialog.dismiss();
                    }
                });
        loginDialog.show();
    }
}
