/*
 * Picks the first screen at start-up. If the "secretallow" preference is true, it goes to the home
 * page; otherwise, including a fresh install, it goes to help. The layout and both routes are
 * empty hooks for subclasses to override.
 */
package com.huawei.android.ttshare.ui;

import android.os.Bundle;
import android.view.Window;

import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.util.LogUtil;

/**
 * 初始化调整页面
 */
public class LoadingActivity extends BaseActivity {
	
	private static final String TAG = "IShare.Loading";
	private SharedPreferenceManager mSharedPreferenceManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView();
		
		mSharedPreferenceManager = SharedPreferenceManager.getInstance();
		// 判断用户是否勾选了“不再显示此消息”的缺省值
		boolean isChecked = mSharedPreferenceManager.getBoolean("secretallow", false);
		// 根据判断的结果确定跳转的页面
		if(!isChecked) {
			LogUtil.d(TAG, "gotoHelpActivity..............");
			gotoHelpActivity();
		} else {
			LogUtil.d(TAG, "gotoHomeActivity..............");
			gotoHomeActivity();
		}
	}

	/** 设置布局（由子类实现） */
	protected void setContentView(){}
	
	/** 跳转到主页面（由子类实现） */
	protected void gotoHomeActivity(){}
	
	/** 跳转到帮助页面（由子类实现） */
	protected void gotoHelpActivity(){}
	
	/**
	 * Left empty, so no finish animation code runs from this class.
	 */
	@Override
	protected void showFinishActivityAnimation() {}

	/** {@inheritDoc} */	
	@Override
	protected void onResume(){
		super.onResume();
		LogUtil.i(TAG, "onResume-----");
	}
	/** {@inheritDoc} */	
	@Override
	protected void onPause(){
		LogUtil.i(TAG, "onPause-----");
		super.onPause();
	}
	/** {@inheritDoc} */	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy-----");
	}
}
