/*
 * Wraps a Dialog that has a message, two buttons and a checkbox, and forwards button clicks and
 * cancel events to an OnBtnClickListener. The constructor inflates the layout, wires the listeners
 * and loads the default yes/no labels. Call setBtnListener before the dialog can be used, because
 * the click and cancel handlers call the stored listener directly. The buttons never close the
 * dialog on their own; the callback receives the Dialog so it can do so. isSelected reports the
 * checkbox state when needed.
 */
package com.huawei.android.ttshare.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.util.LogUtil;

public class DeleteUserAlertDialog {

    private Context   context;
    private Dialog    dialog;
    private TextView  alertTv;
    private Button    mLeftBtn;
    private Button    mRightBtn;
    private OnBtnClickListener clickListener;
    private View      view;
    private CheckBox  checkBox;

    private String    mDefaultLeftBtnText;
    private String    mDefaultRightBtnText;


    /**
     * Picks the callback by comparing the clicked view with each button. It passes the Dialog and
     * the inflated root view so the callback can reach other widgets.
     */
    View.OnClickListener mClickLintener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mLeftBtn) {
                LogUtil.d("TAG","click left btn");
                clickListener.leftClick(dialog, view);
            }
            if (v == mRightBtn) {
                LogUtil.d("TAG","click right btn");
                clickListener.rigntClick(dialog, view);
            }
        }
    };

    /**
     * initView must run before setListener, which attaches handlers to the buttons and dialog that
     * initView creates.
     */
    public DeleteUserAlertDialog(Context context) {
        this.context = context;
        initView();
        setListener();

        // These defaults are used only by setContentText. The setDefaultText overloads take their
        // labels from resource ids instead.
        Resources resources = context.getResources();
        mDefaultLeftBtnText = resources.getString(R.string.alert_dialog_btn_text_yes);
        mDefaultRightBtnText = resources.getString(R.string.alert_dialog_btn_text_no);
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_deleteuser_alert, null);
        dialog = new Dialog(context, R.style.ott_process_dialog);

        // Touches outside do not cancel. Cancelling, such as with the back key, reaches
        // clickListener.onCancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);

        alertTv = (TextView) view.findViewById(R.id.alert_tv);
        mLeftBtn = (Button) view.findViewById(R.id.leftBtn);
        mRightBtn = (Button) view.findViewById(R.id.rigntBtn);
        checkBox = (CheckBox) view.findViewById(R.id.alert_delete_folder_checkbox);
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
     * Sets the message and both button labels from resource ids in one call.
     */
    public void setDefaultText(int contentSourcesId, int leftBtnSourcesId, int rightBtnSourcesId) {
        alertTv.setText(context.getResources().getString(contentSourcesId));
        mLeftBtn.setText(context.getResources().getString(leftBtnSourcesId));;
        mRightBtn.setText(context.getResources().getString(rightBtnSourcesId));
    }

    /**
     * Same as the overload above, but the message is given as a ready string.
     */
    public void setDefaultText(String content, int leftBtnSourcesId, int rightBtnSourcesId) {
        alertTv.setText(content);
        mLeftBtn.setText(context.getResources().getString(leftBtnSourcesId));;
        mRightBtn.setText(context.getResources().getString(rightBtnSourcesId));
    }

    /**
     * Sets the message and resets both buttons to the yes/no defaults loaded in the constructor.
     */
    public void setContentText(String txt) {
        alertTv.setText(txt);
        mLeftBtn.setText(mDefaultLeftBtnText);
        mRightBtn.setText(mDefaultRightBtnText);
    }

    public void setBtnListener(OnBtnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Only dismisses when showing, so a repeated close is harmless.
     */
    public void close() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Only shows when hidden, so showing twice does not show the dialog again.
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
        // Returns "" instead of null when the text view has no text.
        return alertTv.getText() == null ? "" : alertTv.getText().toString();
    }

    public boolean isSelected() {
    	return checkBox.isChecked();
    }

    /**
     * Base class with empty bodies, so callers override only the callbacks they need.
     */
    public static class OnBtnClickListener implements DialogInterface.OnCancelListener {
        public void leftClick(Dialog dialog, View view){};
        public void rigntClick(Dialog dialog, View view){};
        @Override
        public void onCancel(DialogInterface dialog) {}
    }
}
