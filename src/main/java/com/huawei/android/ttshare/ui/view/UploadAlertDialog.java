/*
 * Wraps a Dialog showing an upload prompt with a title, a message and two buttons, built once in
 * the constructor from an inflated layout. Callers fill the texts through one of the
 * setContentText overloads, set an OnBtnClickListener, then call show(). Button taps and dialog
 * cancellation are routed to that one listener; it is called without a null check, so it must be
 * set before the dialog can be tapped or cancelled.
 */
package com.huawei.android.ttshare.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.android.ttshare.R;

@SuppressLint("InflateParams")
public class UploadAlertDialog {
	private Context context;
	private Dialog dialog;
	private Button mLeftBtn,
					mRightBtn;
	private View view;
	private TextView alertTitle;
	private TextView alertTv;
    private OnBtnClickListener clickListener;
	
	public UploadAlertDialog(Context context) {
		this.context = context;
		// initView has to come first, because setListener attaches to the buttons and dialog it
		// creates.
		initView();
		setListener();
	}
	
	
	private void initView() {		
		view = LayoutInflater.from(context).inflate(
				R.layout.dialog_upload_alert, null);
		dialog = new Dialog(context, R.style.ott_process_dialog);
		// Outside taps do not cancel the dialog, so onCancel is reached only through other cancel
		// paths.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		
		alertTitle = (TextView)view.findViewById(R.id.upload_dialog_title);
		alertTv = (TextView) view.findViewById(R.id.upload_dialog_content);
		mLeftBtn = ((Button) view.findViewById(R.id.upload_dialog_left_bt));
		mRightBtn = ((Button) view.findViewById(R.id.upload_dialog_right_bt));
	}
	
	/**
	 * Package-private listener shared by both buttons; it chooses the callback by comparing the
	 * clicked view with each button field.
	 */
	View.OnClickListener mClickLintener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == mLeftBtn){
				clickListener.leftClick(dialog, view);
			}
			if(v == mRightBtn){
				clickListener.rigntClick(dialog, view);
			}
		}
	};
	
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
	
	
	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public boolean isShowing() {
		return dialog.isShowing();
	}
	
	/**
	 * Each int is boxed to Integer and formatted into its own string resource: the first into the
	 * title format, the second into the content format.
	 */
	public void setContentText(int filename, int str){
		alertTitle.setText(String.format(
				context.getResources().getString(R.string.dialog_upload_title), (Integer) filename));
		alertTv.setText(String.format(
				context.getResources().getString(R.string.dialog_upload_content), (Integer) str));
	}
	
	/**
	 * Only the title is formatted with the number; the message is a fixed string resource.
	 */
	public void setContentText(int str){
		alertTitle.setText(String.format(
				context.getResources().getString(R.string.dialog_upload_title), (Integer) str));
		alertTv.setText(R.string.dialog_upload_content1);
	}
	
	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void setBtnListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Every callback is empty, so subclasses override only what they need.
     */
    public static class OnBtnClickListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
        }

        public void leftClick(Dialog dialog, View view) {
        };

        public void rigntClick(Dialog dialog, View view) {
        }
    }

}
