/*
 * Shows one reusable modal dialog in two modes: a text dialog with an optional title, message and
 * up to two buttons, or a progress dialog whose body is an inflated progress layout with an
 * optional timeout. The constructor builds the window and looks up its views once. Each show call
 * then sets the fields for title, message, button texts and custom view, and setupView turns those
 * fields into panel visibility before the window is shown. The instance remembers the id of the
 * last dialog it showed and reports that id to the new callback as dismissed before replacing it,
 * and both show modes install a fresh dismiss listener that reports the new id.
 */
package com.huawei.multiscreen.update.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.multiscreen.update.util.DialogCreater;
import com.huawei.mytimeapp.R;

import java.util.Timer;
import java.util.TimerTask;

public class MultiDialog extends Dialog implements DialogInterface
{
    /**
     * Message code used both for the internal timeout message and for the message sent to the
     * caller's handler, so receivers on either side match on this same value.
     */
    private static final int LOGIC_SERVICE_TIMEOUT = 268443648;
    private Window mWindow;
    private Context mContext;
    private Drawable mIcon;
    /**
     * A positive value selects an icon resource; 0 hides the icon in setupTitle unless mIcon holds
     * a drawable.
     */
    private int mIconId = 0;
    
    private CharSequence mTitle;
    
    private CharSequence mMessage;
    private CharSequence mButtonPositiveText;
    
    private CharSequence mButtonNegativeText;
    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mMessageView;
    private Button mButtonPositive;
    private Button mButtonNegative;
    private ScrollView mScrollView;
    /**
     * Custom body placed in the custom panel; it is set only in progress mode and cleared to null
     * in text mode.
     */
    private View mView;
    private TextView mProgressMessageView;
    /**
     * Id of the dialog currently shown; it starts at 0 and is passed to callback.onDismiss before
     * the next show call overwrites it.
     */
    private int dialogFlag = 0;
    
    public MultiDialog(Context context)
    {
        super(context, R.style.AlertDialogTheme);
        mContext = context;
        mWindow = this.getWindow();
        // The window is configured here once, so the show calls only fill in content.
        installContent();
    }
    
    /**
     * Requests no title bar before setContentView, because Android requires window features to be
     * requested before content is added. It then caches the buttons, scroll view, icon, title and
     * message views.
     */
    private void installContent()
    {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setContentView(R.layout.alert_dialog);
        // special dialogAnimAtion
        mWindow.setWindowAnimations(R.style.CustomDialogAnim);
        mWindow.setGravity(Gravity.CENTER);
        // Full width, with height wrapping the content, centred by the gravity set above.
        mWindow.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        mButtonPositive = (Button)mWindow.findViewById(R.id.button_ok);
        mButtonNegative = (Button)mWindow.findViewById(R.id.button_cancle);
        mScrollView = (ScrollView)mWindow.findViewById(R.id.scrollView);
        mIconView = (ImageView)mWindow.findViewById(R.id.icon);
        mTitleView = (TextView)mWindow.findViewById(R.id.alertTitle);
        mMessageView = (TextView)mWindow.findViewById(R.id.message);
    }
    
    /**
     * Maps the current fields to visibility in this order: content, title, buttons and their
     * panel, then the custom view. Example: with only positive text, the positive button is
     * visible, the negative button and spacer are hidden, and the bottom panel is visible; with no
     * button texts the whole bottom panel is hidden.
     */
    private void setupView()
    {
        LinearLayout contentPanel = (LinearLayout)mWindow.findViewById(R.id.contentPanel);
        setupContent(contentPanel);
        LinearLayout topPanel = (LinearLayout)mWindow.findViewById(R.id.topPanel);
        setupTitle(topPanel);
        LinearLayout bottomPanel = (LinearLayout)mWindow.findViewById(R.id.bottomPanel);
        
        if (TextUtils.isEmpty(mButtonPositiveText))
        {
            mButtonPositive.setVisibility(View.GONE);
        }
        else
        {
            mButtonPositive.setVisibility(View.VISIBLE);
            mButtonPositive.setText(mButtonPositiveText);
        }
        if (TextUtils.isEmpty(mButtonNegativeText))
        {
            mButtonNegative.setVisibility(View.GONE);
        }
        else
        {
            mButtonNegative.setVisibility(View.VISIBLE);
            mButtonNegative.setText(mButtonNegativeText);
        }
        // The spacer between the two buttons is shown only when both texts are non-empty.
        View buttonSpace = mWindow.findViewById(R.id.button_space);
        if (TextUtils.isEmpty(mButtonNegativeText) || TextUtils.isEmpty(mButtonPositiveText))
        {
            buttonSpace.setVisibility(View.GONE);
        }
        else
        {
            buttonSpace.setVisibility(View.VISIBLE);
        }
        
        if (TextUtils.isEmpty(mButtonNegativeText) && TextUtils.isEmpty(mButtonPositiveText))
        {
            bottomPanel.setVisibility(View.GONE);
        }
        else
        {
            bottomPanel.setVisibility(View.VISIBLE);
        }
        
        if (mView != null)
        {
            FrameLayout customPanel = (FrameLayout)mWindow.findViewById(R.id.customPanel);
            customPanel.setVisibility(View.VISIBLE);
            FrameLayout custom = (FrameLayout)mWindow.findViewById(R.id.custom);
            // Removes any view added by an earlier show, so the custom frame holds only the
            // current mView.
            custom.removeAllViews();
            custom.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else
        {
            mWindow.findViewById(R.id.customPanel).setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows the title row only for a non-empty title and returns whether it was shown.
     */
    private boolean setupTitle(LinearLayout topPanel)
    {
        boolean hasTitle = true;
        
        boolean hasTextTitle = TextUtils.isEmpty(mTitle) ? false : true;
        if (hasTextTitle)
        {
            // Display the title if a title is supplied, else hide it.
            View titleTemplate = mWindow.findViewById(R.id.title_template);
            titleTemplate.setVisibility(View.VISIBLE);
            mIconView.setVisibility(View.VISIBLE);
            topPanel.setVisibility(View.VISIBLE);
            
            mTitleView.setText(mTitle);
            
            // Do this last so that if the user has supplied any
            // icons we
            // use them instead of the default ones. If the user has
            // specified 0 then make it disappear.
            if (mIconId > 0)
            {
                mIconView.setImageResource(mIconId);
            }
            else if (mIcon != null)
            {
                mIconView.setImageDrawable(mIcon);
            }
            else if (mIconId == 0)
            {
                // Apply the padding from the icon to ensure the
                // title is aligned correctly.
                mTitleView.setPadding(mIconView.getPaddingLeft(), mIconView.getPaddingTop(),
                        mIconView.getPaddingRight(), mIconView.getPaddingBottom());
                // A negative mIconId with no mIcon matches none of these branches, so the icon
                // view stays visible with whatever image it already has.
                mIconView.setVisibility(View.GONE);
            }
        }
        else
        {
            // Hide the title template
            View titleTemplate = mWindow.findViewById(R.id.title_template);
            titleTemplate.setVisibility(View.GONE);
            mIconView.setVisibility(View.GONE);
            topPanel.setVisibility(View.GONE);
            hasTitle = false;
        }
        return hasTitle;
    }
    
    /**
     * Shows the message and its panel only for a non-empty message; the scroll view is made
     * non-focusable so that it does not take key focus.
     */
    private void setupContent(LinearLayout contentPanel)
    {
        mScrollView.setFocusable(false);
        // Special case for users that only want to display a
        // String
        if (mMessageView == null)
        {
            contentPanel.setVisibility(View.GONE);
            return;
        }
        
        if (!TextUtils.isEmpty(mMessage))
        {
            mMessageView.setText(mMessage);
            mMessageView.setVisibility(View.VISIBLE);
            contentPanel.setVisibility(View.VISIBLE);
        }
        else
        {
            mMessageView.setVisibility(View.GONE);
            contentPanel.setVisibility(View.GONE);
        }
    }
    
    /**
     * Switches the fields to progress mode: the inflated layout becomes the custom view, and
     * title, message and button texts are cleared, so setupView hides every panel except the
     * custom one. A new layout is inflated on each call, so mProgressMessageView always refers to
     * the latest one.
     */
    private void initProgressDialog()
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.progress_dialog, null);
        mProgressMessageView = (TextView)view.findViewById(R.id.p_message);
        mView = view;
        mTitle = null;
        mMessage = null;
        mButtonNegativeText = null;
        mButtonPositiveText = null;
    }
    
    /*
     * <p> timeOut，单位：秒</p>
     */
    @SuppressLint("HandlerLeak")
    private void setProgressInfo(final int dialogId,
            final DialogCreater.GateWayDialog.IDialogCallback callback,
            int timeOut,
            final Handler handler,
            final int actionFlag)
    {
        
        // Each progress show gets its own timer, and the dismiss listener below cancels it, so a
        // dialog closed early never receives the timeout.
        final Timer timer = new Timer();
        // The timer runs on its own thread, so its task only posts a message. A Handler built with
        // no arguments is bound to the calling thread's Looper, and the dismissal runs on that
        // thread.
        final Handler mHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case LOGIC_SERVICE_TIMEOUT:
                        // Dismisses only if the dialog is still showing, and skips this while a
                        // BaseActivity host is finishing; any other context is dismissed without
                        // that check.
                        if (isShowing())
                        {
                            if (mContext instanceof BaseActivity)
                            {
                                if (!((BaseActivity)mContext).isFinishing()) {
                                    MultiDialog.this.dismiss();
                                }
                            }
                            else
                            {
                                MultiDialog.this.dismiss();
                            }                            
                        }
                        
                        // The caller's handler is told of the timeout whether or not a dismissal
                        // happened. arg1 is actionFlag when it is positive and 0 otherwise, so
                        // actionFlag 3 gives arg1 3 and -1 gives 0.
                        if (handler != null)
                        {
                            Message msgUI = handler.obtainMessage(LOGIC_SERVICE_TIMEOUT, actionFlag > 0 ? actionFlag
                                    : 0, 0);
                            handler.sendMessage(msgUI);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // timeOut is in seconds and is multiplied by 1000L as a long, so 30 becomes 30000 ms
        // without int overflow. A value of 0 or less schedules nothing.
        if (timeOut > 0)
        {
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    Message message = Message.obtain();
                    message.what = LOGIC_SERVICE_TIMEOUT;
                    mHandler.sendMessage(message);
                }
            }, timeOut * 1000L);
        }
        
        // Replaces any earlier dismiss listener. A dismissal through close, a touch outside or the
        // timeout branch above cancels the timer and reports this dialogId.
        OnDismissListener dismissListener = new android.content.DialogInterface.OnDismissListener()
        {
            
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (timer != null)
                {
                    timer.cancel();
                }
                if (callback != null)
                {
                    callback.onDismiss(dialogId);
                }
            }
        };
        this.setOnDismissListener(dismissListener);
    }
    
    /**
     * <p>显示可退出的进度对话框</p>
     * @param title
     * @param msg
     * @param callback
     */
    public void showCanBackProgressDialog(String title, String msg, final DialogCreater.GateWayDialog.IDialogCallback callback, int dialogId, Handler handle)
    {
        
        // Progress mode with back allowed and timeOut 0, so no timer is scheduled and handle
        // receives no timeout message from this path.
        this.showDialog(title, msg, callback, null, dialogId, 0, 0, true, true, 0, handle, 0);
    }
    
    /**
     * <p>方法简述：显示无进度条对话框</p>
     * @param title     title内容
     * @param showValue 显示内容
     * @param callback  回调接口
     * @param onKeyListener 按键监听
     */
    public void showDialog(String title,
            String showValue,
            final DialogCreater.GateWayDialog.IDialogCallback callback,
            OnKeyListener onKeyListener,
            final int dialogId, int presId)
    {
        // Text mode with a positive button taken from presId and no negative button; back is
        // allowed through the default key listener when onKeyListener is null.
        this.showDialog(title, showValue, callback, onKeyListener, dialogId, presId, 0, true, false, 0, null, 0);
    }
    
    /**
     * Shared path for every show call. It reports the previous id as dismissed, records the new
     * id, installs the key listener, fills the fields for progress or text mode and lays them out.
     * It shows the window only if it is hidden, so a call made while the dialog is showing updates
     * its content in place.
     */
    private void showDialog(String title,
            String showValue,
            final DialogCreater.GateWayDialog.IDialogCallback callback,
            OnKeyListener onKeyListener,
            final int dialogId,
            int presId,
            int nresId,
            final boolean canback,
            boolean isProgress,
            int timeOut,
            Handler handle,
            int actionFlag)
    {
        // 关闭上一个弹窗
        if (callback == null)
        {
            // The callback is required: it is used right below and by every listener this method
            // installs.
            throw new RuntimeException("callback is null!");
        }
        
        // On the first call dialogFlag is still 0, so the callback receives onDismiss(0).
        callback.onDismiss(dialogFlag);
        dialogFlag = dialogId;
        final OnClickListener click = new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Clicks go to processDialog with the current dialogId and no data; the click does
                // not dismiss the dialog itself.
                callback.processDialog(dialogId, null, which);
            }
        };
        
        if (onKeyListener == null)
        {
            onKeyListener = new OnKeyListener()
            {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // Returning true consumes the key. HOME is never consumed. BACK passes through
                    // only when canback is true, which lets Dialog's default back handling cancel
                    // the dialog. All other keys are consumed. Example: with canback false, BACK
                    // returns true and the dialog stays open.
                    return KeyEvent.KEYCODE_HOME != keyCode && (!canback || KeyEvent.KEYCODE_BACK != keyCode);
                }
            };
        }
        
        this.setOnKeyListener(onKeyListener);
        if (isProgress)
        {
            initProgressDialog();
            // This must follow initProgressDialog, which creates mProgressMessageView.
            mProgressMessageView.setText(showValue);
            setProgressInfo(dialogId, callback, timeOut, handle, actionFlag); 
        }
        else
        {
            // Drops any custom view left from a progress show, so setupView uses the text panels.
            mView = null;
            mTitle = title;
            mMessage = showValue;
            final DialogInterface.OnDismissListener dismissListener = new android.content.DialogInterface.OnDismissListener()
            {
                
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    callback.onDismiss(dialogId);
                }
            };
            
            this.setOnDismissListener(dismissListener);
            
            // A resource id of 0 or less means no positive button: the text is cleared and
            // setupView hides the button.
            if (presId > 0)
            {
                mButtonPositiveText = mContext.getString(presId);
                LogUtil.e("MuktiDialog", "set OnClick");
                mButtonPositive.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        LogUtil.e("MuktiDialog", "OnClick");
                        // Routed through click, so the positive button reports BUTTON_POSITIVE to
                        // processDialog.
                        click.onClick(MultiDialog.this, BUTTON_POSITIVE);
                    }
                });
            }
            else
            {
                mButtonPositiveText = null;
            }
            
            if (nresId > 0)
            {
                mButtonNegativeText = mContext.getString(nresId);
                mButtonNegative.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // Reports dialogId to callback.onDismiss directly; this call does not
                        // itself dismiss the window.
                        dismissListener.onDismiss(MultiDialog.this);    
                    }
                });
            }
            else
            {
                mButtonNegativeText = null;
            }
        }
        
        this.setupView();
        // A touch outside cancels the dialog, which dismisses it and runs the dismiss listener
        // installed above.
        this.setCanceledOnTouchOutside(true);
        LogUtil.e("MuktiDialog", " will show");
        // If the dialog is already showing, it stays open with the content that setupView has just
        // refreshed.
        if (!this.isShowing())
        {
            LogUtil.e("MuktiDialog", " showing");
            this.show();
        }
    }
    
    /**
     * <p>方法简述：关闭进度条</p>
     */
    public void close()
    {
        // Dismissing runs the dismiss listener installed by the last show call and so reports that
        // call's dialogId; nothing happens while the dialog is hidden.
        LogUtil.e("MuktiDialog", " will close");
        if (this.isShowing())
        {
            LogUtil.e("MuktiDialog", " closed");
            this.dismiss();
        }
    }
}
