/*
 * Wraps a plain Dialog that asks whether the user takes part in analytics, with a checkbox, two
 * buttons and a link text. The checkbox starts from the stored "analytics_partake" preference,
 * which reads as true when unset. The right button writes the checkbox state back to that
 * preference and closes the dialog; the left button and a cancel close it without saving.
 */
package com.huawei.multiscreen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.mytimeapp.R;

public class AnalyticsAlertDialog {
	
	private Context 			context;
	private Dialog 				dialog;
	private View 				view;
	
	private Button 				mLeftBtn;
	private Button 				mRightBtn;
	private CheckBox			mCheckbox;
	private TextView			mUrlHintTxt;
	private OnBtnClickListener 	clickListener;
	
	public AnalyticsAlertDialog(Context context) {
		this.context = context;
		initView();
		setListener();
	}
	
	private void initView(){
		view 		= LayoutInflater.from(context).inflate(R.layout.dialog_analytics_alert, null);
		dialog 		= new Dialog(context, R.style.ott_process_dialog);
		// Touches outside are ignored, so the dialog closes only through the buttons or a cancel
		// such as the back key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		
		mLeftBtn 	 = (Button) view.findViewById(R.id.analytics_dialog_left_btn);
		mRightBtn 	 = (Button) view.findViewById(R.id.analytics_dialog_right_btn);
		mUrlHintTxt  = (TextView) view.findViewById(R.id.analytics_dialog_url_hint);
		mUrlHintTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mUrlHintTxt.getPaint().setFakeBoldText(true);
		mCheckbox 	 = (CheckBox) view.findViewById(R.id.analytics_dialog_checkbox);
		mUrlHintTxt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the privacy address from a string resource with ACTION_VIEW, which the
				// system routes to an app able to view it.
				Intent it_private = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.html_privacy)));
				context.startActivity(it_private);
			}
		});
		
		// Done after the views are bound, so the checkbox reflects the stored choice each time
		// this wrapper is built.
		mCheckbox.setChecked(SharedPreferenceManager.getInstance().getBoolean("analytics_partake", true));
	}
	
	/**
	 * 设置监听
	 */
	private void setListener(){
		clickListener = new OnBtnClickListener();
		mLeftBtn.setOnClickListener(mClickLintener);
		mRightBtn.setOnClickListener(mClickLintener);
		/**
		 * 取消对话框的监听
		 */
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				clickListener.onCancel(dialog);
			}
		});
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * setListener attaches it. It tells the two buttons apart by identity against the cached
	 * views.
	 */
	private View.OnClickListener	mClickLintener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mLeftBtn) {
				clickListener.onLeftClick(dialog,view);
			}
			if (v == mRightBtn) {
				clickListener.onRigntClick(dialog,view);
			}
		}
	};
	
	/** 
	 * 展示 分析器提示对话框 
	 */
	public void show(){
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	
	/**
	 * 设置 分析器提示对话框 监听
	 */
	public class OnBtnClickListener implements
			DialogInterface.OnCancelListener {
		
		/**
		 * Being an inner class, this reads isShowing() and mCheckbox from the enclosing instance;
		 * isShowing() checks the enclosing dialog field, which is the same dialog that
		 * mClickLintener passes in.
		 */
		public void onLeftClick(Dialog dialog ,View view){
			if(isShowing()){
				dialog.dismiss();
			}
		}

		public void onRigntClick(Dialog dialog,View view){
			SharedPreferenceManager.getInstance().putBoolean("analytics_partake", mCheckbox.isChecked());
			if(isShowing()){
				dialog.dismiss();
			}
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if(isShowing()){
				dialog.dismiss();
			}
		}

	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

}
