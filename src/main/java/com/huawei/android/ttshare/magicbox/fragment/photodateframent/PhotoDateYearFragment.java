/*
 * Shows the photo dates held on a networked device as a list, and hands the one the user taps back
 * to the hosting PhotoDateShowActivity. When the list is empty, onResume starts loadData, which
 * requests the date folders on a background thread (reply command 10). The callback rebuilds
 * photoDateList on the UI thread, scrolls to the preselected date and calls getImageData, which
 * requests one thumbnail per date (reply command 13, matched by mCommandId). photoDateList is the
 * same list the adapter draws from, and loadingView switches between the spinner, the empty view
 * and the list.
 */
package com.huawei.android.ttshare.magicbox.fragment.photodateframent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

/**
 * 照片年份Fragment
 * <p/>
 * 处理Listview
 */
public class PhotoDateYearFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "PhotoDatedateFragment";

    private View mMainView;

    private CustomListView mListView;

    private ListViewAdapter mListViewAdapter;

    private M660XmlParser mXmlParser;

    /**
     * One list object is shared by the adapter and both reply handlers. It is cleared and refilled
     * in place on the UI thread, so the adapter keeps pointing at it.
     */
    private List<PhotoDateInfo> photoDateList = new ArrayList<PhotoDateInfo>();

    private int newfirst = 0;

    /**
     * Title to scroll to after the first date reply. It is cleared to "" once used, so later
     * replies do not move the list.
     */
    private String date;

    /**
     * Set once the first title that counts as a secret date has produced its merged entry; later
     * such titles are folded into that entry.
     */
    private boolean isSecretDate = false;

    /**
     * The date list sent with the thumbnail request; it is rebuilt by getImageData.
     */
    private StringBuffer param = new StringBuffer("");

    /**
     * Sequence number of the latest thumbnail request. A command 13 reply carrying any other
     * sequence is dropped.
     */
    private int mCommandId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With type "3" the whole date string from the activity is the target title; otherwise
        // only its first four characters are kept, so a later year-title match uses just that
        // prefix.
        if (((PhotoDateShowActivity) getActivity()).getType().equals("3")) {
            date = ((PhotoDateShowActivity) getActivity()).getDate();
        } else {
            date = ((PhotoDateShowActivity) getActivity()).getDate().substring(0, 4);
        }
    }

    /**
     * Runs on a new thread because the parser call goes to the network. It quits quietly when no
     * device IP is known or the device reports no disk. Otherwise it shows the spinner and sends
     * the date request under a fresh command id.
     */
    private void loadData(final String type) {
        new Thread() {
            public void run() {
                String ip = DeviceFinderByATP.getInstance().getDeviceIp();
                if (ip == null || ip.equals("")) {
                    return;
                }
                if (!DlnaApplication.getbHasDisk()) {
                    return;
                }
                LogUtil.d(TAG, "start load data");
                loadingView(true);
                mXmlParser = M660XmlParser.getInstance(getActivity());
                // 调用接口，传相关的参数，拿到数据
                mXmlParser.getPhotosDateInfo(MagicBoxClientActivityEvent.increaseCommandId(),
                        DlnaApplication.getUID(), MagicBoxClientActivityEvent.getmSelectedUserName(true),
                        type,
                        uiCallBackListener);
            };
        }.start();
    }

    /**
     * 回调接口
     */
    private M660XmlParser.UICallBackListener uiCallBackListener = new M660XmlParser.UICallBackListener() {

        // Reused across replies and cleared each time, so it only ever holds the latest date
        // reply.
        private ArrayList<DataBaseInfo> mDirInfo;

        // 处理错误信息
        @Override
        public void onError(final int command, final int cmdseq, final int errorType) {
            LogUtil.d(TAG, "MagicPhotoFragment---------command=" + command + ",cmdseq="
                    + cmdseq + ",errorType=" + errorType);
            CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType,
                    new CommErrorStringUtil.UICallBackErrorListener() {

                        @Override
                        public void onError(int command, int cmdseq, int errorType, int errorInfo) {
                            // Only the date request (command 10) turns off the spinner on failure;
                            // other commands just fall through to the toast check.
                            switch (command) {
                            case 10:
                                loadingView(false);
                                break;

                            default:
                                break;
                            }

                            // The getActivity() check avoids posting a toast after the fragment
                            // has been detached.
                            if (errorInfo == 1 && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(),
                                                R.string.comm_error_unknown, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                            }
                        }
                    });
        }

        // 处理成功信息
        @Override
        public void onSuccessedSeq(final int command, final int cmdseq, final int status) {
            // Command 10 is the date-folder reply. The parser's list is copied here on the
            // callback thread before the UI thread turns it into rows.
            if (command == 10) {
                if (mDirInfo == null) {
                    mDirInfo = new ArrayList<DataBaseInfo>();
                }
                mDirInfo.clear();
                SharedPreferenceManager.getInstance().putInt("upload_image_number", 0);
                // Reset before each rebuild, so every reply starts a new merged secret entry.
                isSecretDate = false;
                mDirInfo.addAll(mXmlParser.getlistinfo());
                // 在主线程中进行UI操作
                if (getActivity() != null) {
                    LogUtil.d(TAG, "get data" + photoDateList.size());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is rebuilt from scratch on each reply. Items that are not
                            // FloderDataInfo are skipped.
                            photoDateList.clear();
                            if (mDirInfo != null && mDirInfo.size() > 0) {
                                // 把获取到的数据，转化成photoDateInfo对象
                                for (int i = 0; i < mDirInfo.size(); i++) {
                                    DataBaseInfo dataBaseInfo = mDirInfo.get(i);
                                    if (dataBaseInfo instanceof FloderDataInfo) {
                                        PhotoDateInfo photoDateInfo = new PhotoDateInfo();
                                        photoDateInfo.setFolderDataInfo((FloderDataInfo) dataBaseInfo);
                                        // Titles that Util.isSecretDate accepts for type "3"
                                        // collapse into one row flagged as secret. For example,
                                        // three such titles with counts 2, 4 and 1 give a single
                                        // row whose count reads 7, and it keeps the first title.
                                        if (Util.isSecretDate(photoDateInfo.getFolderDataInfo().getTitle(), "3")) {
                                            if (!isSecretDate) {
                                                photoDateInfo.setSecretDate(true);
                                                // photoDateList is rebuilt from this reply.
                                                photoDateList.add(photoDateInfo);
                                                isSecretDate = true;
                                            } else {
                                                // Adds this folder's count to the entry at the end
                                                // of the list, which the first secret title placed
                                                // there.
                                                PhotoDateInfo mSecretDate = photoDateList
                                                        .get(photoDateList.size() - 1);
                                                mSecretDate.getFolderDataInfo().setmCount(
                                                        mSecretDate.getFolderDataInfo().getmCount()
                                                                + photoDateInfo.getFolderDataInfo().getmCount());
                                            }
                                        } else {
                                            photoDateList.add(photoDateInfo);
                                        }
                                    }
                                }
                            }
                            mListViewAdapter.setBeanList(photoDateList);
                            mListViewAdapter.notifyDataSetChanged();
                            // Scrolls to the row whose title equals date. If none matches, it
                            // falls back to the last row. Either way date is cleared afterwards.
                            if (!TextUtils.isEmpty(date)) {
                                for (int i = 0; i < photoDateList.size(); i++) {
                                    if (photoDateList.get(i).getFolderDataInfo().getTitle()
                                            .equals(date)) {
                                        mListView.setSelection(i);
                                        date = "";
                                        break;
                                    }
                                }
                                if (!TextUtils.isEmpty(date)) {
                                    // 回到最后一项
                                    mListView.setSelection(photoDateList.size() - 1);
                                    date = "";
                                }
                            }
                            // Thumbnails are requested only after photoDateList is final, because
                            // the request lists these titles in order.
                            getImageData();
                            loadingView(false);
                        }

                    });
                }
            } else if (command == 13) {
                final List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();
                // Drops thumbnail replies from older requests, so a late reply cannot overwrite
                // newer rows.
                if (mCommandId != cmdseq) {
                    return;
                }
                mMediaInfo.addAll(mXmlParser.getlistinfo());
                LogUtil.d(TAG, "getImageData " + mMediaInfo.size());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Thumbnails are matched to rows purely by index. With 5 dates and 5
                            // images, image i goes to row i. With 5 dates and 4 images, none are
                            // set and the list only redraws.
                            if (mMediaInfo.size() == photoDateList.size()) {
                                // 只有当图片数与日期数相同时，才刷新图片
                                for (int i = 0; i < mMediaInfo.size(); i++) {
                                    photoDateList.get(i).setStandImageUri(
                                            mMediaInfo.get(i).getThumailImageUrl());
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
    };

    private void getImageData() {
        param.setLength(0);
        for (int i = 0; i < photoDateList.size(); i++) {
            // Each date adds one bracketed entry. Titles "2019" and "2020" give
            // "[2019:1:1][2020:1:1]". param is rebuilt on each call.
            param.append("[" + photoDateList.get(i).getFolderDataInfo().getTitle() + ":1:1" + "]");
        }
        // The new id is stored before the request is sent, so the command 13 handler accepts only
        // the reply to this call.
        mCommandId = MagicBoxClientActivityEvent.increaseCommandId();
        initloadData();
    }

    /**
     * 数据异步加载，加载完数据后，调用回调接口，处理UI线程的事 注意：网络操作不能放在主线程，会导致界面卡住
     */
    public void initloadData() {
        // Unlike loadData, this checks only the device IP and not the disk flag, and it does not
        // touch the spinner. It reads param and mCommandId as getImageData left them.
        new Thread() {
            public void run() {
                String ip = DeviceFinderByATP.getInstance().getDeviceIp();
                if (ip == null || ip.equals("")) {
                    return;
                }
                // 调用接口，传相关的参数，拿到数据
                mXmlParser = M660XmlParser.getInstance(getActivity());
                mXmlParser.getPhotosInfo(mCommandId, DlnaApplication.getUID(),
                        MagicBoxClientActivityEvent.getmSelectedUserName(true),
                        "1", param.toString(), uiCallBackListener);
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_content_layout, container, false);
        ((ImageView) mMainView.findViewById(R.id.fragment_empty_iv))
                .setImageResource(R.drawable.no_photo_default);
        ((TextView) mMainView.findViewById(R.id.fragment_empty_tv)).setText(R.string.no_photo);
        mListView = (CustomListView) mMainView.findViewById(R.id.fragment_list);
        // The adapter gets the same list object the callbacks fill, so notifyDataSetChanged is
        // enough to show new rows.
        mListViewAdapter = new ListViewAdapter(getActivity(), photoDateList);
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Records the first visible row position in newfirst on every scroll change.
                if (newfirst != firstVisibleItem) {
                    // 当前滚动的第一行的position是firstVisibleItem
                    newfirst = firstVisibleItem;
                }
            }
        });
        return mMainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while the list is empty, so resuming with rows already shown does not fetch
        // again.
        if ((photoDateList != null) && photoDateList.size() <= 0) {
            loadData("3");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hands the tapped row's title back as "DATE" with "TYPE" "3" and result code 200, then
        // closes the activity. A merged secret row returns the title of the first secret folder,
        // not the text it displays.
        PhotoDateInfo photoDateInfo = (PhotoDateInfo) ((Adapter) parent.getAdapter())
                .getItem(position);
        String date = photoDateInfo.getFolderDataInfo().getTitle();
        Intent intent = new Intent();
        intent.putExtra("DATE", date);
        intent.putExtra("TYPE", "3");
        getActivity().setResult(200,
                intent);
        getActivity().finish();
    }

    /**
     * The flag means "loading". True shows the spinner and hides both the empty view and the list.
     * False hides the spinner and shows the list when photoDateList has rows, or the empty view
     * when it has none. It is safe to call from any thread, because the work is posted to the UI
     * thread.
     */
    private void loadingView(final boolean listEmpty) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (listEmpty) {
                        // 显示旋转 隐藏empty
                        mMainView.findViewById(R.id.fragment_loading).setVisibility(View.VISIBLE);
                        mMainView.findViewById(R.id.fragment_empty).setVisibility(View.GONE);
                        if (mListView.getVisibility() != View.GONE) {
                            mListView.setVisibility(View.GONE);
                        }
                    } else {
                        mMainView.findViewById(R.id.fragment_loading).setVisibility(View.GONE);
                        if (photoDateList.size() > 0) {
                            // 显示list 隐藏empty
                            mMainView.findViewById(R.id.fragment_empty).setVisibility(View.GONE);
                            // 如果ListView不可见就显示出来，否则不设置visibility
                            if (mListView.getVisibility() != View.VISIBLE) {
                                mListView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // 显示empty
                            mMainView.findViewById(R.id.fragment_empty).setVisibility(View.VISIBLE);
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
        // Both clears normally hit the same list, since the adapter holds the fragment's list.
        if (photoDateList != null) {
            photoDateList.clear();
        }
        if ((mListViewAdapter != null) && (mListViewAdapter.getBeanList() != null)) {
            mListViewAdapter.getBeanList().clear();
        }
        super.onDestroy();
    }

    /**
     * One row of the list: a date folder plus the thumbnail URL and orientation filled in by the
     * command 13 reply.
     */
    private class PhotoDateInfo {
        private boolean isSecretDate;

        private FloderDataInfo folderDataInfo;

        private String standImageUri;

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

    /**
     * Draws rows straight from the list reference it holds; it never copies it.
     */
    private class ListViewAdapter extends BaseAdapter {

        private List<PhotoDateInfo> beanList;

        private final Context mContext;

        public ListViewAdapter(Context context, List<PhotoDateInfo> beanList) {
            mContext = context;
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
            return beanList == null ? 0 : beanList.size();
        }

        @Override
        public Object getItem(int i) {
            return beanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so row identity rests on position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // 通过position得到相应位置的列表项对象
            PhotoDateInfo item = beanList.get(position);
            LogUtil.d(TAG, "getView: " + item.getStandImageUri());
            // 优化效率，第一次生成view并返回，之后在复用已有的view
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.fragment_photo_date_list, null);
            }

            ImageView mImageView = (ImageView) convertView.findViewById(R.id.photo);
            ImageView circleView = (ImageView) convertView.findViewById(R.id.circle);
            TextView countTextView = (TextView) convertView.findViewById(R.id.countTextView);
            TextView timeTextView = (TextView) convertView.findViewById(R.id.dayORmonth);
            timeTextView.setVisibility(View.GONE);
            TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
            dateTextView.setTextSize(14);
            dateTextView.setTextColor(Color.parseColor("#A2000000"));
            // The placeholder is set first so that a reused row never shows the previous row's
            // picture while its own thumbnail loads or when it has none.
            mImageView.setImageResource(R.drawable.default_icon_image_grid);
            if (!TextUtils.isEmpty(item.getStandImageUri())) {
                String url = item.getStandImageUri();
                mImageView.setTag(url);
                ImageLoad.getInstance(getActivity()).refreshImageUI(mImageView, url, item.getOrientation());
            }
            // Secret rows show a fixed string instead of their title. All rows show the folder
            // count through the photo_all_photos format.
            if (item.isSecretDate()) {
                dateTextView.setText(getResources().getString(R.string.photo_date_secret));
            } else {
                dateTextView.setText(item.getFolderDataInfo().getTitle());
            }
            countTextView.setText(getString(R.string.photo_all_photos, item.getFolderDataInfo().getmCount()));
            circleView.setImageResource(R.drawable.time_shaft_gray);
            // 返回view对象
            return convertView;
        }
    }

}
