/*
 * Wraps a Dialog that shows an inflated privacy-policy layout with two buttons, a tappable
 * checkbox row and a header text whose links respond to taps. The constructor inflates and wires
 * everything, so the view fields exist before any setter runs. Button taps and dialog cancellation
 * are forwarded to the one OnBtnClickListener given through setBtnListener. That listener is
 * called without a null check, so it has to be set before the user can tap or cancel. The checkbox
 * state lives in isChecked and is kept in step with its drawable by both the row's click handler
 * and setCheckStatus.
 */
package com.huawei.android.ttshare.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.ttshare.R;

@SuppressLint("InflateParams")
public class PrivacyPolicyAlertDialog {
    private Context context;
    private Dialog dialog;
    private Button mLeftBtn, mRightBtn;
    private View view;

    private LinearLayout mCheckLayout = null;
    private ImageView mCheckBtn = null;
    /**
     * Boxed Boolean that is unboxed wherever it is read; it starts false, so getCheckStatus
     * returns false until the row is tapped or setCheckStatus(true) is called.
     */
    private Boolean isChecked = false;

    private OnBtnClickListener clickListener;

    /**
     * Flips the flag and swaps the drawable to match; it is attached to the whole row layout, so a
     * tap anywhere in the row toggles the box.
     */
    private View.OnClickListener mCheckBoxListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isChecked) {
                isChecked = false;
                mCheckBtn.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
            } else {
                isChecked = true;
                mCheckBtn.setBackgroundResource(R.drawable.ic_checkbox_checked);
            }
        }
    };

    /**
     * One listener serves both buttons and picks the callback by comparing the clicked view's
     * identity with the two button fields.
     */
    private View.OnClickListener mClickLintener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mLeftBtn) {
                // The callback gets the dialog and the root view, so it can dismiss the dialog or
                // read other views such as the checkbox.
                clickListener.onLeftClick(dialog, view);
            }
            if (v == mRightBtn) {
                clickListener.onRigntClick(dialog, view);
            }
        }
    };

    public PrivacyPolicyAlertDialog(Context context) {
        this.context = context;
        // initView must run first, because setListener uses the buttons and dialog created there.
        initView();
        setListener();
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_privacypolicy_alert, null);
        dialog = new Dialog(context, R.style.ott_process_dialog);
        // Taps outside the dialog do not cancel it, so the cancel listener below fires only
        // through other cancel paths, such as the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);

        mCheckLayout = (LinearLayout) view.findViewById(R.id.no_notic_layout);
        mCheckBtn = (ImageView) view.findViewById(R.id.no_notic_checkbox);
        mCheckLayout.setOnClickListener(mCheckBoxListener);

        mLeftBtn = ((Button) view.findViewById(R.id.leftBtn));
        mRightBtn = ((Button) view.findViewById(R.id.rigntBtn));

        ((TextView)view.findViewById(R.id.alert_header_txt)).setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    /**
     * Sets the flag and the drawable together, exactly as the row's tap handler does.
     */
    public void setCheckStatus(boolean isCheck) {
        if(!isCheck) {
            isChecked = false;
            mCheckBtn.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
        } else {
            isChecked = true;
            mCheckBtn.setBackgroundResource(R.drawable.ic_checkbox_checked);
        }
    }
    public boolean getCheckStatus() {
        return isChecked;
    }

    private void setListener() {
        mLeftBtn.setOnClickListener(mClickLintener);
        mRightBtn.setOnClickListener(mClickLintener);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // This parameter shadows the dialog field; the DialogInterface passed in is
                // forwarded unchanged.
                clickListener.onCancel(dialog);
            }
        });

    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setBtnListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void close() {

        // Dismissing only while showing makes repeated close calls harmless.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * All methods are empty, so a caller overrides only the callbacks it needs.
     */
    public static class OnBtnClickListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
        }

        public void onLeftClick(Dialog dialog, View view) {
        };

        public void onRigntClick(Dialog dialog, View view) {
        }
    }
}
