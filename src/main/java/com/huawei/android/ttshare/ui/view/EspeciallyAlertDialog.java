/*
 * Wraps a Dialog that has a title, a message and two buttons, and forwards clicks and cancels to
 * an OnBtnClickListener. The constructor inflates the layout, attaches the click and cancel
 * handlers, then loads a default title and yes/no labels from resources. The handlers call the
 * listener directly, so setBtnListener has to be called before the user can press a button or
 * cancel. Closing stays with the caller through close or the Dialog handed to each callback.
 */
package com.huawei.android.ttshare.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.android.ttshare.R;

public class EspeciallyAlertDialog {

    private Context   context;
    private Dialog    dialog;
    private TextView  alertMsg;
    private TextView  alertTitle;
    private Button    mLeftBtn;
    private Button    mRightBtn;
    private OnBtnClickListener clickListener;
    private View      view;

    private String    mDefaultDialogTitle;
    private String    mDefaultLeftBtnText;
    private String    mDefaultRightBtnText;


    /**
     * Dispatches by identity: the left button calls leftClick, the right calls rigntClick, each
     * with the Dialog and the root view.
     */
    private View.OnClickListener mClickLintener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mLeftBtn) {
                clickListener.leftClick(dialog, view);
            }
            if (v == mRightBtn) {
                clickListener.rigntClick(dialog, view);
            }
        }
    };

    /**
     * initView runs before setListener because setListener needs the buttons and dialog that
     * initView creates.
     */
    public EspeciallyAlertDialog(Context context) {
        this.context = context;
        initView();
        setListener();

        // The title and label defaults are applied only by setContentText.
        Resources resources = context.getResources();
        mDefaultDialogTitle = resources.getString(R.string.alert_dialog_title);
        mDefaultLeftBtnText = resources.getString(R.string.alert_dialog_btn_text_yes);
        mDefaultRightBtnText = resources.getString(R.string.alert_dialog_btn_text_no);
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_especially_alert, null);
        dialog = new Dialog(context, R.style.ott_process_dialog);

        // Tapping outside does not cancel. Other cancels, such as the back key, reach the
        // listener's onCancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);

        alertTitle = (TextView) view.findViewById(R.id.alert_title);
        alertMsg = (TextView) view.findViewById(R.id.alert_tv);
        mLeftBtn = (Button) view.findViewById(R.id.leftBtn);
        mRightBtn = (Button) view.findViewById(R.id.rigntBtn);
    }

    private void setListener() {
        mLeftBtn.setOnClickListener(mClickLintener);
        mRightBtn.setOnClickListener(mClickLintener);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                clickListener.onCancel(dialog);
            }
        });
    }

    /**
     * Fills the title, message and both button labels from resource ids.
     */
    public void setDefaultText(int titleSourcesId, int contentSourcesId, int leftBtnSourcesId, int rightBtnSourcesId) {
        alertTitle.setText(context.getResources().getString(titleSourcesId));
        alertMsg.setText(context.getResources().getString(contentSourcesId));
        mLeftBtn.setText(context.getResources().getString(leftBtnSourcesId));;
        mRightBtn.setText(context.getResources().getString(rightBtnSourcesId));
    }

    /**
     * Like the overload above, but the message is a ready string rather than a resource id.
     */
    public void setDefaultText(int titleSourcesId, String content, int leftBtnSourcesId, int rightBtnSourcesId) {
        alertTitle.setText(context.getResources().getString(titleSourcesId));
        alertMsg.setText(content);
        mLeftBtn.setText(context.getResources().getString(leftBtnSourcesId));;
        mRightBtn.setText(context.getResources().getString(rightBtnSourcesId));
    }

    /**
     * Restores the default title and yes/no labels along with the new message, undoing any labels
     * set earlier by setDefaultText.
     */
    public void setContentText(String txt) {
        alertTitle.setText(mDefaultDialogTitle);
        alertMsg.setText(txt);
        mLeftBtn.setText(mDefaultLeftBtnText);
        mRightBtn.setText(mDefaultRightBtnText);
    }

    public void setBtnListener(OnBtnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Dismisses only when showing, so calling close on a hidden dialog does nothing.
     */
    public void close() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows only when hidden, so the dialog is never shown twice.
     */
    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public String getContentText() {
        // Never returns null; it gives "" when the view holds no text.
        return alertMsg.getText() == null ? "" : alertMsg.getText().toString();
    }

    /**
     * Every callback has an empty default body, so a subclass overrides only what it uses.
     */
    public static class OnBtnClickListener implements DialogInterface.OnCancelListener {
        public void leftClick(Dialog dialog, View view){};
        public void rigntClick(Dialog dialog, View view){};
        @Override
        public void onCancel(DialogInterface dialog) {}
    }
}
