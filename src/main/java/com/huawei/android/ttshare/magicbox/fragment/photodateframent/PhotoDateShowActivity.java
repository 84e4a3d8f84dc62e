/*
 * Hosts three swipeable fragment pages (day, month and year) under a row of three text tabs, and
 * offers the intent's "DATE" and "TYPE" extras to other code through getters. onCreate reads both
 * extras, maps TYPE "1", "2" or "3" to the starting page 0, 1 or 2, then builds the pager. Tapping
 * a tab moves the pager. Selecting a page, by tap or swipe, restyles the tabs and sends an
 * analytics screen view for that page, so the tab row and pager stay in step through the shared
 * text view fields.
 */
package com.huawei.android.ttshare.magicbox.fragment.photodateframent;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.R;

import java.util.ArrayList;

public class PhotoDateShowActivity extends FragmentActivity {
    private ViewPager viewPager;

    private ImageView backView;

    private TextView textView1;

    private TextView textView2;

    private TextView textView3;

    private PhotoDateShowViewPagerAdapter adapter;

    private String date;

    private String type;

    /**
     * Returns the "DATE" extra, which is null before onCreate has run or when the intent lacks it.
     */
    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById call, since the tab and pager views only exist once
        // this layout is inflated.
        this.setContentView(R.layout.photo_date_layout);
        initTextView();
        backView = (ImageView) findViewById(R.id.backbutton);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoDateShowActivity.this.finish();
            }
        });
        // TYPE is required: the equals calls below dereference it, so a missing extra ends
        // onCreate with a NullPointerException.
        date = this.getIntent().getStringExtra("DATE");
        type = this.getIntent().getStringExtra("TYPE");
        // Any TYPE other than "1", "2" or "3" leaves pageIndex at its default 0, the day page.
        if (type.equals("1")) {
            pageIndex = 0;
        }
        if (type.equals("2")) {
            pageIndex = 1;
        }
        if (type.equals("3")) {
            pageIndex = 2;
        }
        initViewPager();
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        // Tabs are appended in order, so each tab's pager position is its insertion index (0 day,
        // 1 month, 2 year). This must match the indices given to DateOnClickListener.
        adapter = new PhotoDateShowViewPagerAdapter(this);
        adapter.addTab(0, "day", PhotoDateDayFragment.class, null);
        adapter.addTab(1, "month", PhotoDateMonthFragment.class, null);
        adapter.addTab(2, "year", PhotoDateYearFragment.class, null);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PhotoDateShowOnPageChangeListener());
        // Opens on the page picked from TYPE; for example, TYPE "2" gives pageIndex 1, the month
        // page.
        viewPager.setCurrentItem(pageIndex);
    }

    /**
     * Starting page index set in onCreate from TYPE and read only by initViewPager.
     */
    private int pageIndex;

    private void initTextView() {
        textView1 = (TextView) findViewById(R.id.text1);
        textView2 = (TextView) findViewById(R.id.text2);
        textView3 = (TextView) findViewById(R.id.text3);

        textView1.setSelected(true);

        textView1.setOnClickListener(new DateOnClickListener(0));
        textView2.setOnClickListener(new DateOnClickListener(1));
        textView3.setOnClickListener(new DateOnClickListener(2));
    }

    /**
     * Each instance is bound to one fixed tab index from 0 to 2. It moves the pager there and
     * makes that tab selected and fully white, while the other two get the dimmer, partly
     * transparent "#AFffffff" white.
     */
    private class DateOnClickListener implements View.OnClickListener {
        private int index = 0;

        public DateOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
            if (index == 0) {
                textView1.setSelected(true);
                textView2.setSelected(false);
                textView3.setSelected(false);
                textView1.setTextColor(Color.WHITE);
                textView2.setTextColor(Color.parseColor("#AFffffff"));
                textView3.setTextColor(Color.parseColor("#AFffffff"));

            } else if (index == 1) {
                textView2.setSelected(true);
                textView1.setSelected(false);
                textView3.setSelected(false);
                textView2.setTextColor(Color.WHITE);
                textView1.setTextColor(Color.parseColor("#AFffffff"));
                textView3.setTextColor(Color.parseColor("#AFffffff"));
            } else if (index == 2) {
                textView3.setSelected(true);
                textView2.setSelected(false);
                textView1.setSelected(false);
                textView3.setTextColor(Color.WHITE);
                textView2.setTextColor(Color.parseColor("#AFffffff"));
                textView1.setTextColor(Color.parseColor("#AFffffff"));
            }
        }

    }

    /**
     * Builds page fragments on demand from registered class and argument pairs. The state-saving
     * base class can destroy off-screen fragments and recreate them through getItem.
     */
    public static class PhotoDateShowViewPagerAdapter extends FragmentStatePagerAdapter {
        static final class TabInfo {
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(int resId, String tag, Class<?> clazz, Bundle args) {
                this.clss = clazz;
                this.args = args;
            }
        }

        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        private final Context mContext;

        public PhotoDateShowViewPagerAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
        }

        public void addTab(int resId, String tag, Class<?> clss, Bundle args) {
            TabInfo info = new TabInfo(resId, tag, clss, args);
            mTabs.add(info);
        }

        @Override
        public int getCount() {
            // One page per added tab; with the three tabs from initViewPager this is 3.
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            // Creates a new instance by class name, which needs a public no-argument constructor
            // on each fragment class; args is null for all three tabs here.
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }
    }

    /**
     * Only onPageSelected acts; scroll progress and scroll state changes are ignored.
     */
    public class PhotoDateShowOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Reads the pager's current item rather than the position argument, and uses it to
            // pick both the analytics screen name and the highlighted tab.
            int cuttry = viewPager.getCurrentItem();
            if (cuttry == 0) {
                // Reports a screen view for each page selection, so swiping between pages counts
                // each visit separately.
                GoogleAnalyticsParser.sendTrackerView(PhotoDateShowActivity.this, "MagicBox-Day");
                textView1.setSelected(true);
                textView2.setSelected(false);
                textView3.setSelected(false);
                textView1.setTextColor(Color.WHITE);
                textView2.setTextColor(Color.parseColor("#AFffffff"));
                textView3.setTextColor(Color.parseColor("#AFffffff"));
            } else if (cuttry == 1) {
                GoogleAnalyticsParser.sendTrackerView(PhotoDateShowActivity.this, "MagicBox-Month");
                textView2.setSelected(true);
                textView1.setSelected(false);
                textView3.setSelected(false);
                textView2.setTextColor(Color.WHITE);
                textView1.setTextColor(Color.parseColor("#AFffffff"));
                textView3.setTextColor(Color.parseColor("#AFffffff"));
            } else if (cuttry == 2) {
                GoogleAnalyticsParser.sendTrackerView(PhotoDateShowActivity.this, "MagicBox-Year");
                textView3.setSelected(true);
                textView2.setSelected(false);
                textView1.setSelected(false);
                textView3.setTextColor(Color.WHITE);
                textView2.setTextColor(Color.parseColor("#AFffffff"));
                textView1.setTextColor(Color.parseColor("#AFffffff"));
            }

        }

    }
}
