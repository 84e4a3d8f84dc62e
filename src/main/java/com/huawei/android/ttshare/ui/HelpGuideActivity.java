/*
 * Shows a full-screen, swipeable series of guide pages whose last page holds a scrollable text
 * block, a checkbox and Cancel/Allow buttons. onCreate reads the first-entry flag and the optional
 * origin extra, then addHelperGuideViews builds the page views, their bitmaps and one indicator
 * dot per page as index-aligned lists. A MyPagerAdapter built over that list feeds the ViewPager.
 * onPageSelected tracks the current page and dots, onPageScrolled counts scroll callbacks on the
 * last page, and onPageScrollStateChanged writes the first-entry flag as false once the pager
 * settles there. Allow stores "secretallow" if the box is ticked and then calls goToActivity,
 * which is empty here; Cancel finishes.
 */
package com.huawei.android.ttshare.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 用户帮助指导页面
 */
public class HelpGuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnTouchListener {
	/**
	 * Values a launching Intent may pass under RECORD_WHERE_FROM; fromWhichActivity stays 0
	 * (LOADED_ACTIVITY) when the extra is absent.
	 */
	public static final int LOADED_ACTIVITY = 0;
	
	public static final int SETTING_ACTIVITY = 1;
	
	public static final int LOADING_ACTIVITY = 2;
	
	public static final String RECORD_WHERE_FROM = "Record_from_which_activity";
	
	protected int fromWhichActivity = 0;
	
	/**
	 * Key in the default SharedPreferences; it reads as true until savePreference writes false.
	 */
	private static final String USER_FIRST_TIME_ENTER = "user fist time enter";
	
	private boolean userFirstEnterFlag = true;
	
     private LinearLayout drops_layout;
     /**
      * One indicator dot per page, at the same index as its page in mViewsList.
      */
     private ImageView[] imageViews;
	
	private ViewPager mViewPager = null;
	/**
	 * mViewsList and mBitmaps are index-aligned: 4 entries when the locale is ja_JP, 5 otherwise,
	 * and the last entry is always the consent page.
	 */
	private ArrayList<View> mViewsList = new ArrayList<View>();
	private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	private ScrollView mSecretText = null;
	private TextView mSecretTextView = null;
	private ImageView mCheckBtn = null;
	private Button mCancelBtn = null;
	private Button mAllowBtn = null;
	private Boolean isChecked = false;
	/**
	 * Index of the selected page, kept by onPageSelected; it starts at 0 to match the dot that is
	 * checked first.
	 */
	private int mHelp_Page = 0;
	private SharedPreferences mSharedPreferences = null;
	/**
	 * Number of onPageScrolled callbacks received while the last page is selected; it gates the
	 * first-entry save.
	 */
	private int count = 0;
	
	
	
	/**
	* 界面加载
	*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((DlnaApplication)getApplication()).addActivity(this);
		
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key defaults to true, so a fresh install counts as a first entry.
		userFirstEnterFlag = mSharedPreferences.getBoolean(USER_FIRST_TIME_ENTER, true);
		
		final Intent _intent = getIntent();
		if (_intent.hasExtra(RECORD_WHERE_FROM)) {
			fromWhichActivity = _intent.getIntExtra(RECORD_WHERE_FROM, LOADED_ACTIVITY); 
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.helpguide_layout);
		// Must come after setContentView because drops_layout is looked up in the activity layout,
		// and before the adapter is created so that the adapter sees the full page list.
		addHelperGuideViews();
		
		mViewPager = (ViewPager)findViewById(R.id.helpguide_viewpager);
		mViewPager.setAdapter(new MyPagerAdapter(mViewsList, this));
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnTouchListener(this);

		
	}
	
	// 添加帮助指导View
	private void addHelperGuideViews() {
		
		// ja_JP drops the first page; the same check before the bitmaps keeps both lists aligned
		// for the loop at 120.
		if(!isJapaneseLanguage()) {
			mViewsList.add(View.inflate(this, R.layout.helpguide_view_1, null));
		}
		mViewsList.add(View.inflate(this, R.layout.helpguide_view_2, null));
		mViewsList.add(View.inflate(this, R.layout.helpguide_view_3, null));
		mViewsList.add(View.inflate(this, R.layout.helpguide_view_4, null));
		mViewsList.add(View.inflate(this, R.layout.helpguide_view_5, null));
		
		
		// 获取屏幕分辨率
		DisplayMetrics metrics = new DisplayMetrics();  
		// densityDpi is the target density used to scale each guide image.
		getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		// 添加指导页图片
		if(!isJapaneseLanguage()) {
			mBitmaps.add(Util.createBitmapAccordingToTargetDensity(this, R.drawable.helpguide_imageview_1, metrics.densityDpi));
		}
		mBitmaps.add(Util.createBitmapAccordingToTargetDensity(this, R.drawable.helpguide_imageview_2, metrics.densityDpi));
		mBitmaps.add(Util.createBitmapAccordingToTargetDensity(this, R.drawable.helpguide_imageview_3, metrics.densityDpi));
		mBitmaps.add(Util.createBitmapAccordingToTargetDensity(this, R.drawable.helpguide_imageview_4, metrics.densityDpi));
		mBitmaps.add(Util.createBitmapAccordingToTargetDensity(this, R.drawable.helpguide_imageview_5, metrics.densityDpi));
		for (int i = 0; i < mViewsList.size(); i++) {
			ImageView _imageView = (ImageView)mViewsList.get(i).findViewById(R.id.img);
			_imageView.setImageBitmap(mBitmaps.get(i));
		}

		// Covers every page but the last, which is wired up separately below; only zh_CN shows the
		// image caption, so zh_TW, for example, gets the text caption.
		for(int i = 0;i < mViewsList.size() - 1;i++) {
			ImageView textImg = (ImageView)mViewsList.get(i).findViewById(R.id.text_img);
			TextView textTxt = (TextView)mViewsList.get(i).findViewById(R.id.text_txt);
			if(isChineseLanguage()) {
				textImg.setVisibility(View.VISIBLE);
				textTxt.setVisibility(View.GONE);
			} else {
				textImg.setVisibility(View.GONE);
				textTxt.setVisibility(View.VISIBLE);
			}
		}
		
		mSecretText = (ScrollView) mViewsList.get(mViewsList.size() - 1).findViewById(R.id.secret_text);
		mCancelBtn = (Button)mViewsList.get(mViewsList.size() - 1).findViewById(R.id.secret_cancel_btn);
		mAllowBtn = (Button)mViewsList.get(mViewsList.size() - 1).findViewById(R.id.secret_true_btn);
		mCheckBtn = (ImageView)mViewsList.get(mViewsList.size() - 1).findViewById(R.id.noneed_notic_checkbox);
		
		// While a finger moves inside the scroll view, the pager is told not to intercept, so a
		// vertical scroll is not taken as a page swipe; UP and CANCEL release it. Returning false
		// lets the ScrollView still handle the event.
		mSecretText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_MOVE : 
						mViewPager.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP : 
						mViewPager.requestDisallowInterceptTouchEvent(false);
						break;
					case MotionEvent.ACTION_CANCEL : 
						mViewPager.requestDisallowInterceptTouchEvent(false);
						break;
				}
				return false;
			}
		});

		mCheckBtn.setOnClickListener(mCheckBoxListener);
		mCancelBtn.setOnClickListener(mCancelBtnListener);
		mAllowBtn.setOnClickListener(mAllowBtnListener);
		mSecretTextView = (TextView) mViewsList.get(mViewsList.size() - 1).findViewById(R.id.secret_textview);
		// Makes links inside the consent text clickable.
		mSecretTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		drops_layout = (LinearLayout) findViewById(R.id.drops_layout);
		imageViews = new ImageView[mViewsList.size()];
		for (int i = 0; i < mViewsList.size(); i++) {
			ImageView imageView = new ImageView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			// Dot 0 starts checked because the pager opens on page 0.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.drop_checked);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.drop_unchecked);
			}
			
			drops_layout.addView(imageViews[i]);
		}	
	}
	
	/**
	 * 页面切换适配器类 
	 */
	private class MyPagerAdapter extends PagerAdapter {  
		/**
		 * The same list object the activity filled, so getCount reflects its size.
		 */
		private List<View> mViewList = null;  
		public MyPagerAdapter(List<View> viewList, Context context) {
			this.mViewList = viewList;   
		}
		
		/** {@inheritDoc} */ 
		@Override     
		public int getCount(){    
			return mViewList.size();   
		}
		
		/** {@inheritDoc} */ 
		@Override
		public boolean isViewFromObject(View view, Object object) {   
			// instantiateItem returns the page View itself as the key, so an identity check is
			// enough.
			return view == object;   
		}   
		
		/** {@inheritDoc} */ 
		@Override  
		public void destroyItem(ViewGroup container, int position, Object object) {   
			((ViewPager)container).removeView(mViewList.get(position));
			finishUpdate(container);
		} 
		
		/** {@inheritDoc} */ 
		@Override
		public Object instantiateItem(ViewGroup container, int position) { 
			((ViewPager)container).addView(mViewList.get(position)); 
			return mViewList.get(position);   
		}
	} 
	
	/** {@inheritDoc} */ 
	@Override   
	public void onPageScrollStateChanged(int state) {
		// 只有在页面停止的时候才对第一次使用时才进行记录
		if(state == 0 && mViewsList.size() - 1 == mHelp_Page && count >= 1) {
			savePreference();
		}
	}
	
	
	
	/**
	 * 判断当前语言是否为中文
	 * @return 如果是中文，返回true，否则返回false
	 */
	private boolean isChineseLanguage()
	{
		String _defLanguage = Locale.getDefault().getLanguage();
		String _country = Locale.getDefault().getCountry();
		
		// Both language and country must match; zh_TW returns false.
		if ("zh".equals(_defLanguage) && "CN".equals(_country))
		{
			return true;
		}

		return false;
		
	}
	
	/**
	 * 判断当前语言是否为日语
	 * @return 如果是日语，返回true，否则返回false
	 */
	private boolean isJapaneseLanguage()
	{
		String _defLanguage = Locale.getDefault().getLanguage();
		String _country = Locale.getDefault().getCountry();
		
		// Both language and country must match; ja without the JP country returns false.
		if ("ja".equals(_defLanguage) && "JP".equals(_country))
		{
			return true;
		}

		return false;
		
	}
	
	

	/**
	 * 允许后的跳转（由子类实现）
	 */
	protected void goToActivity() {
		
	}

	/**
	 * 停留在最后一页滑动时累计次数
	 */
	@Override  
	public void onPageScrolled(int position, float positionOffset, final int positionOffsetPixels){ 
		// Only counts while the selected page and the scrolled position are both the last page.
		if(mViewsList.size() - 1 == mHelp_Page && mViewsList.size() - 1 == position) {
			count ++;
		}
		
		// On a first entry each such callback adds 2 in total, otherwise 1.
		if(userFirstEnterFlag && mViewsList.size() - 1 == mHelp_Page && mViewsList.size() - 1 == position) {
			count++;
		}
	}   


	/**
	 *   页卡切换后调用的方法
	 */
	public void onPageSelected(int pageId) {
		// mHelp_Page also drives the last-page checks in onTouch and in the scroll callbacks.
		mHelp_Page = pageId;
        // Checks only the dot at pageId and clears every other one.
        for(int i=0;i<imageViews.length;i++){
        	if (pageId != i ){	
        		imageViews[i].setBackgroundResource(R.drawable.drop_unchecked);           
           } else{	
        	   imageViews[pageId].setBackgroundResource(R.drawable.drop_checked);           
           }	
        }

	}  
	
	/**
	 * 页面销毁方法
	 */
	@Override
	public void onDestroy() {
		// Frees the guide bitmaps before the activity is torn down, skipping null entries and any
		// already recycled.
		for (Bitmap bitmap : mBitmaps) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		mBitmaps.clear();
		super.onDestroy();
	}
	
	// CheckBox选中效果
	private View.OnClickListener mCheckBoxListener = new View.OnClickListener()
	{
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
	
	// Cancel 按钮点击事件
	private View.OnClickListener mCancelBtnListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			finish();
		}
	};
	
	
	// Allow 按钮点击事件
	private View.OnClickListener mAllowBtnListener = new View.OnClickListener() {
	
		public void onClick(View v) {
			if(isChecked) {
				// Saved only when the box is ticked; LoadingActivity reads this key and sends the
				// user to the home page instead of help when it is true.
				SharedPreferenceManager.getInstance().putBoolean("secretallow", true);
			}
			
			// Runs whether or not the box is ticked.
			goToActivity();
		}
	};
	
	
	
	
	
	//是否第一次进入
	private void savePreference() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(USER_FIRST_TIME_ENTER, false);
		// commit writes synchronously before returning.
		editor.commit();
	}



	/** {@inheritDoc} */ 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On the consent page, a touch whose Y falls between secretText's top and bottom asks the
		// ScrollView's parent not to intercept it.
		if(mViewsList.size() - 1 == mHelp_Page) {
			float curY = event.getY();
			if(curY > mSecretText.getTop() && curY < mSecretText.getBottom()) {
				mSecretText.getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		// Returns false so the pager still processes the touch.
		return false;
	}
}
