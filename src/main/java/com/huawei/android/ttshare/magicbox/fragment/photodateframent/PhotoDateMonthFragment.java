/*
 * Shows the photo date folders stored on the device as a list and hands the tapped folder's title
 * back to the hosting activity. onResume starts a background folder request (command 10) through
 * the shared parser. Its callback rebuilds photoDateList on the UI thread, merges secret-date
 * folders into one row, scrolls to the date the activity asked for, and then requests one
 * thumbnail per row (command 13). Thumbnail replies are accepted only when their sequence number
 * is the latest one sent, and they are copied onto rows by index. photoDateList is shared with the
 * adapter and is changed only on the UI thread.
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
import android.widget.Adapter;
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

public class PhotoDateMonthFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    private static final String TAG = "PhotoDateMonthFragment";
    private View mMainView;
    private CustomListView mListView;
    /**
     * Backing list for the adapter. The adapter gets this same object, so rebuilding it in place
     * and then notifying the adapter refreshes the rows.
     */
    private List<PhotoDateInfo> photoDateList = new ArrayList<PhotoDateInfo>();
    private ListViewAdapter mListViewAdapter;
    /**
     * Folder title to scroll to on the first load. It is cleared after one scroll, so later
     * reloads keep the user's position.
     */
    private String date;
    private M660XmlParser mXmlParser;
    private M660XmlParser.UICallBackListener uiCallBackListener;
    /**
     * Set once the merged secret row has been added during the current rebuild of photoDateList.
     * Later secret folders add their counts to it instead of creating rows.
     */
    private boolean isSecretDate = false;
    /**
     * Reused buffer holding the per-row request built by getImageData and read by initLoadData on
     * a worker thread.
     */
    private StringBuffer param = new StringBuffer("");
    /**
     * Sequence number of the most recent thumbnail request. Command 13 replies that carry any
     * other sequence are dropped.
     */
    private int mCommandId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type "1" passes a longer date, so only its first 7 characters are kept to match a folder
        // title. getDate() must have at least 7 characters here, or substring throws.
        if (((PhotoDateShowActivity) getActivity()).getType().equals("1")) {
            date = ((PhotoDateShowActivity) getActivity()).getDate().substring(
                    0, 7);
        } else {
            date = ((PhotoDateShowActivity) getActivity()).getDate();
        }

        // One listener serves both requests. It tells them apart by command number: 10 is the
        // folder list and 13 is the thumbnails.
        uiCallBackListener = new M660XmlParser.UICallBackListener() {
            // Holds a copy of the parser's list, taken when the reply arrives, so the UI-thread
            // runnable does not read the parser's list while it changes.
            private ArrayList<DataBaseInfo> mDirInfo;

            @Override
            public void onError(int command, int cmdseq, int errorType) {
                LogUtil.d(TAG,
                        "MagicPhotoFragment---------command=" + command
                                + ",cmdseq=" + cmdseq + ",errorType="
                                + errorType);
                // The error is resolved through CommErrorStringUtil, which calls back with an
                // errorInfo code.
                CommErrorStringUtil.getCommErrorWhat(command, cmdseq,
                        errorType, new CommErrorStringUtil.UICallBackErrorListener() {
                            @Override
                            public void onError(int command, int cmdseq, int errorType,
                                                int errorInfo) {
                                switch (command) {
                                    // A failed folder request hides the loading indicator, so the
                                    // screen does not stay in its loading state.
                                    case 10:
                                        loadingView(false);
                                        break;
                                    default:
                                        break;
                                }
                                // Only errorInfo 1 produces a user-visible toast. It is posted to
                                // the UI thread because this callback may run elsewhere.
                                if (errorInfo == 1) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(
                                                new Runnable() {
                                                    public void run() {

                                                        Toast.makeText(
                                                                getActivity(),
                                                                R.string.comm_error_unknown,
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                });
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onSuccessedSeq(int command, int cmdseq, int status) {
                // Folder-list reply: copy the data, reset shared state, then rebuild the rows on
                // the UI thread.
                if (command == 10) {
                    if (mDirInfo == null) {
                        mDirInfo = new ArrayList<DataBaseInfo>();
                    }
                    mDirInfo.clear();
                    // Resets the stored "upload_image_number" preference to 0 on every folder-list
                    // reply.
                    SharedPreferenceManager.getInstance().putInt(
                            "upload_image_number", 0);
                    // Reset so the first secret folder in this response starts a new merged row.
                    // photoDateList is rebuilt from this response on the UI thread.
                    isSecretDate = false;
                    // The parser result is copied here, on the callback thread, before the
                    // runnable is posted.
                    mDirInfo.addAll(mXmlParser.getlistinfo());
                    if (getActivity() != null) {
                        LogUtil.d(TAG,
                                "get data" + photoDateList.size());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is rebuilt from scratch, so repeated replies do not
                                // duplicate rows. Entries that are not FloderDataInfo are skipped.
                                photoDateList.clear();
                                if (mDirInfo != null && mDirInfo.size() > 0) {
                                    for (int i = 0; i < mDirInfo.size(); i++) {
                                        DataBaseInfo dataBaseInfo = mDirInfo
                                                .get(i);
                                        if (dataBaseInfo instanceof FloderDataInfo) {
                                            PhotoDateInfo photoDateInfo = new PhotoDateInfo();
                                            photoDateInfo
                                                    .setFolderDataInfo((FloderDataInfo) dataBaseInfo);

                                            // all secret dates are merged into a single entry
                                            if (Util.isSecretDate(
                                                    photoDateInfo
                                                            .getFolderDataInfo()
                                                            .getTitle(),
                                                    "2")) {
                                                // The first secret folder becomes the visible row
                                                // and is marked secret, so getView shows the secret
                                                // label instead of its title.
                                                if (!isSecretDate) {
                                                    photoDateInfo
                                                            .setSecretDate(true);
                                                    photoDateList
                                                            .add(photoDateInfo);
                                                    isSecretDate = true;
                                                } else {
                                                    // Each later secret folder adds its count to the
                                                    // last row in the list, which is the merged row when
                                                    // the secret folders arrive in sequence. For
                                                    // example, secret counts 3 and 5 give a single row
                                                    // showing 8.
                                                    PhotoDateInfo photoSecretDate = photoDateList
                                                            .get(photoDateList
                                                                    .size() - 1);
                                                    photoSecretDate
                                                            .getFolderDataInfo()
                                                            .setmCount(
                                                                    photoSecretDate
                                                                            .getFolderDataInfo()
                                                                            .getmCount()
                                                                            + photoDateInfo
                                                                            .getFolderDataInfo()
                                                                            .getmCount());
                                                }
                                            } else {
                                                photoDateList
                                                        .add(photoDateInfo);
                                            }
                                        }
                                    }
                                }

                                // The adapter already holds photoDateList. Setting it again and
                                // notifying makes the ListView re-query the count and the rows.
                                mListViewAdapter
                                        .setBeanList(photoDateList);
                                mListViewAdapter.notifyDataSetChanged();
                                // Scrolls to the requested date only while date is non-empty. Each
                                // path below clears it, so this runs once per fragment instance.
                                if (!TextUtils.isEmpty(date)) {

                                    for (int i = 0; i < photoDateList.size(); i++) {
                                        // For type "3", date is compared with the first 4
                                        // characters of each title. Every title must then have at
                                        // least 4 characters, or substring throws.
                                        if (((PhotoDateShowActivity) getActivity())
                                                .getType().equals("3")) {
                                            if (photoDateList.get(i)
                                                    .getFolderDataInfo()
                                                    .getTitle().substring(0, 4)
                                                    .equals(date)) {
                                                mListView.setSelection(i);
                                                date = "";
                                                break;
                                            }
                                            continue;
                                        }
                                        // Other types need an exact title match, for example a
                                        // 7-character date from type "1" against a row title.
                                        if (photoDateList.get(i)
                                                .getFolderDataInfo().getTitle()
                                                .equals(date)) {
                                            mListView.setSelection(i);
                                            date = "";
                                            break;
                                        }
                                    }
                                    // If no row matched, the list scrolls to the last row instead.
                                    // With an empty list this passes -1 to setSelection.
                                    if (!TextUtils.isEmpty(date)) {
                                        mListView
                                                .setSelection(photoDateList
                                                        .size() - 1);
                                        date = "";
                                    }
                                }

                                // Thumbnails are requested only after the rows exist, because the
                                // request is built from the row titles.
                                getImageData();
                                loadingView(false);
                            }
                        });
                    }
                } else if (command == 13) {
                    // 获取文件
                    final List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();
                    // Filters out stale replies. If a newer request has raised mCommandId, an
                    // older sequence number fails this check and its data is ignored.
                    if (mCommandId == cmdseq) {
                        mMediaInfo.addAll(mXmlParser.getlistinfo());
                        LogUtil.d(TAG,
                                "getImageData " + mMediaInfo.size());
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Thumbnails are assigned by position, so they are applied
                                    // only when the reply has exactly one item per row. On a count
                                    // mismatch, every row keeps its default image.
                                    if (mMediaInfo.size() == photoDateList
                                            .size()) {
                                        for (int i = 0; i < mMediaInfo.size(); i++) {
                                            photoDateList
                                                    .get(i)
                                                    .setStandImageUri(
                                                            mMediaInfo.get(i)
                                                                    .getThumailImageUrl());
                                            photoDateList
                                                    .get(i)
                                                    .setOrientation(
                                                            mMediaInfo.get(i)
                                                                    .getOrientation());
                                        }

                                    }
                                    mListViewAdapter
                                            .setBeanList(photoDateList);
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
     * Requests the folder list on a worker thread. Nothing happens if there is no device IP or the
     * application reports no disk, and the loading view is not shown in that case.
     */
    private void loadData(final String type) {
        new Thread() {
            @Override
            public void run() {
                String ip = DeviceFinderByATP.getInstance().getDeviceIp();
                if (ip == null || ip.equals("") || !DlnaApplication.getbHasDisk()) {
                    return;
                }
                LogUtil.d(TAG,
                        "start load data");
                // loadingView posts to the UI thread itself, so calling it from this worker thread
                // is allowed.
                loadingView(true);
                mXmlParser = M660XmlParser.getInstance(getActivity());
                // Each call takes a fresh command id. The folder reply is not matched against it,
                // unlike the thumbnail reply.
                mXmlParser.getPhotosDateInfo(
                        MagicBoxClientActivityEvent.increaseCommandId(),
                        DlnaApplication.getUID(),
                        MagicBoxClientActivityEvent
                                .getmSelectedUserName(true),
                        type, uiCallBackListener);
            }
        }.start();

    }

    /**
     * Must run on the UI thread, because it reads photoDateList and writes param and mCommandId
     * before the worker thread starts.
     */
    private void getImageData() {
        // Rebuilds param with one "[title:1:1]" segment per row.
        param.setLength(0);
        // For two rows titled A and B, param becomes "[A:1:1][B:1:1]", requesting a thumbnail for
        // each row in list order.
        for (int i = 0; i < photoDateList.size(); i++) {
            param.append("["
                    + photoDateList.get(i).getFolderDataInfo().getTitle() + ":1:"
                    + 1 + "]");
        }
        // The new id is stored before the request goes out, so the reply check at command 13
        // matches this request.
        mCommandId = MagicBoxClientActivityEvent.increaseCommandId();
        initLoadData();
    }

    /**
     * Sends the thumbnail request built in param under mCommandId on a worker thread. Only the
     * device IP is checked here, not the disk flag.
     */
    private void initLoadData() {
        new Thread() {
            @Override
            public void run() {
                String ip = DeviceFinderByATP.getInstance().getDeviceIp();
                if (ip == null || ip.equals("")) {
                    return;
                }
                mXmlParser = M660XmlParser.getInstance(getActivity());
                // param is read here, off the UI thread, after getImageData has finished writing
                // it.
                mXmlParser.getPhotosInfo(mCommandId,
                        DlnaApplication.getUID(),
                        MagicBoxClientActivityEvent
                                .getmSelectedUserName(true),
                        "1", param.toString(),
                        uiCallBackListener);
            }
        }.start();

    }

    /**
     * Inflates the shared list layout, sets the no-photo empty state, and attaches an adapter that
     * wraps photoDateList directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_content_layout,
                container, false);
        ((ImageView) mMainView.findViewById(R.id.fragment_empty_iv))
                .setImageResource(R.drawable.no_photo_default);
        ((TextView) mMainView.findViewById(R.id.fragment_empty_tv))
                .setText(R.string.no_photo);
        mListView = (CustomListView) mMainView
                .findViewById(R.id.fragment_list);

        mListViewAdapter = new ListViewAdapter(getActivity(), photoDateList);
        mListView.setAdapter(mListViewAdapter);

        mListView.setOnItemClickListener(this);
        // Both scroll callbacks are empty, so scrolling triggers no loading.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        return mMainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while the list is empty, so returning to the fragment with rows already
        // present sends no request.
        if (photoDateList != null && photoDateList.size() <= 0) {
            loadData("2");
        }

    }

    /**
     * Returns the tapped row's title as "DATE" with "TYPE" "2" and result code 200, then closes
     * the activity. For the merged secret row, the title is that of the first secret folder.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int position,
                            long arg3) {
        Adapter listViewAdapter = (Adapter) adapterView
                .getAdapter();

        PhotoDateInfo photoDateInfo = (PhotoDateInfo) listViewAdapter
                .getItem(position);
        String date = photoDateInfo.getFolderDataInfo().getTitle();
        Intent intent = new Intent();
        intent.putExtra("DATE", date);
        intent.putExtra("TYPE", "2");
        getActivity().setResult(200, intent);
        getActivity().finish();

    }

    /**
     * Switches between the loading, empty and list views. true shows the loading indicator and
     * hides the other two. false hides the loading indicator and shows the list if rows exist,
     * otherwise the empty view. It is safe to call from worker threads because the work is posted
     * to the UI thread, and it does nothing once the fragment is detached.
     */
    private void loadingView(final boolean listEmpty) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listEmpty) {
                        mMainView.findViewById(R.id.fragment_loading)
                                .setVisibility(View.VISIBLE);
                        mMainView.findViewById(R.id.fragment_empty)
                                .setVisibility(View.GONE);

                        if (mListView.getVisibility() != View.GONE) {
                            mListView.setVisibility(View.GONE);
                        }
                    } else {
                        mMainView.findViewById(R.id.fragment_loading)
                                .setVisibility(View.GONE);

                        // Reads photoDateList on the UI thread. The folder-list path calls this
                        // after the rebuild, so the check sees the new rows.
                        if (photoDateList.size() > 0) {
                            mMainView.findViewById(R.id.fragment_empty)
                                    .setVisibility(View.GONE);
                            if (mListView.getVisibility() != View.VISIBLE) {
                                mListView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            mMainView.findViewById(R.id.fragment_empty)
                                    .setVisibility(View.VISIBLE);

                            if (mListView.getVisibility() != View.GONE) {
                                mListView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (photoDateList != null) {
            photoDateList.clear();
        }
        // The adapter's list is normally the same object as photoDateList, so this second clear
        // covers the case where it was replaced.
        if (mListViewAdapter != null && mListViewAdapter.getBeanList() != null) {
            mListViewAdapter.getBeanList().clear();
        }
        super.onDestroy();
    }

    /**
     * Adapter over PhotoDateInfo rows. It reads the list it was given each time, so changes to
     * that list show up after notifyDataSetChanged.
     */
    private class ListViewAdapter extends BaseAdapter {
        private final Context mContext;
        private List<PhotoDateInfo> beanList;

        public ListViewAdapter(Context c, List<PhotoDateInfo> beanList) {
            this.mContext = c;
            this.beanList = beanList;
        }

        public void setBeanList(List<PhotoDateInfo> beanList) {
            this.beanList = beanList;
        }

        public List<PhotoDateInfo> getBeanList() {
            return beanList;
        }

        @Override
        public int getCount() {
            return (beanList == null) ? 0 : beanList.size();
        }

        @Override
        public Object getItem(int position) {
            return beanList.get(position);
        }

        /**
         * Every row reports id 0. Selection and clicks go by position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycled rows are reset each time, with the default image and the day/month visibility,
         * so stale content from an earlier row does not show.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoDateInfo item = beanList.get(position);
            LogUtil.d(TAG, "getView: " + item.getStandImageUri());
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.fragment_photo_date_list, null);
            }

            ImageView mImageView = (ImageView) convertView
                    .findViewById(R.id.photo);
            ImageView circleView = (ImageView) convertView
                    .findViewById(R.id.circle);
            TextView countTextView = (TextView) convertView
                    .findViewById(R.id.countTextView);
            TextView dateTextView = (TextView) convertView
                    .findViewById(R.id.dateTextView);
            TextView dayORmonth = (TextView) convertView
                    .findViewById(R.id.dayORmonth);
            // The placeholder is set before any load, so a recycled view never keeps another row's
            // thumbnail while the new one loads.
            mImageView.setImageResource(R.drawable.default_icon_image_grid);
            if (!TextUtils.isEmpty(item.getStandImageUri())) {
                String url = item.getStandImageUri();
                // The URL is stored on the view as its tag before the load is started for this
                // row.
                mImageView.setTag(url);
                ImageLoad.getInstance(PhotoDateMonthFragment.this.getActivity())
                        .refreshImageUI(mImageView, url, item.getOrientation());
            }
            // The merged secret row shows a fixed label and hides the day/month field instead of a
            // title.
            if (item.isSecretDate()) {
                dayORmonth.setVisibility(View.GONE);
                dateTextView.setText(PhotoDateMonthFragment.this.getResources()
                        .getString(R.string.photo_date_secret));
            } else {
                String time = item.getFolderDataInfo().getTitle();
                // A title with exactly one "-" is shown in two parts: the text after the dash goes
                // to dayORmonth and the text before it to dateTextView. Any other title is shown
                // whole.
                String[] times = time.split("-");
                if (times.length == 2) {
                    dayORmonth.setText(times[1]);
                    dateTextView.setText(times[0]);
                } else {
                    dateTextView.setText(time);
                }
                // Re-shows dayORmonth, since a recycled view may come from a secret row that hid
                // it.
                if (dayORmonth.getVisibility() == View.GONE) {
                    dayORmonth.setVisibility(View.VISIBLE);
                }
            }
            // The count comes from the folder info. For the merged secret row, this is the sum of
            // all secret folders' counts.
            countTextView
                    .setText(PhotoDateMonthFragment.this.getString(
                            R.string.photo_all_photos,
                            item.getFolderDataInfo().getmCount()));

            circleView.setImageResource(R.drawable.time_shaft_gray);
            return convertView;

        }

    }

    /**
     * One list row: the folder info from the device, plus the thumbnail URL and orientation filled
     * in later by the thumbnail reply, and the merged-secret flag.
     */
    private class PhotoDateInfo {
        private FloderDataInfo folderDataInfo;
        private String standImageUri;
        private boolean isSecretDate;
        private int orientation;

        public boolean isSecretDate() {
            return isSecretDate;
        }

        public void setSecretDate(boolean isSecretDate) {
            this.isSecretDate = isSecretDate;
        }

        public FloderDataInfo getFolderDataInfo() {
            return folderDataInfo;
        }

        public void setFolderDataInfo(FloderDataInfo folderDataInfo) {
            this.folderDataInfo = folderDataInfo;
        }

        public String getStandImageUri() {
            return standImageUri;
        }

        public void setStandImageUri(String standImageUri) {
            this.standImageUri = standImageUri;
        }

        public int getOrientation() {
            return orientation;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }
    }
}
