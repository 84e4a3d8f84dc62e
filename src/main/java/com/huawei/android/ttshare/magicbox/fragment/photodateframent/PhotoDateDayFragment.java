/*
 * Shows the device's photos grouped by day as a scrolling list, and hands the tapped day back to
 * the host activity. onResume starts a background request for the date folders with type "1".
 * Responses arrive through one shared callback. A command-10 reply rebuilds photoDateList on the
 * UI thread, merges all secret dates into one row, scrolls to the date the activity asked for, and
 * then calls getImageData. That call sends a command-13 request for one cover image per date. The
 * command-13 reply is accepted only if its sequence matches mCommandId, and it fills in thumbnails
 * by list position. loadingView switches between the loading, empty and list views.
 */
package com.huawei.android.ttshare.magicbox.fragment.photodateframent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment whose rows are day folders. Tapping a row ends the host activity with that day
 * as its result.
 */
public class PhotoDateDayFragment extends Fragment implements AdapterView.OnItemClickListener
{

    private CustomListView mListView;

    private ListViewAdapter mListViewAdapter;

    /**
     * The row data, rebuilt from scratch on the UI thread after each command-10 reply. The adapter
     * holds this same list instance, so changes to it show up after notifyDataSetChanged.
     */
    private List<PhotoDateInfo> photoDateList = new ArrayList<PhotoDateInfo>();

    private View mMainView;

    private M660XmlParser mXmlParser;
    
    private static final String TAG = "PhotoDateDayFragment";

    /**
     * The date the activity asked to scroll to. It is cleared after the first scroll, so later
     * reloads keep the user's position.
     */
    private String date;
    
    /**
     * Set during a rebuild once the merged secret row has been added, so that later secret folders
     * add to that row instead of adding new rows.
     */
    private boolean isSecretDate = false;

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast means this fragment can only be hosted by PhotoDateShowActivity.
        date = ((PhotoDateShowActivity) getActivity()).getDate();
        
        // One listener serves both the date-list request (command 10) and the cover-image request
        // (command 13). Each callback branches on the command number, and callbacks may arrive off
        // the UI thread.
        uiCallBackListener = new M660XmlParser.UICallBackListener()
        {
            private ArrayList<DataBaseInfo> mDirInfo;

            @Override
            public void onError(final int command, final int cmdseq, int errorType)
            {
                LogUtil.d(TAG, "MagicPhotoFragment---------command=" + command + ",cmdseq=" + cmdseq + ",errorType="
                        + errorType);
                // The raw error is passed to CommErrorStringUtil, which reports back through the
                // inner listener with an errorInfo value.
                CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType,
                        new CommErrorStringUtil.UICallBackErrorListener()
                        {
                            @Override
                            public void onError(int command, int cmdseq, int errorType, int errorInfo)
                            {
                                switch (command)
                                {
                                    // A failed date-list request hides the loading view. Otherwise
                                    // the spinner stays up because no success callback follows.
                                    case 10:
                                        loadingView(false);
                                        break;
                                    default:
                                        break;
                                }
                                // Only errorInfo 1 produces a message: a short toast with the
                                // generic unknown-error string, posted to the UI thread.
                                if (errorInfo == 1)
                                {
                                    if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), R.string.comm_error_unknown, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    });
            }

            @Override
            public void onSuccessedSeq(final int command, final int cmdseq, int status)
            {
                // date folder list
                if (command == 10)
                {
                    // mDirInfo is created once and reused. It is cleared before each copy so
                    // entries from an older reply do not pile up.
                    if (mDirInfo == null)
                    {
                        mDirInfo = new ArrayList<DataBaseInfo>();
                    }
                    mDirInfo.clear();
                    // Resets the stored "upload_image_number" counter to 0 each time a date list
                    // arrives.
                    SharedPreferenceManager.getInstance().putInt("upload_image_number", 0);
                    isSecretDate = false;
                    // The parser's list is copied here on the callback thread before the UI
                    // runnable reads it.
                    mDirInfo.addAll(mXmlParser.getlistinfo());
                    LogUtil.d(TAG, "get data" + photoDateList.size());
                    if (getActivity() != null)
                    {
                        // The rebuild runs on the UI thread because the adapter's list must only
                        // change where the ListView reads it.
                        getActivity().runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                photoDateList.clear();
                                if (mDirInfo != null && mDirInfo.size() > 0)
                                {
                                    for (int i = 0; i < mDirInfo.size(); i++)
                                    {
                                        DataBaseInfo dataBaseInfo = mDirInfo.get(i);
                                        // Entries that are not FloderDataInfo are skipped, so only
                                        // folder entries become rows.
                                        if (dataBaseInfo instanceof FloderDataInfo)
                                        {
                                            PhotoDateInfo photoDateInfo = new PhotoDateInfo();
                                            photoDateInfo.setFolderDataInfo((FloderDataInfo) dataBaseInfo);
                                            // all secret dates are merged into a single entry
                                            if (Util.isSecretDate(photoDateInfo.getFolderDataInfo().getTitle(), "1"))
                                            {
                                                if(!isSecretDate)
                                                {
                                                    photoDateInfo.setSecretDate(true);
                                                    photoDateList.add(photoDateInfo);
                                                    isSecretDate = true;
                                                }
                                                else
                                                {
                                                    // A later secret folder adds its count to the last
                                                    // row in the list. For example, secret folders with
                                                    // counts 4 and 6 give one secret row with count 10.
                                                    PhotoDateInfo photoSecretDate = photoDateList.get(photoDateList.size() - 1);
                                                    photoSecretDate.getFolderDataInfo().setmCount(photoSecretDate.getFolderDataInfo().getmCount() + photoDateInfo.getFolderDataInfo().getmCount());
                                                }
                                            }                       
                                            else
                                            {
                                                photoDateList.add(photoDateInfo);
                                            }
                                        }
                                    }
                                }
                               
                                mListViewAdapter.setBeanList(photoDateList);
                                mListViewAdapter.notifyDataSetChanged();
                                // Scrolling happens only when a target date is still pending. What
                                // counts as a match depends on the activity's type.
                                if (!TextUtils.isEmpty(date))
                                {
                                    for (int position = 0; position < photoDateList.size(); position++)
                                    {
                                        // For type "3", the target is compared with the first four
                                        // characters of each title. For type "2", it is compared
                                        // with the first seven.
                                        if (((PhotoDateShowActivity) getActivity()).getType().equals("3"))
                                        {
                                            if ((photoDateList.get(position)).getFolderDataInfo().getTitle()
                                                    .substring(0, 4).equals(date))
                                            {
                                                mListView.setSelection(position);
                                                date = "";
                                                break;
                                            }
                                        }
                                        else if (((PhotoDateShowActivity) getActivity()).getType().equals("2"))
                                        {
                                            if (photoDateList.get(position).getFolderDataInfo().getTitle()
                                                    .substring(0, 7).equals(date))
                                            {
                                                mListView.setSelection(position);
                                                date = "";
                                                break;
                                            }
                                        }
                                        // The full-title comparison runs for every type, after any
                                        // prefix check, so an exact title always matches.
                                        if ((photoDateList.get(position)).getFolderDataInfo().getTitle().equals(date))
                                        {
                                            mListView.setSelection(position);
                                            date = "";
                                            break;
                                        }
                                    }
                                    // With no match, the list jumps to its last row. In every
                                    // branch, date ends up empty.
                                    if (!TextUtils.isEmpty(date))
                                    {
                                        mListView.setSelection(photoDateList.size() - 1); // no match: scroll to the last entry
                                        date = "";
                                    }
                                }
                                // Cover images are requested only after the list is final. The
                                // request is built from these titles, and the reply is matched to
                                // rows by position.
                                getImageData();
                                // Hides the loading view and shows the list, or the empty view if
                                // no rows were built.
                                loadingView(false);
                            }
                        });
                    }
                }
                // cover image for each date
                else if(command == 13)
                {
                    final List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();
                    // A reply whose sequence differs from the latest cover request is ignored.
                    // This keeps an older request from overwriting newer rows.
                    if (mCommandId == cmdseq)
                    {
                        mMediaInfo.addAll(mXmlParser.getlistinfo());
                        LogUtil.d(TAG, "getImageData " + mMediaInfo.size());
                        if (getActivity() != null)
                        {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Covers are assigned by index only when the reply has exactly
                                    // one item per row. If the counts differ, rows keep their
                                    // default image, but the adapter is still refreshed.
                                    if (mMediaInfo.size() == photoDateList.size())
                                    {
                                        for (int i = 0; i < mMediaInfo.size(); i++)
                                        {
                                            photoDateList.get(i).setStandImageUri(mMediaInfo.get(i).getThumailImageUrl());
                                            photoDateList.get(i).setOrientation(mMediaInfo.get(i).getOrientation());
                                        }
                                    }
                                    mListViewAdapter.setBeanList(photoDateList);
                                    mListViewAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        };
    }

    /**
     * Requests the date-folder list on a new thread. The reply comes back as command 10 to
     * uiCallBackListener, which must already exist (it is created in onCreate).
     */
    private void loadData(final String type)
    {
        new Thread()
        {
            public void run()
            {
                String mICurrentDeviceIp = DeviceFinderByATP.getInstance().getDeviceIp();
                // Without a device IP or a disk, nothing is requested and the loading view is left
                // unchanged.
                if (null != mICurrentDeviceIp && !mICurrentDeviceIp.equals("") && DlnaApplication.getbHasDisk())
                {
                    LogUtil.d(TAG, "start load data");
                    loadingView(true);
                    mXmlParser = M660XmlParser.getInstance(getActivity());
                    // Each call takes a new command id. The date-list reply is not checked against
                    // it.
                    mXmlParser.getPhotosDateInfo(MagicBoxClientActivityEvent.increaseCommandId(),
                            DlnaApplication.getUID(), MagicBoxClientActivityEvent.getmSelectedUserName(true), type,
                            uiCallBackListener);
                }
            }
        }.start();
    }

    /**
     * The sequence number of the newest cover-image request. It is compared with cmdseq in the
     * command-13 branch.
     */
    private int mCommandId = 0;

    /**
     * The cover-image request body. It is rebuilt in getImageData and read by the thread that
     * initLoadData starts.
     */
    private StringBuffer param = new StringBuffer("");

    private M660XmlParser.UICallBackListener uiCallBackListener;
    /**
     * Builds one bracketed entry per row, asking for one image of each date. For example, titles A
     * and B give "[A:1:1][B:1:1]". An empty list sends nothing.
     */
    private void getImageData()
    {
        if(photoDateList == null || photoDateList.size() < 1)
            return ;
        
        // request one image per date: [title:1:1]
        param.setLength(0);
        for (int i = 0; i < photoDateList.size(); i++)
        {
            param.append("["+photoDateList.get(i).getFolderDataInfo().getTitle() + ":1:1]");
        }
        // The id is stored before the thread starts, so the thread and the reply check both use
        // this value.
        mCommandId = MagicBoxClientActivityEvent.increaseCommandId();
        initLoadData();
    }
    
    /**
     * Sends the cover-image request on a new thread, reusing mCommandId and param. Unlike
     * loadData, it checks only for a device IP, not for a disk.
     */
    private void initLoadData()
    {
        new Thread()
        {
            public void run()
            {
                String mICurrentDeviceIp = DeviceFinderByATP.getInstance().getDeviceIp();
                if (null != mICurrentDeviceIp && !mICurrentDeviceIp.equals(""))
                {
                    mXmlParser = M660XmlParser.getInstance(getActivity());
                    mXmlParser.getPhotosInfo(mCommandId, DlnaApplication.getUID(), MagicBoxClientActivityEvent
                            .getmSelectedUserName(true), "1", param.toString(), uiCallBackListener);
                }
            }
        }.start();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mMainView = inflater.inflate(R.layout.fragment_content_layout, container, false);

        ((ImageView) mMainView.findViewById(R.id.fragment_empty_iv)).setImageResource(R.drawable.no_photo_default);
        ((TextView) mMainView.findViewById(R.id.fragment_empty_tv)).setText(R.string.no_photo);

        mListView = (CustomListView) mMainView.findViewById(R.id.fragment_list);
        // The adapter is given photoDateList itself, not a copy, so rebuilding the list updates
        // what the ListView shows.
        mListViewAdapter = new ListViewAdapter(getActivity(), photoDateList);
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemClickListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

        return mMainView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Data is loaded only while the list is empty. Returning to a filled fragment keeps its
        // rows and scroll position.
        if (photoDateList != null && photoDateList.size() <= 0)
        {
            loadData("1");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3)
    {
        PhotoDateInfo photoDateInfo = (PhotoDateInfo) (adapterView.getAdapter().getItem(position));
        // The tapped row's folder title, passed back unchanged as the selected date.
        final String date = photoDateInfo.getFolderDataInfo().getTitle();
        Intent intent = new Intent();
        intent.putExtra("DATE", date);
        intent.putExtra("TYPE", "1");
        // Returns result code 200 with the title under "DATE" and "TYPE" set to "1", then closes
        // the activity.
        getActivity().setResult(200, intent);
        getActivity().finish();
    }

    /**
     * Binds PhotoDateInfo rows to the date-list layout and reuses recycled row views.
     */
    private class ListViewAdapter extends BaseAdapter
    {
        private final Context mContext;

        private List<PhotoDateInfo> beanList;

        public ListViewAdapter(Context context, List<PhotoDateInfo> beanList)
        {
            this.mContext = context;
            this.beanList = beanList;
        }

        public void setBeanList(List<PhotoDateInfo> beanList)
        {
            this.beanList = beanList;
        }

        public List<PhotoDateInfo> getBeanList()
        {
            return beanList;
        }

        @Override
        public int getCount()
        {
            // A null list counts as zero rows instead of failing.
            return ((beanList == null) ? 0 : beanList.size());
        }

        @Override
        public Object getItem(int position)
        {
            return beanList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            PhotoDateInfo item = beanList.get(position);
            LogUtil.d(TAG,"getView: " + item.getStandImageUri());
            if (convertView == null)
            {
                convertView = View.inflate(mContext, R.layout.fragment_photo_date_list, null);
            }

            ImageView mImageView = (ImageView) convertView.findViewById(R.id.photo);
            ImageView circleView = (ImageView) convertView.findViewById(R.id.circle);
            TextView countTextView = (TextView) convertView.findViewById(R.id.countTextView);
            TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
            TextView dayORmonth = (TextView) convertView.findViewById(R.id.dayORmonth);

            // The default image is set first, so a recycled row never shows the previous row's
            // cover while a new one loads or when there is none.
            mImageView.setImageResource(R.drawable.default_icon_image_grid);

            if (!TextUtils.isEmpty(item.getStandImageUri()))
            {
                String url = item.getStandImageUri();
                // The view is tagged with its URL before the loader is called with that URL and
                // the row's orientation.
                mImageView.setTag(url);
                ImageLoad.getInstance(getActivity()).refreshImageUI(mImageView, url,item.getOrientation());
            }

            if (item.isSecretDate())
            {
                dayORmonth.setVisibility(View.GONE);
                // The merged secret row has no day part, so the day view is hidden and a fixed
                // label is shown.
                dateTextView.setText(getResources().getString(R.string.photo_date_secret));
            }
            else
            {
                String time = item.getFolderDataInfo().getTitle();
                String[] times = time.split("-"); // format：2013-05-13

                // A title in three dash-separated parts, such as "a-b-c", shows "c" in the day
                // view and "a/b" in the date view. Any other title is shown whole.
                if (times.length == 3)
                {
                    dayORmonth.setText(times[2]);
                    dateTextView.setText(times[0] + "/" + times[1]);
                }
                else
                {
                    dateTextView.setText(time);
                }

                // A recycled view may come from a secret row where the day view was hidden, so it
                // is made visible again.
                if (dayORmonth.getVisibility() == View.GONE)
                {
                    dayORmonth.setVisibility(View.VISIBLE);
                }
            }
            // The photo count comes from the folder's count. For the secret row, that is the
            // merged total.
            countTextView.setText(getString(R.string.photo_all_photos, item.getFolderDataInfo().getmCount()));
            circleView.setImageResource(R.drawable.time_shaft_gray);
            return convertView;
        }
    }

    /**
     * One list row: the folder it came from, whether it is the merged secret row, and the cover
     * URL and orientation filled in by the command-13 reply.
     */
    private class PhotoDateInfo
    {
        private FloderDataInfo folderDataInfo;

        /**
         * Set only on the single merged secret row built in the command-10 branch.
         */
        boolean isSecretDate;
        
        private String standImageUri;
        
        private int orientation;

        public boolean isSecretDate()
        {
            return isSecretDate;
        }

        public void setSecretDate(boolean isSecretDate)
        {
            this.isSecretDate = isSecretDate;
        }

        public FloderDataInfo getFolderDataInfo()
        {
            return folderDataInfo;
        }

        public void setFolderDataInfo(FloderDataInfo infoBackup)
        {
            this.folderDataInfo = infoBackup;
        }

        public String getStandImageUri()
        {
            return standImageUri;
        }

        public void setStandImageUri(String standImageUri)
        {
            this.standImageUri = standImageUri;
        }

        public int getOrientation()
        {
            return orientation;
        }

        public void setOrientation(int orientation)
        {
            this.orientation = orientation;
        }
        
    }

    /**
     * When the flag is true, shows the loading view and hides the empty view and the list. When
     * false, hides the loading view and shows the list if there are rows, or the empty view if
     * there are none. It always runs on the UI thread.
     */
    private void loadingView(final boolean isListEmpty)
    {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    if (isListEmpty)
                    {
                        mMainView.findViewById(R.id.fragment_loading).setVisibility(View.VISIBLE);
                        mMainView.findViewById(R.id.fragment_empty).setVisibility(View.GONE);
                        if (mListView.getVisibility() != View.GONE)
                        {
                            mListView.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        mMainView.findViewById(R.id.fragment_loading).setVisibility(View.GONE);
                        // Whether the list or the empty view shows depends on the size of
                        // photoDateList at the moment the runnable runs.
                        if (photoDateList.size() > 0)
                        {
                            mMainView.findViewById(R.id.fragment_empty).setVisibility(View.GONE);
                            if (mListView.getVisibility() != View.VISIBLE)
                            {
                                mListView.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            mMainView.findViewById(R.id.fragment_empty).setVisibility(View.VISIBLE);
                            if (mListView.getVisibility() != View.GONE)
                            {
                                mListView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
    }

    @Override
    public void onDestroy()
    {
        // The adapter normally holds this same list, so the second clear below acts on it only if
        // setBeanList was given a different list.
        if (photoDateList != null)
        {
            photoDateList.clear();
        }
        if (mListViewAdapter != null && mListViewAdapter.getBeanList() != null)
        {
            mListViewAdapter.getBeanList().clear();
        }
        super.onDestroy();
    }
}
