/*
 * Hosts two swipeable pages of transfer records, upload and download, and keeps the toolbar and
 * tab headers in step with them. Tab clicks and swipes move the ViewPager, and page changes post
 * codes to the activity's own Handler. handleMessage then either shows a selection count read from
 * FusionCode or restores the plain title, and recolors the tab headers. The activity registers
 * itself in FusionField from onCreate until onDestroy, and mHandler is created at the end of
 * onCreate, so getmHandler returns null before that.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class TransferRecordActivity extends BaseActivity implements Handler.Callback {
	/**
	 * Built on the main thread with this activity as its callback, so posted messages run in
	 * handleMessage one after another.
	 */
	private Handler mHandler;
	
	private RelativeLayout rlUpload;
	private RelativeLayout rlDownload;

	private ImageView mBackBtn;
	private TextView tvNum;
	private TextView tvTitle;
	private LinearLayout llSelectNum;
	private TextView tvUploadTitle;
	private TextView tvDownloadTitle;

	/**
	 * Stays at its default 0, so the pager opens on the upload page; this matches the upload tab
	 * marked selected and the upload tracker view sent in onCreate.
	 */
	private int pageIndex;

    private TransferViewPagerAdapter adapter;
	private ViewPager viewPager;
	
	public Handler getmHandler() {
		return mHandler;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transferrecord_activity);
		initRelativeLayout();
		initViewPager();
		FusionField.setM_aCurrentActivity(this);
		mHandler = new Handler(this);
		GoogleAnalyticsParser.sendTrackerView(this, "TransferRecord-Upload");
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    }

	@Override
	protected void onDestroy(){
		super.onDestroy();
		FusionField.setM_aCurrentActivity(null);
	}
	
	/*
	 * ViewPager相关
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.pager_transferrecord);
		adapter = new TransferViewPagerAdapter(this);
		
		// Tab order fixes page positions: 0 is upload and 1 is download, the same indices the tab
		// click listeners and handleMessage test.
		adapter.addTab(0, "upload", UploadFragment.class, null);
		adapter.addTab(1, "download", DownloadFragment.class, null);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new TransferOnPageChangeListener());
		viewPager.setCurrentItem(pageIndex);
	}

	/**
	 * Stores the tab fragment classes and creates each page fresh through Fragment.instantiate
	 * when the pager asks for it; a state pager adapter can destroy pages that leave view and
	 * rebuild them later.
	 */
	private static class TransferViewPagerAdapter extends FragmentStatePagerAdapter {
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		private final Context mContext;

		public void addTab(int viewId, String tag, Class<?> _class, Bundle args) {
			TabInfo info = new TabInfo(viewId, tag, _class, args);
			mTabs.add(info);
		}

		static final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;

			/**
			 * Only the class and arguments are kept; the id and tag passed in are dropped.
			 */
			TabInfo(int _resId, String _tag, Class<?> _class, Bundle _args) {
				clss = _class;
				args = _args;
			}
		}

		public TransferViewPagerAdapter(FragmentActivity activity) {
			super(activity.getSupportFragmentManager());
			mContext = activity;

		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			return Fragment
					.instantiate(mContext, info.clss.getName(), info.args);
		}
	}

	public class TransferOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Reads the pager's current item rather than the argument. It first refreshes the
			// count for the newly shown page, then sends 3007 so the header colors switch; both
			// are handled in posting order.
			int viewPagerItem = viewPager.getCurrentItem();
			if (viewPagerItem == 0) {
				GoogleAnalyticsParser.sendTrackerView(TransferRecordActivity.this, "TransferRecord-Upload");
				mHandler.sendEmptyMessage(3005);
			}else if (viewPagerItem == 1) {
				GoogleAnalyticsParser.sendTrackerView(TransferRecordActivity.this, "TransferRecord-Download");
				mHandler.sendEmptyMessage(3002);
			}
			mHandler.sendEmptyMessage(3007);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	private class TransferOnClickListener implements View.OnClickListener {
		private int index = 0;

		public TransferOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Selecting a page this way also fires onPageSelected when the page actually changes,
			// so clicks and swipes share one update path.
			viewPager.setCurrentItem(index);
		}
	};

	private void initRelativeLayout() {
		rlUpload = (RelativeLayout) findViewById(R.id.tab_upload);
		rlDownload = (RelativeLayout) findViewById(R.id.tab_download);
		rlUpload.setSelected(true);

		rlUpload.setOnClickListener(new TransferOnClickListener(0));
		rlDownload.setOnClickListener(new TransferOnClickListener(1));

		tvNum = (TextView) findViewById(R.id.num);
		tvTitle = (TextView) findViewById(R.id.toolbar_title_transferrecord);
		llSelectNum = (LinearLayout) findViewById(R.id.toolbar_title_selectnum);
		tvUploadTitle = (TextView) findViewById(R.id.tr_upload_title);
		tvDownloadTitle = (TextView) findViewById(R.id.tr_download_title);

		mBackBtn = (ImageView) findViewById(R.id.btn_back_trans);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back only finishes the activity; onDestroy then clears the FusionField
				// registration.
				finish();
			}
		});
	}
	
	// 3001-3003: download selection, 3004-3006: upload selection, 3007: page changed
	@Override
	public boolean handleMessage(Message msg) {
		// Example: with a download selection count of 3, code 3002 hides the title and shows "3";
		// with a count of 0 the title shows again.
		switch (msg.what) {
		case 3001:
		case 3002:
			if (FusionCode.getDownloadSelectNum() == 0) {
				tvTitle.setVisibility(View.VISIBLE);
				llSelectNum.setVisibility(View.GONE);
			} else {
				tvTitle.setVisibility(View.GONE);
				llSelectNum.setVisibility(View.VISIBLE);
				tvNum.setText(String.valueOf(FusionCode.getDownloadSelectNum()));
			}
			break;
			
		case 3003:
			tvTitle.setVisibility(View.VISIBLE);
			llSelectNum.setVisibility(View.GONE);
			// Resets the shared download count, so a later 3001 or 3002 shows the plain title.
			FusionCode.setDownloadSelectNum(0);
			break;
			
		case 3004:
		case 3005:
			if (FusionCode.getUploadSelectNum() == 0) {
				tvTitle.setVisibility(View.VISIBLE);
				llSelectNum.setVisibility(View.GONE);
			} else {
				tvTitle.setVisibility(View.GONE);
				llSelectNum.setVisibility(View.VISIBLE);
				tvNum.setText(String.valueOf(FusionCode.getUploadSelectNum()));
			}
			break;
			
		case 3006:
			tvTitle.setVisibility(View.VISIBLE);
			llSelectNum.setVisibility(View.GONE);
			// Same reset for the upload count.
			FusionCode.setUploadSelectNum(0);
			break;
			
		case 3007:
			// The selected tab header turns white while the other takes the tr_upload_title color;
			// positions other than 0 and 1 leave the headers unchanged.
			int viewPageItem = viewPager.getCurrentItem();
			if (viewPageItem == 0) {
				rlUpload.setSelected(true);
				rlDownload.setSelected(false);
				tvDownloadTitle.setTextColor(getResources().getColor(R.color.tr_upload_title));
				tvUploadTitle.setTextColor(getResources().getColor(R.color.color_white));
			} else if (viewPageItem == 1) {
				rlUpload.setSelected(false);
				rlDownload.setSelected(true);
				tvUploadTitle.setTextColor(getResources().getColor(R.color.tr_upload_title));
				tvDownloadTitle.setTextColor(getResources().getColor(R.color.color_white));
			}
			break;

		default:
			break;
		}
		// Every code, known or not, is reported as handled.
		return true;
	}
}
