package com.huawei.android.ttshare.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.fragment.MagicPhotoFragment;
import com.huawei.android.ttshare.magicbox.info.CommandPageInfo;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.player.syncplayer.ESyncType;
import com.huawei.android.ttshare.player.syncplayer.StateChangedListener;
import com.huawei.android.ttshare.player.syncplayer.StateChangedObject;
import com.huawei.android.ttshare.player.syncplayer.SyncFaildMessage;
import com.huawei.android.ttshare.player.syncplayer.SyncFailedListener;
import com.huawei.android.ttshare.player.syncplayer.SyncWorkerManager;
import com.huawei.android.ttshare.ui.adapter.GalleryAdapter;
import com.huawei.android.ttshare.ui.adapter.UponFragmentAdapter;
import com.huawei.android.ttshare.ui.animation.PlayToOtherDeviceAnimation;
import com.huawei.android.ttshare.ui.animation.PullBackToLocalAnimation;
import com.huawei.android.ttshare.ui.view.CustomViewPager;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.TopAlertMessageRL;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.MediaPlayerManagerUtils;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own PopupWindow dismiss listener, so onDismiss re-enables push and pull, and
 * its own click listener, so a single onClick dispatches every header and footer button by
 * comparing the clicked view.
 */
@SuppressLint({"ValidFragment", "NewApi" })
public class ImagePlayerActivity extends BaseActivity implements PopupWindow.OnDismissListener, View.OnClickListener
{
    
    // Tag used by every log call in the activity.
    private final static String TAG = "ImagePlayersActivity";
    
    // Offscreen page limit for the pager; bindEvent sets it at once outside magicbox mode, and
    // nextImageLoaderCallBack puts it back if something else changed it.
    private static final int PRELOAD_PAGE_DEFAULT_THRESHOLD = 1;
    
    // Slideshow period in milliseconds: the timer fires first after 5000 ms and then every 5000
    // ms.
    private static final int SLIDE_INTERVAL_VALUES = 5000;
    
    // Delay after which DISMISS_CONTROLLER_MSG slides the header and footer away; every
    // showControlBar and onResume restarts this countdown.
    private static final int NUM_CONTROLLER_AUTO_HIDE = 5000;
    
    // Message codes for mDeleteHandler, handled in this order for a local delete: show the
    // progress dialog, delete on a worker thread, then drop the item and refresh.
    private static final int DELETE_SHOW_DIALOG = 0;
    
    private static final int DELETE_SHOW_DELETE_FILE = 1;
    
    private static final int DELETE_SHOW_DISMISS = 2;
    
    // Loading timeout: showLoadingDialog arms a timer that posts DISMISS_WAITING_MSG for the
    // captured page after 3000 ms.
    private static final int LOAD_WAIT_TIME = 3000;
    
    // Duration of the push and pull cover animations in milliseconds.
    private static final int ANIMATION_DURATION = 400;
    
    // Header and footer slide animations built in initAnimation; their listeners, not the
    // animations themselves, set the final visibility and clickability of the bars.
    private Animation slideInDownAnimation;
    
    private Animation slideInUpAnimation;
    
    private Animation slideOutUpAnimation;
    
    private Animation slideOutDownAnimation;
    
    // Cover animation for a push; its end listener opens the device chooser and starts the push.
    private PlayToOtherDeviceAnimation upAnimation;
    
    // Cover animation for a pull back; its end listener asks which device to stop and then pulls
    // back or re-pushes.
    private PullBackToLocalAnimation downAnimation;
    
    private ImageView mBackButton;
    
    private ImageView mChooseDeviceButton;
    
    private LinearLayout mFooterLayout;
    
    private RelativeLayout mFooterContentLayout;
    
    // Thumbnail strip; onPageSelected keeps its selection in step with the pager, and in magicbox
    // mode its selection drives the debounced detail fetch.
    private Gallery gallery;
    
    private CustomViewPager viewPager;
    
    // Holds a copy of the current bitmap laid over the photo while a push or pull animation runs;
    // both animation end listeners hide it again.
    private ImageView coverImageView;
    
    private RelativeLayout mHeaderLayout;
    
    private TextView mCurrentIndex;
    
    private LinearLayout mProgressDialogLayout;
    
    private TopAlertMessageRL mTopAlertMessageRL;
    
    private AlertDialog mLoadingDialog;
    
    // Pan offsets, zoom factor and accumulated matrix shared by ImageTouchListen (one-finger pan)
    // and DoubleTapGestureListener (pinch); resetZoomState returns it to fit-center.
    private ZoomState mState = new ZoomState();
    
    private String path;
    
    // "-1" means the images are shown locally; any other value is parsed with Integer.parseInt as
    // a key into the DMR map, so it must stay a decimal number.
    private String mOtherDeviceID = "-1";
    
    // Item currently shown; initIntent closes the activity when it is null or has no data.
    protected PlayListItemInfo currentImageItemInfo;
    
    // Index of the current page in mPlayListItemInfos; message arguments captured from it let late
    // timer messages detect that the user has moved on.
    protected int mLastPage = 0;
    
    // ImageView of the current page, found by setCurrentImageView through its position tag; null
    // until the pager has laid out a child for mLastPage.
    private ImageView photoImageView;
    
    // True while the images are being pushed to a remote renderer; it selects the pull icon, the
    // "playing on" label and the delayed re-push on each page change.
    private boolean isPlayingToOtherDevice = false;
    
    // True while a remote image is loading and swiping is off; slideshow ticks are skipped and
    // MyGestureListener.onDown refuses gestures while it is set.
    private boolean isOnWaiting = false;
    
    // Cleared when the user leaves with back, which freezes updateIndexTextView so stopBeam does
    // not redraw the label on the way out.
    private boolean mNeedChange = true;
    
    // Set by initIntent and consumed once by initPlayTask after the playlist exists.
    private Boolean mIsNeedPush = false;
    
    private Boolean mIsNeedSlide = false;
    
    // Set when the slideshow reaches the last page; the startSlide timer task then stops posting
    // page advances.
    private Boolean mIsLastItem = false;
    
    // Created in initPushSync, its listeners are cleared and closePlayImage is called in
    // onDestroy.
    private SyncWorkerManager mSyncWorkerManager;
    
    // A new Timer and task are created on every slideshow start, because a cancelled
    // java.util.Timer cannot be scheduled again.
    private Timer mSlideTimer;
    
    private TimerTask mSlideTimerTask;
    
    // Slideshow state as the user sees it; pauseSlide cancels the timer but leaves this true so
    // onResume can restart it.
    private boolean isAutoSlideOn = false;
    
    // Total shown after the slash in the local "page/total" label; refreshed from the list size
    // after each delete.
    private int databaseRecordSize = 1;
    
    // Timer and task for the loading timeout; cancelled before re-arming and in hideLoadingDialog
    // and onDestroy.
    private Timer timer;
    
    private TimerTask timerTask;
    
    // Display size captured in onCreate and kept in statics so other classes can read it; it stays
    // 0 until an instance has been created.
    private static int m_iScreenWidth = 0;
    
    private static int m_iScreenHeight = 0;
    
    // Set when the pager reaches the settling state, so the idle state can tell a swipe that moved
    // to another page from a drag at the first or last page.
    private boolean isSettling = false;
    
    // Returns the shown photo to its fit-center state. ZoomState setters ignore changes of 0.01 or
    // less, so a pan already within 0.01 of zero is left as it is. This is called on every pager
    // scroll-state change and when a gesture ends on the first or last page.
    public void resetZoomState()
    {
        mState.setPanX(0.0f);
        mState.setPanY(0.0f);
        mState.setZoom(1f);
        mState.setSavedMatrix(getBaseMatrix());
        if (null != photoImageView)
        {
            photoImageView.setImageMatrix(getBaseMatrix());
            photoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoImageView.invalidate();
        }
    }
    
    // Static accessors for the display size stored in onCreate; they report the size of the last
    // created instance.
    public static int getScreenWidth()
    {
        return m_iScreenWidth;
    }
    
    public static void setScreenWidth(int m_iScreenWidth)
    {
        ImagePlayerActivity.m_iScreenWidth = m_iScreenWidth;
    }
    
    public static int getScreenHeight()
    {
        return m_iScreenHeight;
    }
    
    public static void setScreenHeight(int m_iScreenHeight)
    {
        ImagePlayerActivity.m_iScreenHeight = m_iScreenHeight;
    }
    
    // Footer buttons, each handled in onClick; mFooterShare is shown only for local items (see
    // initData).
    protected ImageView mFooterPush, mFooterSlide;
    
    protected RelativeLayout mFooterShare, mFooterDelete;
    
    protected ImageView mFooterUpLoad;
    
    protected RelativeLayout mFooterUpLoadLayout;
    
    private ImageView mFooterGallery;
    
    // Request code for the share chooser, matched in onActivityResult to restore the window flags.
    private static final int SHARE_TO_OTHERS_REQUEST_CODE = 257;
    
    // Guard against opening the share chooser twice: it is cleared when a chooser opens and a
    // background thread sets it back after defer_sleep_time (2000 ms).
    private boolean defer_time = true;
    
    private int defer_sleep_time = 2000;
    
    // Built in initData with MyGestureListener and handed to the pager, which feeds it the touch
    // events.
    private GestureDetector mGestureDetector;
    
    private DoubleTapGestureListener doubleTapListener;
    
    // Single callback the image loading code can call before it loads the next image; the instance
    // made in bindEvent restores the default offscreen page limit.
    public interface UIUpdateCallBackListener
    {
        
        public void onNextImageSeq();
        
    }
    
    // What codes for mHandler; several are public so other classes holding getHandler() can post
    // them.
    public static final int DATASET_UPDATE_MSG = 1998;
    
    public static final int DISMISS_CONTROLLER_MSG = 1994;
    
    private static final int NEXT_PAGE_MSG = 1999;
    
    // GALLERY_IMAGE_ALPHA of 1 keeps unselected thumbnails fully opaque, and GALLERY_IMAGE_MARGIN
    // is a spacing in dp converted with DensityUtils.dip2px in bindEvent.
    private final static int PAGE_MARGIN = 0,
            GALLERY_IMAGE_ALPHA = 1,
            GALLERY_IMAGE_MARGIN = 3;
    
    public static final int DISMISS_WAITING_MSG_NOCASE = 1995;
    
    public static final int DISMISS_WAITING_MSG = 1996;
    
    public static final int STOP_SLIDING = 1997;
    
    public static final int PUSH_LAST_PAGE = 1990;
    
    public static final int START_SLIDING_IF_ALREADY_START_MSG = 2000;
    
    // Value of the "extra" intent string: "magicbox", "myphone" and "isfromtranslate" switch
    // footer content, data fetching, upload or download and deleting.
    private String which = "";
    
    private UponFragmentAdapter adapter;
    
    private FragmentManager fragmentMgr;
    
    // Upper bound on the displayed scale (zoom times current matrix scale) enforced by adjustZoom.
    private static final int MAX_ZOOM = 4;
    
    // Builds the fit-center matrix: scale by getBaseScale, then translate so the scaled image sits
    // in the middle. Example: view 1080x1920 and image 2160x1440 give scale 0.5, a scaled size of
    // 1080x720 and a translation of (0, 600). Without a view or drawable it returns the identity
    // matrix.
    private Matrix getBaseMatrix()
    {
        Matrix baseMatrix = new Matrix();
        if (photoImageView != null && null != photoImageView.getDrawable())
        {
            float scale = getBaseScale();
            baseMatrix.reset();
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate(
                    (photoImageView.getMeasuredWidth() - photoImageView.getDrawable().getIntrinsicWidth()
                            * Float.valueOf(scale)) / 2f, (photoImageView.getMeasuredHeight() - photoImageView
                            .getDrawable().getIntrinsicHeight()
                            * scale) / 2f);
        }
        LogUtil.i(TAG, "getBaseMatrix:" + baseMatrix.toString());
        return baseMatrix;
    }
    
    // Assigned in bindEvent; public so the image loading code can reach it through the activity.
    public UIUpdateCallBackListener nextImageLoaderCallBack = null;
    
    // Main-thread dispatcher for the slideshow timer, loading timeout, controller auto-hide and
    // delayed push messages.
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // Advances one page for the slideshow; on the last page it marks the end and stops the
            // slideshow instead. The isFinishing check keeps a tick that arrives during shutdown
            // from touching the pager.
            case NEXT_PAGE_MSG:
                if (!isFinishing())
                {
                    int currentIndex = mLastPage;
                    LogUtil.i(TAG, "Sliding page starts from ===>" + currentIndex);
                    if (mPlayListItemInfos != null && currentIndex == mPlayListItemInfos.size() - 1)
                    {
                        mIsLastItem = true;
                        stopSlide();
                    }
                    else
                    {
                        LogUtil.i(TAG, "Sliding page to ===>" + (currentIndex + 1));
                        viewPager.setCurrentItem(currentIndex + 1, true);
                    }
                }
                break;
            
            // arg1 is the page the request was made for; the timer restarts only if the slideshow
            // is still on and the user is still on that page.
            case START_SLIDING_IF_ALREADY_START_MSG:
                if (isAutoSlideOn && mLastPage == msg.arg1)
                {
                    startSlideWithoutSetFlag(SLIDE_INTERVAL_VALUES);
                }
                break;
            
            case DISMISS_CONTROLLER_MSG:
                hideControlBar();
                break;
            // Unconditional variant of DISMISS_WAITING_MSG that ignores which page is shown.
            case DISMISS_WAITING_MSG_NOCASE:
                enableSwipe();
                hideLoadingDialog();
                break;
            // arg1 is the page captured when loading began, so a timeout for a page the user has
            // already left does not hide the dialog of the new page.
            case DISMISS_WAITING_MSG:
                if (mLastPage == msg.arg1)
                {
                    enableSwipe();
                    hideLoadingDialog();
                }
                break;
            // Posted by onPageSelected with a 150 ms delay and earlier copies removed, so fast
            // swiping pushes only the page the user stops on.
            case PUSH_LAST_PAGE:
                processPlayToOtherDevice(mOtherDeviceID, msg.arg1);
                break;
            
            // arg2 is a string resource; the toast appears only if arg1 still matches the current
            // page, but the slideshow stops in every case.
            case STOP_SLIDING:
                if (msg.arg1 == mLastPage)
                {
                    showToast(msg.arg2, Toast.LENGTH_SHORT);
                }
                
                stopSlide();
                break;
            default:
                break;
            }
        }
    };
    
    // Registered with mSyncWorkerManager in initPushSync and removed in onDestroy; the callback
    // takes no action.
    private SyncFailedListener mSyncFailedListener = new SyncFailedListener()
    {
        
        @Override
        public void onFaild(final ESyncType type, SyncFaildMessage value)
        {
            
        }
    };
    
    // Paired with mSyncFailedListener in initPushSync; state changes are received and not acted
    // on.
    private StateChangedListener mStateChangedListener = new StateChangedListener()
    {
        
        @Override
        public void onStateChanged(final ESyncType type, StateChangedObject value)
        {
            
        }
    };
    
    // Working copy of the manager's playlist built in initData and passed to GalleryAdapter;
    // deletes and magicbox detail merges change it in place, and onDestroy sets it to null.
    private List<PlayListItemInfo> mPlayListItemInfos;
    
    // One-item playlist built when the viewer is opened on a file or content URI.
    private List<PlayListItemInfo> mExplorerPlayList;
    
    private GalleryAdapter mGalleryAdapter;
    
    // Debounced fetch of missing item details in magicbox mode, run 500 ms after the last gallery
    // selection or page change. It scans a window around the current item, wider ahead in the
    // paging direction, and on the first item with empty data requests a block of about 120 items
    // in 1-based numbering, then returns. Any exception, such as an index outside the list, is
    // only logged.
    private final Runnable mDataGetRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                
                int currentItem = gallery.getSelectedItemPosition();
                
                LogUtil.d(TAG, "currentItem=" + currentItem + ",mLastPage=" + mLastPage + ",gridDerector="
                        + mGalleryAdapter.gridDerector);
                
                // Uses the activity's gridDerector, set by onPageSelected, while the log line
                // shows the adapter's copy set by the gallery listener.
                if (gridDerector)
                {
                    
                    // Forward window from 4 before to 7 after, clipped to the list. Example: item
                    // 10 in a list of 500 checks 6..17; if one is empty, startitem is 7 and end
                    // 127. Near the end, with a size of 150 and tempf of 140, end 261 is cut to
                    // 150 and startitem becomes 30.
                    int fchkIndex = currentItem - 4, lchkIndex = currentItem + 7;
                    int tempf = (fchkIndex <= 0 ? 0 : fchkIndex);
                    int templ = (lchkIndex >= mPlayListItemInfos.size() - 1 ? mPlayListItemInfos.size() - 1
                            : lchkIndex);
                    for (int i = tempf; i <= templ; i++)
                    {
                        PlayListItemInfo itemInfo = mPlayListItemInfos.get(i);
                        if (null != itemInfo && null != itemInfo.getItemNode()
                                && TextUtils.isEmpty(itemInfo.getItemNode().getData()))
                        {
                            // tempf + 1 turns the 0-based window start into the 1-based numbering
                            // reloadData expects.
                            int startitem = tempf + 1, end = startitem + 120;
                            if (end > mPlayListItemInfos.size())
                            {
                                end = mPlayListItemInfos.size();
                                startitem = end - 120;
                                if (startitem <= 0)
                                {
                                    startitem = 1;
                                }
                            }
                            
                            reloadData(mfolderinfo, startitem, end);
                            
                            return;
                            
                        }
                        
                    }
                    
                }
                else
                {
                    // Backward window from 7 before to 4 after. Example: item 300 checks 293..304
                    // and requests 185..305; item 100 gives startitem -15, so it is raised to 1
                    // and end becomes 121.
                    int fchkIndex = currentItem - 7, lchkIndex = currentItem + 4, tempf = (fchkIndex <= 0 ? 0
                            : fchkIndex), templ = (lchkIndex >= mPlayListItemInfos.size() - 1 ? mPlayListItemInfos
                            .size() - 1 : lchkIndex);
                    for (int i = tempf; i <= templ; i++)
                    {
                        PlayListItemInfo itemInfo = mPlayListItemInfos.get(i);
                        if (null != itemInfo && null != itemInfo.getItemNode()
                                && TextUtils.isEmpty(itemInfo.getItemNode().getData()))
                        {
                            int end = templ + 1, startitem = end - 120;
                            if (startitem <= 0)
                            {
                                startitem = 1;
                                end = startitem + 120;
                                if (end >= mPlayListItemInfos.size())
                                {
                                    end = mPlayListItemInfos.size();
                                }
                            }
                            
                            reloadData(mfolderinfo, startitem, end);
                            
                            return;
                            
                        }
                        
                    }
                }
            }
            catch (Exception e)
            {
                LogUtil.e(TAG, "error : " + e.getMessage());
            }
            
        }
    };
    
    // Request parameter buffer rebuilt by reloadData and read by getloadData; it is emptied with
    // setLength(0) on each rebuild.
    private StringBuffer param = new StringBuffer("");
    
    // A thumbnail tap moves the pager without animation, but only while the footer content is
    // showing, the target differs from the current page, lies inside the pager's count and the
    // strip is not being dragged, so a drag that ends on a thumbnail does not jump.
    private AdapterView.OnItemClickListener mGalleryOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (mFooterContentLayout.getVisibility() == View.VISIBLE && position != viewPager.getCurrentItem()
                    && position < viewPager.getAdapter().getCount() && !isGalleryMoving)
            {
                viewPager.setCurrentItem(position, false);
            }
        }
    };
    
    // In magicbox mode, tracks the previous and new selected positions to derive the direction:
    // new minus old of 0 or more counts as forward. It hands the direction to UponFragmentAdapter
    // and restarts the 500 ms fetch debounce.
    private AdapterView.OnItemSelectedListener mGalleryOnSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            
            if (mIsMagicImage)
            {
                
                if (mGalleryAdapter.newfirst != position)
                {
                    mGalleryAdapter.oldfirst = mGalleryAdapter.newfirst;
                    mGalleryAdapter.newfirst = position;
                    
                }
                
                mGalleryAdapter.gridDerector = (mGalleryAdapter.newfirst - mGalleryAdapter.oldfirst >= 0 ? true : false);
                
                UponFragmentAdapter.setGridDerector(mGalleryAdapter.gridDerector);
                
                galleryStopSroll();
                
            }
            
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
        
    };
    
    // Set by mGalleryTouchListener; MOVE sets it and DOWN or UP clear it.
    private boolean isGalleryMoving = false;
    
    private View.OnTouchListener mGalleryTouchListener = new View.OnTouchListener()
    {
        
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            
            // Returns false so the gallery still receives and handles every event; this listener
            // only observes dragging.
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                isGalleryMoving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                isGalleryMoving = true;
                break;
            }
            return false;
        }
    };
    
    // Window features must be requested before setContentView, and initView must run before
    // bindEvent because bindEvent wires the views it finds. If the player service is not running,
    // the loading dialog shows and the receiver registered in bindEvent calls afterServiceStart
    // when PLAYER_SERVICE_START arrives; the 3000 ms timeout armed by showLoadingDialog also
    // applies to this wait.
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.player_image_layout);
        
        ImagePlayerActivity.setScreenWidth(getWindow().getWindowManager().getDefaultDisplay().getWidth());
        ImagePlayerActivity.setScreenHeight(getWindow().getWindowManager().getDefaultDisplay().getHeight());
        
        initView();
        
        bindEvent();
        
        if (MediaPlayerManager.getInstance().isPlayerServiceStarted())
        {
            LogUtil.i(TAG, "onCreate---服务已启动,直接执行后续操作~");
            afterServiceStart();
        }
        else
        {
            LogUtil.i(TAG, "onCreate---服务未启动,等待服务启动后续操作~");
            showLoadingDialog();
            MediaPlayerManager.getInstance().init(getApplicationContext());
        }
        
        initAnimation();
        
        LogUtil.i(TAG, "onCreate end----");
        
        initPushSync();
        
    }
    
    // initIntent must run first: initData reads mOtherDeviceID and mLastPage that it sets, and
    // initPlayTask needs the list and pager that initData builds.
    private void afterServiceStart()
    {
        initIntent();
        
        initData();
        
        initPlayTask();
    }
    
    // Starts a requested push before a requested slideshow, both driven from mLastPage.
    private void initPlayTask()
    {
        if (mIsNeedPush)
        {
            processPlayToOtherDevice(mOtherDeviceID, mLastPage);
        }
        
        if (mIsNeedSlide)
        {
            startSlide(SLIDE_INTERVAL_VALUES, true);
        }
    }
    
    // Header and footer animations take 250 ms. Slide-in starts one parent height above (header)
    // or below (footer); slide-out ends one parent height above, or two below for the footer. The
    // footer listeners toggle clickable and enabled together with visibility so a hidden footer
    // takes no taps.
    private void initAnimation()
    {
        slideInDownAnimation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideInDownAnimation.setDuration(250);
        slideInDownAnimation.setInterpolator(new DecelerateInterpolator());
        slideInDownAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            
            @Override
            public void onAnimationStart(Animation animation)
            {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
            
            @Override
            public void onAnimationEnd(Animation animation)
            {
                mHeaderLayout.setVisibility(View.VISIBLE);
            }
        });
        
        slideInUpAnimation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideInUpAnimation.setDuration(250);
        slideInUpAnimation.setInterpolator(new DecelerateInterpolator());
        slideInUpAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            
            @Override
            public void onAnimationStart(Animation animation)
            {
                mFooterLayout.setVisibility(View.VISIBLE);
                mFooterLayout.setClickable(true);
                mFooterContentLayout.setClickable(true);
                mFooterLayout.setEnabled(true);
                mFooterContentLayout.setEnabled(true);
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
            
            @Override
            public void onAnimationEnd(Animation animation)
            {
            }
        });
        
        slideOutUpAnimation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
        slideOutUpAnimation.setDuration(250);
        slideOutUpAnimation.setInterpolator(new AccelerateInterpolator());
        slideOutUpAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            
            @Override
            public void onAnimationStart(Animation animation)
            {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
            
            @Override
            public void onAnimationEnd(Animation animation)
            {
                
                mHeaderLayout.setVisibility(View.GONE);
                mFooterLayout.setVisibility(View.GONE);
                mFooterLayout.setClickable(false);
                mFooterContentLayout.setClickable(false);
                mFooterLayout.setEnabled(false);
                mFooterContentLayout.setEnabled(false);
            }
        });
        
        slideOutDownAnimation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 2.0f);
        slideOutDownAnimation.setDuration(250);
        slideOutDownAnimation.setInterpolator(new AccelerateInterpolator());
        slideOutDownAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            
            @Override
            public void onAnimationStart(Animation animation)
            {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
            
            @Override
            public void onAnimationEnd(Animation animation)
            {
                mHeaderLayout.setVisibility(View.GONE);
                mFooterLayout.setVisibility(View.GONE);
                mFooterLayout.setEnabled(false);
                mFooterContentLayout.setEnabled(false);
                mFooterLayout.setClickable(false);
                mFooterContentLayout.setClickable(false);
            }
        });
        
        // Push: after the cover flies off, the device chooser opens and a chosen device starts
        // processPlayToOtherDevice on the current page. isAnimationEnabled is reset at the end so
        // another push or pull can start.
        upAnimation = new PlayToOtherDeviceAnimation();
        upAnimation.setDuration(ANIMATION_DURATION);
        upAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        upAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            
            @Override
            public void onAnimationStart(Animation animation)
            {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
            
            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (coverImageView != null)
                {
                    coverImageView.setVisibility(View.GONE);
                }
                
                MediaPlayerManagerUtils.pushToOtherDevice(ImagePlayerActivity.this, true,
                        new MediaPlayerManagerUtils.PushCallBack()
                        {
                            public void onSelectedDevice(Device device)
                            {
                                mOtherDeviceID = String.valueOf(device.getDeviceID());
                                processPlayToOtherDevice(mOtherDeviceID, mLastPage);
                            }
                            
                            public void onDMRInvalid()
                            {
                                showTipsOnTop(R.string.common_no_renderer_exist);
                            }
                            
                            public void onSelectInvalidDevice(Device device)
                            {
                                showTipsOnTop(R.string.common_selected_dmr_down);
                            }
                        });
                
                isAnimationEnabled = true;
            }
        });
        
        // Pull: when the cover lands and a push is active, a stop dialog asks which device to
        // stop. A null device pulls back without stopping the remote side, a device whose UDN is
        // "-1" pulls back and stops it, and any other device gets the current page pushed to it
        // instead.
        downAnimation = new PullBackToLocalAnimation();
        downAnimation.setDuration(ANIMATION_DURATION);
        downAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        downAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            
            @Override
            public void onAnimationStart(Animation animation)
            {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
            
            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (coverImageView != null)
                {
                    coverImageView.setVisibility(View.GONE);
                }
                
                if (isPlayingToOtherDevice)
                {
                    MediaPlayerManagerUtils.stopPushToOtherDevice(ImagePlayerActivity.this, true,
                            new MediaPlayerManagerUtils.PullCallBack()
                            {
                                @Override
                                public void onStopToDevice(Device device)
                                {
                                    if (null != device)
                                    {
                                        String deviceId = String.valueOf(device.getDeviceID());
                                        
                                        if ("-1".equals(device.getUDN()))
                                        {
                                            stopBeam(true);
                                            mFooterPush.setImageResource(R.drawable.common_push);
                                        }
                                        else
                                        {
                                            processPlayToOtherDevice(deviceId, mLastPage);
                                        }
                                    }
                                    else
                                    {
                                        stopBeam(false);
                                        mFooterPush.setImageResource(R.drawable.common_push);
                                    }
                                    
                                }
                            });
                    
                    // isAnimationEnabled comes back only inside the pushing branch; the onDismiss
                    // callback also restores it when a popup closes.
                    isAnimationEnabled = true;
                }
            }
        });
        
    }
    
    // The sync listeners registered here are detached again in onDestroy before closePlayImage.
    private void initPushSync()
    {
        mSyncWorkerManager = new SyncWorkerManager();
        mSyncWorkerManager.setFaildListener(mSyncFailedListener);
        mSyncWorkerManager.setStateChangedListener(mStateChangedListener);
    }
    
    // Runs on each focus change because the pager has its measured size by then; the cover
    // animations use that size as their centre point. The label and photoImageView are refreshed
    // here since the pager's children may only now exist.
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        LogUtil.i(TAG, "onWindowFocusChanged begin");
        
        int width = viewPager.getWidth();
        int height = viewPager.getHeight();
        
        upAnimation.setVelocity(520);
        upAnimation.setCenterPoint(width, height);
        
        downAnimation.setCenterPoint(width, height);
        
        updateIndexTextViewAndCurrentViewObjs();
        
        LogUtil.i(TAG, "onWindowFocusChanged end");
    }
    
    // Handles single-finger drags on a zoomed photo, registered with the pager in initData.
    // ACTION_DOWN records the start point, ACTION_MOVE pans, and ACTION_UP either turns the page
    // or snaps the image edges back.
    private class ImageTouchListen implements CustomViewPager.TouchListen
    {
        float lastX, lastY;
        
        /**
         * distanceX and distanceY are last minus current position, positive when the finger moves
         * left or up. A jump of more than 100 px while either pan is near zero is dropped, which
         * absorbs a stale lastX or lastY. Vertical movement stops when it would pull an edge
         * inside the view; horizontal movement is not limited here and is corrected on release.
         */
        private void move(MotionEvent event)
        {
            LogUtil.d(TAG, "onScroll.distanceX:" + (event.getX() - lastX) + " distanceY:"
                    + (event.getY() - lastY));
            LogUtil.d(TAG, "onScroll.PanX:" + mState.getPanX() + " PanY:" + mState.getPanY());
            float distanceX = lastX - event.getX();
            float distanceY = lastY - event.getY();
            lastX = event.getX();
            lastY = event.getY();
            
            if ((Math.abs(distanceX) > 100 || Math.abs(distanceY) > 100)
                    && (Math.abs(mState.getPanX()) < 0.1 || Math.abs(mState.getPanY()) < 0.1))
            {
                distanceX = 0f;
                distanceY = 0f;
                LogUtil.d(TAG, "onScroll.reset");
            }
            
            // The matrix from getImageMatrix is changed in place and then set back so the
            // ImageView applies it.
            Matrix m = photoImageView.getImageMatrix();
            RectF rect = getImageRectF();
            if (distanceY > 0)
            {
                if (rect.top < 0 && rect.bottom <= photoImageView.getMeasuredHeight())
                {
                    distanceY = 0;
                }
            }
            else
            {
                if (rect.bottom >= photoImageView.getMeasuredHeight() && rect.top > 0)
                {
                    distanceY = 0;
                }
            }
            m.postTranslate(-distanceX, -distanceY);
            mState.setPanX(mState.getPanX() - distanceX);
            mState.setPanY(mState.getPanY() - distanceY);
            photoImageView.setImageMatrix(m);
            LogUtil.d(TAG, "setImageMatrix:" + m.toString());
            LogUtil.d(TAG, "BaseScale:" + getBaseScale());
            photoImageView.invalidate();
        }
        
        /**
         * On release, a right edge dragged left of the view centre means next page and a left edge
         * right of the centre means previous page. Example: width 1080 and rect.right 500, below
         * 540, goes to the next page. At either end of the list the zoom is reset instead. Zoom
         * mode is turned off after a page change so the pager's own swiping takes over.
         */
        private boolean checkPageChanged(MotionEvent event)
        {
            boolean isPageChanged = true;
            RectF rect = getImageRectF();
            if (rect.right < photoImageView.getMeasuredWidth() / 2.0f)
            {
                LogUtil.d(TAG, "checkPageChanged:下一页");
                
                int currentIndex = mLastPage;
                if (mPlayListItemInfos != null && currentIndex == mPlayListItemInfos.size() - 1)
                {
                    mIsLastItem = true;
                    resetZoomState();
                }
                else
                {
                    viewPager.setCurrentItem(currentIndex + 1, true);
                    
                    LogUtil.d(TAG, "checkPageChanged:下一页切页===>" + (currentIndex + 1));
                    viewPager.setZoomEnable(false);
                }
                
            }
            else if (rect.left > photoImageView.getMeasuredWidth() / 2.0f)
            {
                LogUtil.d(TAG, "checkPageChanged:上一页");
                int currentIndex = mLastPage;
                if (mPlayListItemInfos != null && currentIndex != 0)
                {
                    viewPager.setCurrentItem(currentIndex - 1, true);
                    
                    LogUtil.d(TAG, "checkPageChanged:上一页切页===>" + (currentIndex - 1));
                    viewPager.setZoomEnable(false);
                }
                else if (currentIndex == 0)
                {
                    resetZoomState();
                }
            }
            else
            {
                isPageChanged = false;
            }
            return isPageChanged;
        }
        
        /**
         * When no page change happened, moves the image so no gap shows beside it. In a portrait
         * view an edge between the border and the centre is moved back to the border. Otherwise
         * the image moves by the size of the gap. Example: width 1080, left -300 and right 900
         * shift right by 180 so the right edge meets 1080. Vertical gaps are handled the same way.
         */
        private void checkRevert(MotionEvent event)
        {
            
            boolean isPageChanged = checkPageChanged(event);
            
            if (!isPageChanged)
            {
                Matrix m = photoImageView.getImageMatrix();
                RectF rect = getImageRectF();
                if (photoImageView.getMeasuredHeight() > photoImageView.getMeasuredWidth())
                {
                    if (rect.left > 0 && rect.left < photoImageView.getMeasuredWidth() / 2.0f)
                    {
                        m.postTranslate(-rect.left, 0);
                        mState.setPanX(mState.getPanX() - rect.left);
                    }
                    else if (rect.right > photoImageView.getMeasuredWidth() / 2.0f
                            && rect.right < photoImageView.getMeasuredWidth())
                    {
                        float dist = photoImageView.getMeasuredWidth() - rect.right;
                        m.postTranslate(dist, 0);
                        mState.setPanX(mState.getPanX() + dist);
                    }
                }
                else
                {
                    if ((rect.left < 0 && rect.right < photoImageView.getMeasuredWidth())
                            || (rect.right > photoImageView.getMeasuredWidth() && rect.left > 0)
                    )
                    {
                        if (Math.abs(-rect.left) > Math.abs(photoImageView.getMeasuredWidth() - rect.right))
                        {
                            LogUtil.d(TAG, "左偏移量：" + (photoImageView.getMeasuredWidth() - rect.right));
                            m.postTranslate(photoImageView.getMeasuredWidth() - rect.right, 0);
                            mState.setPanX(mState.getPanX() + photoImageView.getMeasuredWidth() - rect.right);
                        }
                        else
                        {
                            LogUtil.d(TAG, "右偏移量：" + (-rect.left));
                            m.postTranslate(-rect.left, 0);
                            mState.setPanX(mState.getPanX() - rect.left);
                        }
                        
                    }
                }
                if ((rect.top < 0 && rect.bottom < photoImageView.getMeasuredHeight())
                        || (rect.bottom > photoImageView.getMeasuredHeight() && rect.top > 0)
                )
                {
                    if (Math.abs(-rect.top) > Math.abs(photoImageView.getMeasuredHeight() - rect.bottom))
                    {
                        LogUtil.d(TAG, "上偏移量：" + (photoImageView.getMeasuredHeight() - rect.bottom));
                        m.postTranslate(0, photoImageView.getMeasuredHeight() - rect.bottom);
                        mState.setPanY(mState.getPanY() + photoImageView.getMeasuredHeight() - rect.bottom);
                    }
                    else
                    {
                        LogUtil.d(TAG, "下偏移量：" + (-rect.top));
                        m.postTranslate(0, -rect.top);
                        mState.setPanY(mState.getPanY() - rect.top);
                    }
                }
                photoImageView.setImageMatrix(m);
            }
            
        }
        
        /**
         * Acts only on single-pointer events while the pager is in zoom mode. If this event turned
         * zoom mode off and the photo's on-screen rectangle does not match its full bounds, zoom
         * is reset and true is returned to claim the event; every other path returns false.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            boolean isInterceptActivityEvent = true;
            RectF rect1 = getImageRectF();
            LogUtil.d(TAG, "图片边界1：" + rect1);
            if (viewPager.isZoomEnable() && event.getPointerCount() == 1)
            {
                switch (event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    move(event);
                    break;
                case MotionEvent.ACTION_UP:
                    checkRevert(event);
                    break;
                }
                RectF rect = getImageRectF();
                LogUtil.d(TAG, "图片边界2：" + rect);
                
                Rect r1 = new Rect();
                photoImageView.getGlobalVisibleRect(r1);
                
                if (!viewPager.isZoomEnable()
                        && (r1.left != 0 || r1.top != 0 || r1.right != photoImageView.getMeasuredWidth()
                                || r1.bottom != photoImageView.getBottom()))
                {
                    LogUtil.e(TAG, "！！！！Rect出错" + r1);
                    viewPager.setZoomEnable(false);
                    resetZoomState();
                    return isInterceptActivityEvent;
                }
            }
            return false;
        }
    }
    
    // Fit-inside scale, the smaller of the two view-to-image ratios. Example: view 1080x1920 and
    // image 2160x1440 give min(0.5, 1.33) = 0.5. It returns 1 without a view or drawable and 0 if
    // the view has not been measured.
    private float getBaseScale()
    {
        if (null == photoImageView || null == photoImageView.getDrawable())
        {
            return 1;
        }
        float viewWidth = photoImageView.getMeasuredWidth();
        float viewHeight = photoImageView.getMeasuredHeight();
        float w = photoImageView.getDrawable().getIntrinsicWidth();
        float h = photoImageView.getDrawable().getIntrinsicHeight();
        
        float scale = Math.min(viewWidth / w, viewHeight / h);
        return scale;
    }
    
    // Scale read from the photo's current matrix through Util.getScale; 1 when there is no photo
    // view.
    private float getCurrentScale()
    {
        if (null == photoImageView)
        {
            return 1;
        }
        return Util.getScale(photoImageView.getImageMatrix());
    }
    
    // On-screen bounds of the drawn image, computed from the matrix translation plus the intrinsic
    // size times one scale factor for both axes. It is an empty rect without a drawable, which
    // makes the edge checks above see zeros.
    private RectF getImageRectF()
    {
        RectF rect = new RectF();
        if (null == photoImageView || null == photoImageView.getDrawable())
        {
            return rect;
        }
        Matrix m = photoImageView.getImageMatrix();
        rect.left = Util.getX(m);
        rect.top = Util.getY(m);
        rect.right = photoImageView.getDrawable().getIntrinsicWidth() * Util.getScale(m) + rect.left;
        rect.bottom = photoImageView.getDrawable().getIntrinsicHeight() * Util.getScale(m) + rect.top;
        return rect;
    }
    
    // Pinch zoom handling attached to the pager as its double-tap listener: onDoubleTap is given
    // the multi-pointer events, records the finger gap when a second pointer goes down, and on
    // each move zooms by the ratio of the new gap to the last one. Example: a gap growing from 200
    // to 220 px applies a zoom of 1.1 for that step.
    private class DoubleTapGestureListener implements GestureDetector.OnDoubleTapListener
    {
        /**
         * Finger distance at the previous step; it is replaced after every move so each step
         * applies only its own ratio.
         */
        private float mGap;
        
        @Override
        public boolean onDoubleTap(MotionEvent event)
        {
            boolean allowInterceptActivity = false;
            if (event.getPointerCount() <= 2)
            {
                float x0 = event.getX(event.getPointerId(0));
                float y0 = event.getY(event.getPointerId(0));
                float x1 = event.getX(event.getPointerId(1));
                float y1 = event.getY(event.getPointerId(1));
                float gap = getGap(x0, x1, y0, y1);
                switch (event.getAction())
                {
                case MotionEvent.ACTION_POINTER_1_DOWN:
                    mGap = gap;
                    break;
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    mGap = gap;
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogUtil.i(TAG, "onDoubleTap:" + event.toString());
                    allowInterceptActivity = actionMove(gap / mGap);
                    mGap = gap;
                    return allowInterceptActivity;
                // Lifting a finger after the zoom has fallen back to fit size restores the
                // fit-center matrix and scale type.
                case MotionEvent.ACTION_UP:
                    if (!viewPager.isZoomEnable())
                    {
                        resetZoomState();
                    }
                    break;
                
                }
                allowInterceptActivity = true;
            }
            return allowInterceptActivity;
        }
        
        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return false;
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return true;
        }
        
        /**
         * Euclidean distance between two pointers, e.g. (0,0) and (300,400) give 500.
         */
        private float getGap(float x0, float x1, float y0, float y1)
        {
            
            return (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
        }
        
        /**
         * Clamps the step zoom so zoom times current scale stays at most MAX_ZOOM and above the
         * fit scale. Example: current scale 2 and step 2.5 give 5, so the step becomes 2; base
         * 0.5, current 0.5 and step 0.9 give 0.45, so the step becomes 1.
         */
        public void adjustZoom()
        {
            float baseScale = getBaseScale();
            float currentScale = getCurrentScale();
            if (mState.getZoom() * currentScale > MAX_ZOOM)
            {
                mState.setZoom(MAX_ZOOM / currentScale);
            }
            if (mState.getZoom() * currentScale <= baseScale)
            {
                mState.setZoom(baseScale / currentScale);
            }
        }
        
        /**
         * Each pinch step stops the slideshow. At fit size with a zoom of 1 or less only the pan
         * is cleared. Otherwise the saved matrix is scaled about the view centre, the pending pan
         * is added and then cleared so it is not applied twice, and the result becomes the new
         * saved matrix. It returns whether the pager is now in zoom mode.
         */
        public boolean actionMove(Float zoom)
        {
            boolean allowInterceptActivity = true;
            stopSlide();
            mState.setZoom(zoom);
            adjustZoom();
            if (mState.getZoom() <= 1f && getCurrentScale() <= getBaseScale())
            {
                
                mState.setPanX(0f);
                mState.setPanY(0f);
            }
            else
            {
                photoImageView.setScaleType(ImageView.ScaleType.MATRIX);
                Matrix matrix = new Matrix();
                matrix.reset();
                if (null == mState.getSavedMatrix())
                {
                    mState.setSavedMatrix(getBaseMatrix());
                }
                matrix.set(mState.getSavedMatrix());
                matrix.postScale(mState.getZoom(), mState.getZoom(),
                        photoImageView.getMeasuredWidth() / 2f, photoImageView.getMeasuredHeight() / 2f);
                LogUtil.d(TAG, "PanX:" + mState.getPanX() + ",PanY:" + mState.getPanY());
                matrix.postTranslate(mState.getPanX(), mState.getPanY());
                mState.setPanX(0);
                mState.setPanY(0);
                mState.getSavedMatrix().set(matrix);
                
                photoImageView.setImageMatrix(matrix);
                photoImageView.invalidate();
                updateZoomState();
                allowInterceptActivity = viewPager.isZoomEnable();
            }
            return allowInterceptActivity;
        }
        
    }
    
    // Gestures on the pager when not zoomed: scrolling stops the slideshow and falls back to
    // default handling, flings are always consumed, onDown refuses gestures while a load is
    // pending, and a confirmed single tap toggles the header and footer.
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if (viewPager.isZoomEnable())
            {
                return false;
            }
            else
            {
                stopSlide();
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if (viewPager.isZoomEnable())
            {
                
            }
            
            return true;
        }
        
        @Override
        public boolean onDown(MotionEvent e)
        {
            return isOnWaiting ? false : true;
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if (mHeaderLayout.getVisibility() == View.GONE && mFooterLayout.getVisibility() == View.GONE)
            {
                showControlBar();
            }
            else
            {
                hideControlBar();
            }
            return true;
        }
    }
    
    // The pager is in zoom mode only while the photo is drawn larger than its fit scale;
    // ImageTouchListen and actionMove branch on that mode.
    private void updateZoomState()
    {
        if (photoImageView == null || null == photoImageView.getDrawable())
        {
            return;
        }
        float scale = getBaseScale();
        float currentScale = Util.getScale(photoImageView.getImageMatrix());
        if (currentScale > scale && photoImageView.getDrawable() != null)
        {
            viewPager.setZoomEnable(true);
        }
        else
        {
            viewPager.setZoomEnable(false);
        }
    }
    
    private void initFromOpenMode(Intent data)
    {
        String uriStr = data.getDataString();
        String filePath = Uri.decode(uriStr);
        if (filePath.startsWith("file://"))
        {
            filePath = filePath.substring(7);
        }
        else if (filePath.startsWith("content://"))
        {
            ContentResolver resolver = getContentResolver();
            Cursor cursor = resolver.query(Uri.parse(uriStr), new String[] {"_id", "_data"}, null, null, null);
            if (null != cursor)
            {
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    filePath = cursor.getString(1);
                }
                cursor.close();
            }
        }
        LogUtil.d(TAG, "filePath : " + filePath);
        
        List<PlayListItemInfo> infolist = new ArrayList<PlayListItemInfo>();
        List<DLNAImageInfo> dlnaImageInfos = DLNAProvider.getImageFromMediaStoreByDataPath(this, filePath);
        if (dlnaImageInfos.size() == 0)
        {
            DlnaApplication.showToast(R.string.pic_error_toast, Toast.LENGTH_SHORT);
            if (null != viewPager)
            {
                viewPager.setSwipEnabled(false);
            }
            finish();
        }
        else
        {
            currentImageItemInfo = DLNAInfoUtil.convert(dlnaImageInfos.get(0));
            infolist.add(currentImageItemInfo);
            mExplorerPlayList = infolist;
            MediaPlayerManager.getInstance().setPlaylist(1, "-1", 0, mExplorerPlayList);
            mOtherDeviceID = "-1";
        }
    }
    
    // Slides the header in if it is gone, and the footer too unless opened with "isfromtranslate",
    // choosing the push or pull icon first. Pending hide messages are removed so the 5000 ms
    // auto-hide counts from this call.
    private void showControlBar()
    {
        if (mHeaderLayout.getVisibility() == View.GONE)
        {
            mHeaderLayout.startAnimation(slideInDownAnimation);
        }
        if (!"isfromtranslate".equals(which) && mFooterLayout.getVisibility() == View.GONE)
        {
            if (isPlayingToOtherDevice)
            {
                mFooterPush.setImageResource(R.drawable.common_pull);
            }
            else
            {
                mFooterPush.setImageResource(R.drawable.common_push);
            }
            mFooterLayout.startAnimation(slideInUpAnimation);
            mFooterContentLayout.startAnimation(slideInUpAnimation);
        }
        
        mHandler.removeMessages(DISMISS_CONTROLLER_MSG);
        mHandler.sendEmptyMessageDelayed(DISMISS_CONTROLLER_MSG, NUM_CONTROLLER_AUTO_HIDE);
    }
    
    // Paging direction: true after a forward move or no move, false after going back;
    // mDataGetRunnable uses it to choose its window.
    private boolean gridDerector = true;
    
    // Debounce: each call cancels the pending fetch and schedules it again 500 ms later, so only a
    // pause in scrolling triggers a request.
    private void galleryStopSroll()
    {
        mHandler.removeCallbacks(mDataGetRunnable);
        mHandler.postDelayed(mDataGetRunnable, 500);
    }
    
    /**
     * Builds the "[title:begin:end]" request parameter for the items f..e (1-based, across all folders)
     * and requests their details from the box.
     */
    public void reloadData(List<FloderDataInfo> fdi, int f, int e)
    {
        
        // Walks the folders while summing their counts; temp is the number before the current
        // folder and templ the number through it. Example with folders A(50), B(100), C(80) and
        // f=30, e=170: A gives [A:30:50], B lies between, and C closes with [B:1:100][C:1:20].
        // With f=10, e=40 the result is just [A:10:40].
        int temp = 0, templ = 0;
        boolean fi = false;
        int startIndex = 0, endIndex = 0;
        int defaultBeginNum = 1;
        param.setLength(0);
        for (int i = 0; i < fdi.size(); i++)
        {
            
            FloderDataInfo ioImgInfo = fdi.get(i);
            temp = templ;
            templ += ioImgInfo.getmCount();
            
            if (f <= templ && !fi)
            {
                String date = ioImgInfo.getTitle();
                startIndex = i;
                if (e <= templ)
                {
                    endIndex = i;
                    date = ioImgInfo.getTitle();
                    int b = f - temp;
                    int ep = e - temp;
                    param.append("[" + date + ":" + b + ":" + ep + "]");
                    break;
                }
                else
                {
                    fi = true;
                    int b = f - temp;
                    int ep = ioImgInfo.getmCount();
                    param.append("[" + date + ":" + b + ":" + ep + "]");
                }
                
            }
            else if (e <= templ)
            {
                String date = ioImgInfo.getTitle();
                endIndex = i;
                if (endIndex - 1 > startIndex)
                {
                    for (int k = startIndex + 1; k < endIndex; k++)
                    {
                        ioImgInfo = fdi.get(k);
                        int ep = ioImgInfo.getmCount();
                        String dateNe = ioImgInfo.getTitle();
                        
                        param.append("[" + dateNe + ":" + defaultBeginNum + ":" + ep + "]");
                    }
                    int ep = e - temp;
                    param.append("[" + date + ":" + defaultBeginNum + ":" + ep + "]");
                    break;
                    
                }
                else if (endIndex - 1 == startIndex)
                {
                    int ep = e - temp;
                    param.append("[" + date + ":" + defaultBeginNum + ":" + ep + "]");
                }
                break;
                
            }
            
        }
        // Each request gets a new command id mapped to its 1-based range, so onSuccessedSeq can
        // tell which list slots the returned entries fill.
        mCommandId = MagicBoxClientActivityEvent.increaseCommandId();
        CommandPageInfo info = new CommandPageInfo(f, e);
        mDataMap.put(mCommandId, info);
        
        getloadData();
        
    }
    
    // Sends the request only when a device IP is known and not empty; otherwise nothing is sent
    // and the map entry stays.
    private void getloadData()
    {
        String ip = DeviceFinderByATP.getInstance().getDeviceIp();
        if (ip != null && !ip.equals(""))
        {
            
            mXmlParser = M660XmlParser.getInstance(getBaseContext());
            
            LogUtil.d(TAG, "param.toString()=" + param.toString());
            mXmlParser.getPhotosInfo(mCommandId, DlnaApplication.getUID(),
                    MagicBoxClientActivityEvent.getmSelectedUserName(true), currentPhotoType, param.toString(),
                    uiCallBackListener);
        }
    }
    
    // Buffer for the entries returned by the last detail request; it is cleared and refilled for
    // each success.
    private List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();
    
    private M660XmlParser mXmlParser;
    
    // Reported to the caller through finish's result once a magicbox delete has removed an item.
    private boolean isRefresh = false;
    
    // Gives other classes the main-thread handler so they can post the public message codes.
    public Handler getHandler()
    {
        return mHandler;
    }
    
    public String getDeviceId_2()
    {
        return mOtherDeviceID;
    }
    
    // Closing a popup re-enables push and pull animations.
    @Override
    public void onDismiss()
    {
        LogUtil.w(TAG, "isAnimationEnabled true");
        isAnimationEnabled = true;
    }
    
    // Device and page come from the intent; the item is read back from the manager's playlist for
    // that device, and mIsNeedPush makes initPlayTask push once setup is done.
    private void initFromLongPressPush(final Intent intent)
    {
        mOtherDeviceID = intent.getStringExtra("CHOICED_DEVICE_ID");
        mLastPage = intent.getIntExtra("PLAY_INDEX", 0);
        LogUtil.e(TAG, "长按推送跳转图片播放器,初始化playitem:deviceID==" + mOtherDeviceID);
        currentImageItemInfo =
                MediaPlayerManager.getInstance().getPlayListItemByIndex(1, mOtherDeviceID, mLastPage);
        
        mIsNeedPush = true;
        
        if (intent.getBooleanExtra("IS_SLIDING_ENABLED", false))
        {
            mIsNeedSlide = true;
        }
    }
    
    // Takes the device and item from the manager's playing info; the loop does not stop at a
    // match, so the last image entry wins. The page index comes from the manager for that device.
    private void initFromPlayingButton()
    {
        LogUtil.d(TAG, "由正在播放按钮进入图片播放器~");
        
        List<PlayingInfo> mPlayingInfos =
                MediaPlayerManager.getInstance().getPlayingInfo();
        
        PlayingInfo info = null;
        if (null != mPlayingInfos)
        {
            for (PlayingInfo playingInfo : mPlayingInfos)
            {
                if (null != playingInfo.getPlayListItemInfo()
                        && "image".equals(playingInfo.getPlayListItemInfo().getItemMediaType()))
                {
                    info = playingInfo;
                    mOtherDeviceID = info.getDeviceId();
                }
            }
        }
        
        if (null != info)
        {
            currentImageItemInfo = info.getPlayListItemInfo();
        }
        
        mLastPage = MediaPlayerManager.getInstance().getCurrentPlayingIndex(1, mOtherDeviceID);
    }
    
    // Chooses the setup path by open type: 2 uses what is currently playing, 3 a long-press push,
    // 4 a file or content URI, 1 and 5 an index into the playlist of the playing device or, from
    // the camera, of the chosen device. Afterwards any device other than "-1" puts the viewer into
    // remote mode, and only type 1 asks initPlayTask to push again.
    private void initIntent()
    {
        final int mOpenType = MediaPlayerManagerUtils.getOpenType(getIntent());
        mOtherDeviceID = MediaPlayerManagerUtils.getPlayingDevice("image");
        if (mOpenType == 2)
        {
            initFromPlayingButton();
        }
        else if (mOpenType == 3)
        {
            initFromLongPressPush(getIntent());
        }
        else if (mOpenType == 4)
        {
            initFromOpenMode(getIntent());
        }
        else if (mOpenType == 1 || mOpenType == 5)
        {
            if (getIntent().getBooleanExtra("IS_FROM_CAMERA", false))
            {
                mOtherDeviceID = getIntent().getStringExtra("CHOICED_DEVICE_ID");
            }
            mLastPage = getIntent().getIntExtra("PLAY_INDEX", 0);
            currentImageItemInfo =
                    MediaPlayerManager.getInstance().getPlayListItemByIndex(1, mOtherDeviceID, mLastPage);
        }
        
        if (mOtherDeviceID.equals("-1"))
        {
            isPlayingToOtherDevice = false;
        }
        else
        {
            isPlayingToOtherDevice = true;
            mFooterPush.setImageResource(R.drawable.common_pull);
            if (mOpenType == 1)
            {
                mIsNeedPush = true;
            }
        }
        
        // Without an item or its data the viewer cannot show anything, so it shows a toast and
        // finishes.
        if (currentImageItemInfo == null || currentImageItemInfo.getItemNode() == null
                || currentImageItemInfo.getItemNode().getData() == null)
        {
            showToast(R.string.player_error_unurl, Toast.LENGTH_SHORT);
            LogUtil.w(TAG, "current AudioItemInfo is null,finish-----");
            finish();
        }
        
    }
    
    // Copies the manager playlist for the device, shows share only for local items, and wires
    // pager and gallery to mLastPage. The gesture detector, pinch listener and pan listener are
    // created here, so they exist only after the service has started.
    private void initData()
    {
        mPlayListItemInfos = new ArrayList<PlayListItemInfo>();
        final List<PlayListItemInfo> playlist =
                MediaPlayerManager.getInstance().getPlaylist(mOtherDeviceID, 1);
        if (playlist != null && playlist.size() > 0)
        {
            mPlayListItemInfos.addAll(playlist);
        }
        
        if (Util.isLocalPlay(currentImageItemInfo))
        {
            mFooterShare.setVisibility(View.VISIBLE);
        }
        else
        {
            mFooterShare.setVisibility(View.GONE);
        }
        
        fragmentMgr = getSupportFragmentManager();
        adapter = new UponFragmentAdapter(fragmentMgr, ImagePlayerActivity.this);
        mGestureDetector = new GestureDetector(getApplicationContext(), new MyGestureListener());
        doubleTapListener = new DoubleTapGestureListener();
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(PAGE_MARGIN);
        viewPager.setWillNotDraw(true);
        viewPager.setCurrentItem(mLastPage);
        viewPager.setmGestureDetector(mGestureDetector);
        viewPager.setDoubleTapListener(doubleTapListener);
        viewPager.setDrawingCacheBackgroundColor(getResources().getColor(R.color.bgblack));
        viewPager.setTouchListen(new ImageTouchListen());
        viewPager.setVisibility(View.VISIBLE);
        
        mGalleryAdapter = new GalleryAdapter(mPlayListItemInfos, getApplicationContext(), mIsMagicImage);
        gallery.setAdapter(mGalleryAdapter);
        mGalleryAdapter.setCurrentIndex(mLastPage);
        gallery.setSelection(mLastPage);
        
        if (mPlayListItemInfos != null)
        {
            databaseRecordSize = mPlayListItemInfos.size();
        }
        else
        {
            databaseRecordSize = 1;
        }
        
        updateIndexTextViewAndCurrentViewObjs();
    }
    
    // Finds all views, sets the photo type from the intent (default "1") and reads the "extra"
    // mode. In magicbox mode the upload button becomes a download button, the folder list is taken
    // from MagicPhotoFragment (public or per user), and the parser callback that merges fetched
    // details and finishes remote deletes is created.
    private void initView()
    {
        viewPager = (CustomViewPager)this.findViewById(R.id.imagePlayer_viewPager);
        coverImageView = (ImageView)this.findViewById(R.id.imageplayer_coverView);
        mHeaderLayout = (RelativeLayout)this.findViewById(R.id.imagePlayer_header_rl);
        mCurrentIndex = (TextView)this.findViewById(R.id.imagePlayer_fileIndex);
        mBackButton = (ImageView)this.findViewById(R.id.imagePlayer_back);
        mChooseDeviceButton = (ImageView)this.findViewById(R.id.imagePlayer_choose_icon);
        
        mFooterLayout = (LinearLayout)this.findViewById(R.id.imageplayer_footer_toolbar_ll);
        mFooterContentLayout = (RelativeLayout)this.findViewById(R.id.imageplayer_footer_content_rl);
        mFooterContentLayout.setVisibility(View.GONE);
        mFooterGallery = (ImageView)this.findViewById(R.id.imageplayer_footer_toolbar_gallery);
        mFooterPush = (ImageView)this.findViewById(R.id.imageplayer_footer_toolbar_push);
        mFooterShare = (RelativeLayout)this.findViewById(R.id.edit_share_rl);
        mFooterSlide = (ImageView)this.findViewById(R.id.imageplayer_footer_toolbar_slide);
        
        mFooterDelete = (RelativeLayout)this.findViewById(R.id.edit_delete_rl);
        mFooterDelete.setOnClickListener(this);
        
        mFooterUpLoad = (ImageView)this.findViewById(R.id.imageplayer_footer_toolbar_cloud);
        mFooterUpLoadLayout = (RelativeLayout)this.findViewById(R.id.edit_cloud_rl);
        TextView mFooterUpLoadText = (TextView)this.findViewById(R.id.edit_cloud_text);
        
        // The upload icon is set fully opaque only when a disk is reported.
        if (DlnaApplication.getbHasDisk())
        {
            mFooterUpLoad.setAlpha(1.0f);
        }
        
        gallery = (Gallery)this.findViewById(R.id.gallery);
        mProgressDialogLayout =
                (LinearLayout)this.findViewById(R.id.common_LinearLayout_progress_dialog);
        mTopAlertMessageRL = (TopAlertMessageRL)this.findViewById(R.id.top_alert_rl);
        
        final Intent intent = getIntent();
        if (!TextUtils.isEmpty(intent.getStringExtra("currentPhotoType")))
        {
            currentPhotoType = intent.getStringExtra("currentPhotoType");
        }
        which = intent.getStringExtra("extra");
        if ("isfromtranslate".equals(which))
        {
            mFooterLayout.setVisibility(View.GONE);
        }
        if (which != null && which.equals("magicbox"))
        {
            
            mFooterUpLoad.setImageResource(R.drawable.ic_op_light_download);
            mFooterUpLoadText.setText(R.string.msg_download);
            
            mIsMagicImage = true;
            
            if (MagicPhotoFragment.getInstance().mDisPlayPublic)
            {
                
                mfolderinfo = MagicPhotoFragment.getInstance().mFolderInfo;
                
            }
            else
            {
                
                mfolderinfo = MagicPhotoFragment.getInstance().mFolderInfoUser;
                
            }
            
            // Callback for M660XmlParser requests; every view change inside it is wrapped in
            // runOnUiThread.
            uiCallBackListener = new M660XmlParser.UICallBackListener()
            {
                
                @Override
                public void onSuccessedSeq(int command, final int cmdseq, int status)
                {
                    // Merges a detail response. The stored range must lie inside the list and its
                    // size must equal the number of returned entries; e.g. a request for 7..127
                    // needs 121 entries, turned into 0-based slots 6..126 while j walks the
                    // entries from 0. Only slots that still lack data are replaced, both here and
                    // in the manager playlist of the last pushed DMR.
                    if (command == 13)
                    {
                        if (mPlayListItemInfos != null)
                        {
                            
                            if (mMediaInfo == null)
                            {
                                mMediaInfo = new ArrayList<DataBaseInfo>();
                                
                            }
                            mMediaInfo.clear();
                            mMediaInfo.addAll(mXmlParser.getlistinfo());
                            
                            if (mMediaInfo != null && mMediaInfo.size() > 0)
                            {
                                
                                CommandPageInfo info = mDataMap.get(cmdseq);
                                
                                if (info != null)
                                {
                                    int beginLoad = info.getmBeginIndex(), endLoad = info.getmEndIndex();
                                    
                                    if (beginLoad > 0 && endLoad > 0
                                            && beginLoad <= mPlayListItemInfos.size()
                                            && endLoad <= mPlayListItemInfos.size()
                                            && (endLoad - beginLoad + 1) == mMediaInfo.size())
                                    {
                                        
                                        beginLoad--;
                                        endLoad--;
                                        
                                        int j = 0;
                                        // The list is locked while slots are replaced.
                                        synchronized (mPlayListItemInfos)
                                        {
                                            for (int i = beginLoad; i <= endLoad; i++, j++)
                                            {
                                                PlayListItemInfo pItem = mPlayListItemInfos.get(i);
                                                if (null != pItem && null != pItem.getItemNode()
                                                        && TextUtils.isEmpty(pItem.getItemNode().getData()))
                                                {
                                                    mPlayListItemInfos.set(i, DLNAInfoUtil
                                                            .convert(mMediaInfo.get(j)));
                                                    MediaPlayerManager
                                                            .getInstance()
                                                            .setPlaylistItem(
                                                                    1,
                                                                    String.valueOf(GlobalVariables
                                                                            .getLastPushDMR()),
                                                                    i,
                                                                    DLNAInfoUtil.convert(mMediaInfo
                                                                            .get(j)));
                                                }
                                                
                                            }
                                        }
                                    }
                                    // The map entry is removed once its range has been handled,
                                    // matched or not.
                                    mDataMap.remove(cmdseq);
                                    
                                    
                                }
                            }
                            // The gallery is always refreshed, but the pager is rebuilt only if
                            // the current page's fragment is still waiting for an image URL, so a
                            // visible image is not reloaded.
                            runOnUiThread(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    
                                    mGalleryAdapter.notifyDataSetChanged();
                                    
                                    UponFragmentAdapter.ImageFragment ff =
                                            (UponFragmentAdapter.ImageFragment)adapter.fragments
                                                    .get(mLastPage);
                                    if (ff != null && ff.itemImageUrlisEmpty)
                                    {
                                        adapter.notifyDataSetChanged();
                                        
                                    }
                                    
                                }
                            });
                            
                        }
                    }
                    else if (command == 4)
                    {
                        
                        // Stores the uid reported by the parser in the application and the shared
                        // preferences, then clears the backup folder.
                        DlnaApplication.setUID(M660XmlParser.getInstance(
                                ImagePlayerActivity.this.getThis()).getUid());
                        SharedPreferenceManager.getInstance().putString("uid",
                                DlnaApplication.getUID());
                        M660XmlParser.getInstance(ImagePlayerActivity.this.getThis())
                                .clearBackUpDir();
                        
                    }
                    else if (command == 21)
                    {
                        
                        // Removes the current item after the box confirms it and clamps the index.
                        // Example: 5 items on page 4 leave 4 items, so the page becomes 3. An
                        // empty list closes the viewer on the UI thread; isRefresh tells the
                        // caller to reload.
                        if (mLastPage < mPlayListItemInfos.size())
                        {
                            isRefresh = true;
                            mPlayListItemInfos.remove(mPlayListItemInfos.get(mLastPage));
                            MediaPlayerManager.getInstance().removePlayListItemByIndex(
                                    1, mOtherDeviceID, mLastPage);
                            
                            if (mPlayListItemInfos.size() > 0)
                            {
                                mLastPage =
                                        ((mPlayListItemInfos.size() - 1) >= mLastPage) ? mLastPage
                                                : (mPlayListItemInfos.size() - 1);
                            }
                            else
                            {
                                runOnUiThread(new Runnable()
                                {
                                    
                                    @Override
                                    public void run()
                                    {
                                        
                                        finish();
                                    }
                                });
                                
                            }
                            
                            databaseRecordSize = mPlayListItemInfos.size();
                            runOnUiThread(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    
                                    dismissDialog();
                                    viewPager.dataChangeObserver();
                                    adapter.notifyDataSetChanged();
                                    updateIndexTextView();
                                    DlnaApplication.showToast(R.string.delete_success,
                                            Toast.LENGTH_SHORT);
                                }
                            });
                            
                            
                        }
                    }
                    
                }
                
                // CommErrorStringUtil maps the raw error to errorinfo. A failed detail request
                // drops its map entry, a failed delete closes the progress dialog with a failure
                // toast, and errorinfo 1, 2 or 3 gives an unknown-error toast, an unregistered
                // toast or a re-login prompt.
                @Override
                public void onError(final int command, final int cmdseq,
                        final int errorType)
                {
                    CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType,
                            new CommErrorStringUtil.UICallBackErrorListener()
                            {
                                @Override
                                public void onError(int command, int cmdseq, int errorType,
                                        int errorinfo)
                                {
                                    if (command == 13)
                                    {
                                        if (mDataMap.containsKey(cmdseq))
                                        {
                                            mDataMap.remove(cmdseq);
                                        }
                                        
                                    }
                                    
                                    if (command == 21)
                                    {
                                        runOnUiThread(new Runnable()
                                        {
                                            
                                            @Override
                                            public void run()
                                            {
                                                dismissDialog();
                                                DlnaApplication.showToast(R.string.delete_failed,
                                                        Toast.LENGTH_SHORT);
                                            }
                                        });
                                    }
                                    
                                    if (errorinfo == 1)
                                    {
                                        
                                        showToast(R.string.comm_error_unknown, Toast.LENGTH_SHORT);
                                    }
                                    if (errorinfo == 3)
                                    {
                                        runOnUiThread(new Runnable()
                                        {
                                            
                                            @Override
                                            public void run()
                                            {
                                                
                                                CommErrorStringUtil.showReLogin(
                                                        ImagePlayerActivity.this, uiCallBackListener);
                                            }
                                        });
                                        
                                    }
                                    if (errorinfo == 2)
                                    {
                                        showToast(R.string.error_unregister, Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                    LogUtil.d(TAG, "ImagePlayerActivity------command=" + command
                            + ",cmdseq=" + cmdseq + ",errorType=" + errorType);
                    
                }
            };
            
        }
    }
    
    // True in magicbox mode; it enables the gallery direction tracking and is passed to
    // GalleryAdapter.
    private boolean mIsMagicImage = false;
    
    // Folder list whose counts define the 1-based numbering across all folders that reloadData
    // translates into per-folder ranges.
    private List<FloderDataInfo> mfolderinfo = new ArrayList<FloderDataInfo>();
    
    // Pending detail requests keyed by command id; entries leave on a handled success or on an
    // error for that request.
    private Map<Integer, CommandPageInfo> mDataMap = new HashMap<Integer, CommandPageInfo>();
    
    private M660XmlParser.UICallBackListener uiCallBackListener;
    
    private int mCommandId = 0;
    
    // Registers one click handler for every button, styles the gallery and its listeners, plays
    // the push hint animation once, and registers the broadcast receiver that onDestroy
    // unregisters. Outside magicbox mode the offscreen page limit is set here at once.
    private void bindEvent()
    {
        mBackButton.setOnClickListener(this);
        mChooseDeviceButton.setOnClickListener(this);
        mFooterShare.setOnClickListener(this);
        mFooterGallery.setOnClickListener(this);
        mFooterSlide.setOnClickListener(this);
        mFooterPush.setOnClickListener(this);
        mFooterUpLoadLayout.setOnClickListener(this);
        
        gallery.setSpacing(DensityUtils.dip2px(getApplicationContext(), GALLERY_IMAGE_MARGIN));
        gallery.setGravity(Gravity.CENTER);
        gallery.setUnselectedAlpha(GALLERY_IMAGE_ALPHA);
        gallery.setOnTouchListener(mGalleryTouchListener);
        
        gallery.setOnItemClickListener(mGalleryOnItemClickListener);
        
        gallery.setOnItemSelectedListener(mGalleryOnSelectedListener);
        if (!"magicbox".equals(which))
        {
            viewPager.setOffscreenPageLimit(PRELOAD_PAGE_DEFAULT_THRESHOLD);
        }
        
        nextImageLoaderCallBack = new UIUpdateCallBackListener()
        {
            @Override
            public void onNextImageSeq()
            {
                if (viewPager.getOffscreenPageLimit() != PRELOAD_PAGE_DEFAULT_THRESHOLD)
                {
                    viewPager.setOffscreenPageLimit(PRELOAD_PAGE_DEFAULT_THRESHOLD);
                }
            }
        };
        
        if (mFooterPush.getVisibility() == View.VISIBLE)
        {
            mFooterPush.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.imageplayer_first_push_anim));
        }
        
        final IntentFilter filter = new IntentFilter();
        filter.addAction("IMAGE_DMR_PREEMPTED");
        filter.addAction("PLAY_COMPLETE_REMOTE_IMAGE");
        filter.addAction("PLAY_ERROR_REMOTE_IMAGE");
        filter.addAction("PLAY_ITEM_CHANGE_REMOTE_IMAGE");
        filter.addAction("PLAY_STATE_CHANGE_REMOTE_IMAGE");
        filter.addAction("PLAYER_SERVICE_START");
        registerReceiver(mImagePlayerReceiver, filter);
        
    }
    
    // Saves the device id as the last pushed DMR ("-1" is stored as -1) before tearing down. The
    // receiver is unregistered first so no broadcast reaches the nulled list, and the loading
    // timeout timer is cancelled.
    @Override
    protected void onDestroy()
    {
        GlobalVariables.setLastPushDMR(Integer.parseInt(mOtherDeviceID));
        
        unregisterReceiver(mImagePlayerReceiver);
        if (null != adapter)
        {
            adapter.clearCache();
        }
        mPlayListItemInfos = null;
        currentImageItemInfo = null;
        mExplorerPlayList = null;
        if (null != mGalleryAdapter)
        {
            mGalleryAdapter.clear();
        }
        
        if (null != mLoadingDialog)
        {
            mLoadingDialog.dismiss();
        }
        
        if (null != timer && null != timerTask)
        {
            timerTask.cancel();
            timer.cancel();
        }
        
        LogUtil.d(TAG, "releaseResource-remove listener");
        super.onDestroy();
        
        if (null != mSyncWorkerManager)
        {
            mSyncWorkerManager.setFaildListener(null);
            mSyncWorkerManager.setStateChangedListener(null);
            mSyncWorkerManager.closePlayImage();
        }
        
    }
    
    // Starts the slide-out animations only for bars that are visible; the animation listeners hide
    // them and make them unclickable at the end.
    private void hideControlBar()
    {
        if (mHeaderLayout.getVisibility() == View.VISIBLE)
        {
            mHeaderLayout.startAnimation(slideOutUpAnimation);
        }
        
        if (mFooterLayout.getVisibility() == View.VISIBLE)
        {
            mFooterLayout.startAnimation(slideOutDownAnimation);
            mFooterContentLayout.startAnimation(slideOutDownAnimation);
        }
        
    }
    
    // Gate so only one push or pull animation runs at a time: cleared when one starts, set again
    // when it ends, on errors, when a popup closes and in stopBeam.
    private boolean isAnimationEnabled = true;
    
    // Starts only when off: sets the flag and pause icon, optionally shows a toast, and schedules
    // a new timer first after slideInterval and then every 5000 ms. The task posts page advances
    // only when no load is pending and the end was not reached. The wake lock is requested on
    // every call and is only taken if not already held.
    private void startSlide(int slideInterval, boolean needShowToast)
    {
        if (!isAutoSlideOn)
        {
            isAutoSlideOn = true;
            mFooterSlide.setImageResource(R.drawable.imageplayer_footer_pause_slide);
            
            if (needShowToast)
            {
                showToast(R.string.imageplayer_startslideShow, Toast.LENGTH_LONG);
            }
            
            mSlideTimer = new Timer();
            mSlideTimerTask = new TimerTask()
            {
                
                @Override
                public void run()
                {
                    
                    boolean waiting = isOnWaiting;
                    
                    if (!waiting)
                    {
                        if (!mIsLastItem)
                        {
                            mHandler.sendEmptyMessage(NEXT_PAGE_MSG);
                        }
                    }
                }
                
            };
            mSlideTimer.schedule(mSlideTimerTask, slideInterval, SLIDE_INTERVAL_VALUES);
        }
        acquireWakeLock();
    }
    
    // Restarts the timer without touching the flag, icon or toast; onResume and
    // START_SLIDING_IF_ALREADY_START_MSG use it. Its period equals slideInterval, and it does not
    // check mIsLastItem because NEXT_PAGE_MSG stops at the last page itself.
    private void startSlideWithoutSetFlag(int slideInterval)
    {
        
        mSlideTimer = new Timer();
        mSlideTimerTask = new TimerTask()
        {
            
            @Override
            public void run()
            {
                boolean waiting = isOnWaiting;
                if (!waiting)
                {
                    mHandler.sendEmptyMessage(NEXT_PAGE_MSG);
                }
            }
            
        };
        
        mSlideTimer.schedule(mSlideTimerTask, slideInterval, slideInterval);
        
        acquireWakeLock();
    }
    
    // Resets the flag and icon, shows a toast, and cancels and purges the timer; the wake lock is
    // released even when no slideshow was running.
    private void stopSlide()
    {
        if (isAutoSlideOn)
        {
            isAutoSlideOn = false;
            mFooterSlide.setImageResource(R.drawable.imageplayer_footer_play_slide);
            showToast(R.string.imageplayer_stopslideShow, Toast.LENGTH_SHORT);
            
            if (mSlideTimerTask != null && mSlideTimer != null)
            {
                mSlideTimerTask.cancel();
                mSlideTimer.cancel();
                mSlideTimer.purge();
            }
        }
        
        releaseWakeLock();
    }
    
    // Cancels the timer but keeps isAutoSlideOn, so onResume or a finished load can start it
    // again.
    private void pauseSlide()
    {
        if (isAutoSlideOn)
        {
            if (mSlideTimerTask != null && mSlideTimer != null)
            {
                mSlideTimerTask.cancel();
                mSlideTimer.cancel();
                mSlideTimer.purge();
            }
        }
        
        releaseWakeLock();
    }
    
    protected void updateIndexTextViewAndCurrentViewObjs()
    {
        updateIndexTextView();
        setCurrentImageView();
    }
    
    // Remote mode shows "playing on" with the renderer's friendly name (a fallback string if it is
    // not in the DMR map) and the device chooser button. Local mode shows page/total, e.g.
    // mLastPage 4 of 12 gives "5/12", and hides the chooser. Nothing changes when mNeedChange is
    // false or the total is 0.
    private void updateIndexTextView()
    {
        if (mNeedChange)
        {
            if (isPlayingToOtherDevice)
            {
                Device device = DeviceManager.getInstance().getDeviceDMRMap().get(Integer.parseInt(mOtherDeviceID));
                String mOtherDeviceName = getResources().getString(R.string.get_error_device_name);
                if (null != device)
                {
                    mOtherDeviceName = device.getFriendlyName();
                }
                mCurrentIndex.setText(getResources().getString(R.string.player_play_other_device, mOtherDeviceName));
                
                if (mChooseDeviceButton.getVisibility() != View.VISIBLE)
                {
                    mChooseDeviceButton.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (databaseRecordSize != 0)
                {
                    
                    int page = mLastPage + 1;
                    page = page == 0 ? 1 : page;
                    String temp = new StringBuilder().append(page).append('/').append(databaseRecordSize).toString();
                    
                    mCurrentIndex.setText(temp);
                    if (mChooseDeviceButton.getVisibility() == View.VISIBLE)
                    {
                        mChooseDeviceButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
    
    // The pager keeps only nearby pages as children, so the current one is found by comparing each
    // child's position tag with mLastPage; if none matches, the old reference is kept.
    private void setCurrentImageView()
    {
        int currentIndex = mLastPage;
        
        for (int i = 0; i < viewPager.getChildCount(); i++)
        {
            View child = viewPager.getChildAt(i);
            View imageView = child.findViewById(R.id.imageView);
            Object obj = imageView.getTag(R.string.imageplayer_position_tag_key);
            if (obj != null)
            {
                int index = (Integer)obj;
                if (index == currentIndex)
                {
                    photoImageView = (ImageView)imageView;
                    break;
                }
            }
        }
        
    }
    
    // Reads the Boolean loaded tag that the page's loader sets on the ImageView; no view or no tag
    // counts as not loaded.
    private boolean isCurrentImageLoaded()
    {
        boolean isLoaded = false;
        
        if (null != photoImageView)
        {
            Object loadedTag = photoImageView.getTag(R.string.imageplayer_isLoaded_tag_key);
            if (null != loadedTag)
            {
                isLoaded = (Boolean)loadedTag;
            }
        }
        else
        {
            LogUtil.w(TAG, "Can not find imageView controls");
        }
        
        return isLoaded;
    }
    
    // Same lookup for the timeout tag; missing means no timeout.
    private boolean isCurrentImageTaskTimeout()
    {
        boolean isTimeout = false;
        
        if (null != photoImageView)
        {
            Object timeoutTag = photoImageView.getTag(R.string.imageplayer_isTimeout_tag_key);
            if (null != timeoutTag)
            {
                isTimeout = (Boolean)timeoutTag;
            }
        }
        else
        {
            LogUtil.w(TAG, "Can not find imageView controls");
        }
        
        return isTimeout;
    }
    
    // Blocks swiping and slideshow ticks while a remote image loads; enableSwipe undoes both.
    private void disableSwipe()
    {
        LogUtil.w(TAG, "Disable swipe");
        isOnWaiting = true;
        
        if (viewPager != null)
        {
            viewPager.setSwipEnabled(false);
        }
    }
    
    private void enableSwipe()
    {
        isOnWaiting = false;
        
        if (viewPager != null)
        {
            viewPager.setSwipEnabled(true);
        }
        
    }
    
    // Re-arms the 3000 ms timeout, capturing the current page so a late message for another page
    // is ignored, and removes queued earlier timeouts. The dialog is created once and cannot be
    // cancelled by the user; its layout is set after show() because the AlertDialog installs its
    // own content when it is first shown.
    private void showLoadingDialog()
    {
        
        if (null != timer && null != timerTask)
        {
            timerTask.cancel();
            timer.cancel();
        }
        
        timer = new Timer("preparedTimeOut");
        final int waitPage = mLastPage;
        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                mHandler.obtainMessage(DISMISS_WAITING_MSG, waitPage, 0).sendToTarget();
            }
        };
        mHandler.removeMessages(DISMISS_WAITING_MSG);
        timer.schedule(timerTask, LOAD_WAIT_TIME);
        
        if (mLoadingDialog == null)
        {
            mLoadingDialog =
                    new AlertDialog.Builder(ImagePlayerActivity.this).create();
            mLoadingDialog.setCancelable(false);
            LogUtil.d(TAG, "mLoadingDialog");
        }
        
        if (mLoadingDialog != null && !mLoadingDialog.isShowing())
        {
            LogUtil.d(TAG, "mLoadingDialog  showing");
            mLoadingDialog.show();
            
            Window window = mLoadingDialog.getWindow();
            
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER_VERTICAL);
            window.setContentView(R.layout.progressbar);
            
            TextView tv = (TextView)window.findViewById(R.id.pro_bar_text);
            if (null != tv)
            {
                tv.setText(R.string.loading);
            }
        }
    }
    
    // Cancels the timeout and dismisses the dialog. Dismissing and re-enabling swipe happen only
    // when the progress layout view was found; any RuntimeException on the way is ignored.
    private void hideLoadingDialog()
    {
        try
        {
            if (null != timer && null != timerTask)
            {
                timerTask.cancel();
                timer.cancel();
            }
            
            if (mProgressDialogLayout != null)
            {
                if (mLoadingDialog != null)
                {
                    mLoadingDialog.dismiss();
                }
                
                mProgressDialogLayout.setVisibility(View.GONE);
                enableSwipe();
            }
        }
        catch (RuntimeException e)
        {
        }
    }
    
    // If the device is not in the DMR map, an active push is pulled back locally. Otherwise the
    // whole list and the page index go to the manager for that device and the page plays there
    // with a sliding interval of 5 and auto-next off; the pull icon and label are updated.
    public void processPlayToOtherDevice(String mDeviceId, int playIndex)
    {
        mOtherDeviceID = mDeviceId;
        
        final Map<Integer, Device> deviceDMRMap =
                DeviceManager.getInstance().getDeviceDMRMap();
        
        if (deviceDMRMap.get(Integer.parseInt(mOtherDeviceID)) == null)
        {
            if (isPlayingToOtherDevice)
            {
                stopBeam(false);
                mFooterPush.setImageResource(R.drawable.common_push);
            }
            
        }
        else
        {
            isPlayingToOtherDevice = true;
            mFooterPush.setImageResource(R.drawable.common_pull);
            LogUtil.d(TAG, "开始推送" + playIndex + "到设备==" + mOtherDeviceID);
            MediaPlayerManager.getInstance().setPlaylist(1, mOtherDeviceID,
                    playIndex, mPlayListItemInfos);
            MediaPlayerManager.getInstance().play(playIndex);
            MediaPlayerManager.getInstance().setSlidingInterval(5);
            MediaPlayerManager.getInstance().setAutoNext(false);
            updateIndexTextView();
        }
    }
    
    // Leaves remote mode and stops the slideshow; only with stopSync does it also tell the manager
    // to stop the device.
    private void stopBeam(boolean stopSync)
    {
        LogUtil.i(TAG, "图片:从" + mOtherDeviceID + "拉回");
        isPlayingToOtherDevice = false;
        isAnimationEnabled = true;
        updateIndexTextView();
        stopSlide();
        if (stopSync)
        {
            MediaPlayerManager.getInstance().stop(1, false, mOtherDeviceID);
        }
    }
    
    // dialog_delete also serves as the busy dialog while a remote image downloads for sharing;
    // mShareFile dismisses it.
    public AlertDialog dialog_delete, dialog_upload;
    
    // Non-full-width busy dialog shown while the share download runs; it can be cancelled by the
    // user.
    private void show_delete_dialog()
    {
        dialog_delete =
                new AlertDialog.Builder(ImagePlayerActivity.this).create();
        dialog_delete.setCancelable(true);
        dialog_delete.show();
        Window window = dialog_delete.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.share_progressbar);
        TextView tv = (TextView)window.findViewById(R.id.pro_bar_text);
        if (null != tv)
        {
            tv.setVisibility(View.VISIBLE);
            tv.setText(R.string.share_media_busy);
        }
    }
    
    // Each button acts only when enabled and when the bar holding it is visible, so taps during a
    // slide-out do nothing.
    @Override
    public void onClick(View view)
    {
        if (view == mBackButton)
        {
            // mNeedChange is cleared before stopBeam so the label does not change while the viewer
            // closes.
            if (mBackButton.isEnabled() && mHeaderLayout.getVisibility() == View.VISIBLE)
            {
                mNeedChange = false;
                stopBeam(false);
                
                onBackPressed();
                
            }
        }
        else if (view == mChooseDeviceButton)
        {
            // Switching devices stops the current push first; picking the device already in use
            // does nothing.
            if (mChooseDeviceButton.isEnabled() && mFooterLayout.getVisibility() == View.VISIBLE)
            {
                MediaPlayerManagerUtils.pushToOtherDevice(ImagePlayerActivity.this, false, true,
                        new MediaPlayerManagerUtils.PushCallBack()
                        {
                            public void onSelectedDevice(Device device)
                            {
                                if (!mOtherDeviceID.equals(String.valueOf(device.getDeviceID())))
                                {
                                    stopBeam(true);
                                    mOtherDeviceID = String.valueOf(device.getDeviceID());
                                    processPlayToOtherDevice(mOtherDeviceID, mLastPage);
                                }
                            }
                            
                            public void onDMRInvalid()
                            {
                                showTipsOnTop(R.string.common_no_renderer_exist);
                            }
                            
                            public void onSelectInvalidDevice(Device device)
                            {
                                showTipsOnTop(R.string.common_selected_dmr_down);
                            }
                        });
            }
        }
        else if (view == mFooterShare)
        {
            
            if (mFooterShare.isEnabled() && mFooterLayout.getVisibility() == View.VISIBLE)
            {
                stopSlide();
                
                // Local items with a media store id are shared straight from their file; remote
                // items are downloaded to the share temp folder first and shared when mShareFile
                // gets the completion message.
                if (Util.isLocalPlay(currentImageItemInfo) && currentImageItemInfo.getItemNode().getId() != 0)
                {
                    Uri uri = Uri.fromFile(new File(currentImageItemInfo.getItemNode().getData()));
                    if (defer_time)
                    {
                        defer_time = false;
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_button));
                        startActivityForResult(Intent.createChooser(intent, getTitle()),
                                SHARE_TO_OTHERS_REQUEST_CODE);
                        
                        new Thread()
                        {
                            public void run()
                            {
                                try
                                {
                                    Thread.sleep(defer_sleep_time);
                                    defer_time = true;
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
                else
                {
                    if (!Utils.hasNetwork(ImagePlayerActivity.this))
                    {
                        DlnaApplication.showToast(R.string.alert_message, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        path = currentImageItemInfo.getItemNode().getAlbumArtUri();
                        downLoadIcon(Uri.parse(currentImageItemInfo.getItemNode().getAlbumArtUri()).toString(),
                                MagicPhotoFragment.getShareTmpStoragePath(), mShareFile);
                        show_delete_dialog();
                    }
                }
                
            }
        }
        else if (view == mFooterPush)
        {
            // With a push active the cover starts at y -400 and plays the pull animation;
            // otherwise it is placed over the photo and plays the push animation. A photo that is
            // not yet drawn cannot be pushed or pulled and re-enables the gate at once.
            if (mFooterPush.isEnabled() && mHeaderLayout.getVisibility() == View.VISIBLE)
            {
                if (isPlayingToOtherDevice)
                {
                    LogUtil.i(TAG, "start pull ---");
                    if (isAnimationEnabled && photoImageView != null)
                    {

                        isAnimationEnabled = false;

                        BitmapDrawable bitmapDrawable = (BitmapDrawable)photoImageView.getDrawable();
                        if (null == bitmapDrawable)
                        {
                            showTipsOnTop(R.string.common_media_can_not_push);
                            isAnimationEnabled = true;

                        }
                        else
                        {
                            coverImageView.setImageBitmap(bitmapDrawable.getBitmap());
                            coverImageView.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams layout = coverImageView.getLayoutParams();
                            if (layout instanceof AbsoluteLayout.LayoutParams)
                            {
                                AbsoluteLayout.LayoutParams xyLayout = (AbsoluteLayout.LayoutParams)layout;
                                xyLayout.height = photoImageView.getHeight();
                                xyLayout.x = photoImageView.getLeft();
                                xyLayout.y = -400;
                                coverImageView.setLayoutParams(xyLayout);
                            }
                            coverImageView.startAnimation(downAnimation);
                        }

                    }
                    
                }
                else
                {
                    
                    LogUtil.i(TAG, "start push ---");
                    if (isAnimationEnabled && photoImageView != null)
                    {
                        isAnimationEnabled = false;
                        LogUtil.w(TAG, "isAnimationEnabled disabled");
                        
                        if (isPlayingToOtherDevice)
                        {
                            showTipsOnTop(R.string.common_alreadyplaytootherdevice);
                            isAnimationEnabled = true;
                        }
                        else
                        {
                            
                            BitmapDrawable bitmapDrawable = (BitmapDrawable)photoImageView.getDrawable();
                            if (null == bitmapDrawable)
                            {
                                showTipsOnTop(R.string.common_media_can_not_push);
                                isAnimationEnabled = true;
                            }
                            else
                            {
                                coverImageView.setImageBitmap(bitmapDrawable.getBitmap());
                                coverImageView.setVisibility(View.VISIBLE);
                                ViewGroup.LayoutParams layout = coverImageView.getLayoutParams();
                                if (layout instanceof AbsoluteLayout.LayoutParams)
                                {
                                    AbsoluteLayout.LayoutParams xyLayout = (AbsoluteLayout.LayoutParams)layout;
                                    xyLayout.x = photoImageView.getLeft();
                                    xyLayout.y = photoImageView.getTop();
                                    xyLayout.height = photoImageView.getHeight();
                                    coverImageView.setLayoutParams(xyLayout);
                                }
                                coverImageView.startAnimation(upAnimation);
                            }
                        }
                        
                    }
                }
            }
        }
        else if (view == mFooterSlide)
        {
            // A remote image that has not finished loading cannot start a slideshow; otherwise the
            // end flag is cleared so the timer can run again from the current page.
            if (mFooterSlide.isEnabled() && mHeaderLayout.getVisibility() == View.VISIBLE)
            {
                LogUtil.d("slideImageView.setOnClickListener()", "短按幻灯片播放按钮");
                if (!isAutoSlideOn)
                {
                    if (!Util.isLocalPlay(currentImageItemInfo) && !isCurrentImageLoaded())
                    {
                        showToast(R.string.imageplayer_loadingcannotbeam, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        mIsLastItem = false;
                        startSlide(SLIDE_INTERVAL_VALUES, true);
                    }
                    
                }
                else
                {
                    stopSlide();
                }
            }
        }
        else if (view == mFooterUpLoadLayout)
        {
            // Upload or download needs a network, a login in magicbox mode and a non-empty list.
            // Without a known device IP a lookup is started and mFindHandler continues when it
            // succeeds.
            if (!NetworkIpUtil.checkNetworkStatus(ImagePlayerActivity.this))
            {
                
                DlnaApplication.showToast(R.string.wifi_isoff, Toast.LENGTH_SHORT);
                
            }
            else
            {
                if (which != null)
                {
                    
                    if (which.equals("magicbox"))
                    {
                        if (!DlnaApplication.getbLoadingByName())
                        {
                            
                            DlnaApplication.showToast(R.string.nologin_or_logout,
                                    Toast.LENGTH_SHORT);
                            return;
                        }
                        
                    }
                    
                    if (mPlayListItemInfos == null || mPlayListItemInfos.size() <= 0)
                    {
                        DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
                        return;
                        
                    }
                    
                    mIpString = DeviceFinderByATP.getInstance().getDeviceIp();
                    if (mIpString == null || mIpString.equals(""))
                    {
                        LogUtil.d(TAG, "ip is null, need get again");
                        DeviceFinderByATP.getInstance().setResultInfoHandler(mFindHandler);
                        DeviceFinderByATP.getInstance().setRequestUrl(NetworkIpUtil.getIPAddress(
                                ImagePlayerActivity.this));
                        DeviceFinderByATP.getInstance().startFinderDeviceIp();
                        
                    }
                    else
                    {
                        doUpLoadOrDownLoad();
                    }
                }
                
            }
        }
        else if (view == mFooterDelete)
        {
            // Deleting is allowed only while no slideshow or push is running and the current photo
            // is drawn. Magicbox mode also needs a network and a disk, then sends the delete
            // request on a worker thread; local mode runs the three-step mDeleteHandler sequence.
            if (!isAutoSlideOn && !isPlayingToOtherDevice && null != photoImageView
                    && (null == photoImageView || null != photoImageView.getDrawable()))
            {
                if (checkSelectedItemInfos())
                {
                    DlnaApplication.showToast(R.string.delete_error_file, Toast.LENGTH_SHORT);
                    
                }
                else
                {
                    if ("magicbox".equals(which))
                    {
                        if (!NetworkIpUtil.checkNetworkStatus(ImagePlayerActivity.this))
                        {
                            
                            DlnaApplication.showToast(R.string.note_wifi_off_tips, Toast.LENGTH_SHORT);
                            
                        }
                        else if (!DlnaApplication.getbHasDisk())
                        {
                            
                            DlnaApplication.showToast(R.string.noharddisk, Toast.LENGTH_SHORT);
                            
                        }
                        else
                        {
                            
                            EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(this);
                            deleteDialog.setDefaultText(R.string.alert_dialog_title,
                                    R.string.comfirm_delete, R.string.msg_cancel,
                                    R.string.msg_delete);
                            deleteDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener()
                            {
                                
                                @Override
                                public void rigntClick(Dialog dialog, View view)
                                {
                                    dialog.dismiss();
                                    showDialog();
                                    
                                    new Thread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            String fileData =
                                                    mPlayListItemInfos.get(mLastPage).getItemNode().getData();
                                            m660deleteFile(fileData);
                                            
                                        }
                                    }).start();
                                    
                                }
                                
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    dialog.dismiss();
                                    
                                }
                                
                                @Override
                                public void leftClick(Dialog dialog, View view)
                                {
                                    dialog.dismiss();
                                    
                                }
                            });
                            
                            deleteDialog.show();
                            
                        }
                        
                    }
                    else
                    {
                        
                        EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(this);
                        deleteDialog.setDefaultText(R.string.alert_dialog_title, R.string.comfirm_delete,
                                R.string.msg_cancel, R.string.msg_delete);
                        deleteDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener()
                        {
                            
                            @Override
                            public void rigntClick(Dialog dialog, View view)
                            {
                                
                                mDeleteHandler.sendEmptyMessage(DELETE_SHOW_DIALOG);
                                dialog.dismiss();
                                
                            }
                            
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                
                                dialog.dismiss();
                                
                            }
                            
                            @Override
                            public void leftClick(Dialog dialog, View view)
                            {
                                
                                dialog.dismiss();
                                
                            }
                        });
                        
                        deleteDialog.show();
                        
                    }
                }
            }
            else
            {
                showToast(R.string.delete_unable, Toast.LENGTH_SHORT);
            }
        }
    }
    
    // Completion handler for the share download: 522 builds the local file from the temp folder
    // plus the last path segment including its slash (".../pic.jpg" gives "/pic.jpg") and opens
    // the chooser under the same 2000 ms guard; 521 shows a share failure toast.
    private final Handler mShareFile = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 522:
                
                dialog_delete.dismiss();
                String IconName = path.substring(path.lastIndexOf('/'));
                Uri uri =
                        Uri.fromFile(new File(MagicPhotoFragment.getShareTmpStoragePath()
                                + IconName));
                
                if (defer_time)
                {
                    defer_time = false;
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources()
                            .getString(R.string.share_button));
                    startActivityForResult(Intent.createChooser(intent, getTitle()),
                            SHARE_TO_OTHERS_REQUEST_CODE);
                    
                    new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                Thread.sleep(defer_sleep_time);
                                defer_time = true;
                            }
                            catch (InterruptedException exception)
                            {
                                exception.printStackTrace();
                            }
                        }
                    }.start();
                }
                
                break;
            
            case 521:
                dialog_delete.dismiss();
                DlnaApplication.showToast("分享失败", Toast.LENGTH_LONG);
                
                break;
            
            }
        }
        
    };
    
    // Deletes a local image file, its media store row, its thumbnail files and their rows. A path
    // equal to the first or last playing item is left alone. With an empty path the arrays keep
    // null and 0 and are still passed to the provider calls.
    protected void deleteFiles(PlayListItemInfo item, int fileType)
    {
        String[] filePath = new String[1];
        int[] ids = new int[1];
        
        List<PlayingInfo> playInfos =
                MediaPlayerManager.getInstance().getPlayingInfo();
        
        String path = item.getItemNode().getData();
        LogUtil.i(TAG, "the path is : " + path);
        if (!TextUtils.isEmpty(path))
        {
            
            if (null != playInfos
                    && !playInfos.isEmpty()
                    && (path.equals(playInfos.get(0).getPlayListItemInfo().getItemNode()
                            .getData())
                            || path.equals(playInfos.get(playInfos.size() - 1)
                                    .getPlayListItemInfo().getItemNode().getData())))
            {
                
                return;
            }
            
            ids[0] = item.getId();
            filePath[0] = path;
            File deleteFile = new File(path);
            if (deleteFile.delete() == false)
            {
                LogUtil.e(TAG, deleteFile.getPath() + " is delete failed!");
            }
            
        }
        
        DLNAProvider.deleteMediaFiles(this, filePath, fileType);
        String[] thumbnailPaths = DLNAProvider.getMediaFilesThumbnailPath(this, ids, fileType);
        // Each thumbnail path that is empty or missing on disk is skipped; a failed delete is only
        // logged.
        for (int i = 0; i < thumbnailPaths.length; i++)
        {
            if (TextUtils.isEmpty(thumbnailPaths[i]))
            {
                continue;
            }
            
            File deleteFile = new File(thumbnailPaths[i]);
            if (null != deleteFile)
            {
                if (deleteFile.exists())
                {
                    if (deleteFile.delete() == false)
                    {
                        LogUtil.e(TAG, deleteFile.getPath() + " is delete failed!");
                    }
                }
            }
        }
        DLNAProvider.deleteMediaThumbnails(this, ids, fileType);
        
    }
    
    // Runs the local delete in three steps: show progress, delete on a worker thread, then back on
    // the main thread remove the item, clamp mLastPage (e.g. deleting page 4 of 5 moves to 3) and
    // refresh the pager and label. Removing the last item finishes the activity.
    private Handler mDeleteHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case DELETE_SHOW_DIALOG:
                showDialog();
                mDeleteHandler.sendEmptyMessage(DELETE_SHOW_DELETE_FILE);
                break;
            case DELETE_SHOW_DELETE_FILE:
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        deleteFiles(mPlayListItemInfos.get(mLastPage), 3);
                        mDeleteHandler.sendEmptyMessage(DELETE_SHOW_DISMISS);
                    }
                }).start();
                break;
            case DELETE_SHOW_DISMISS:
                mPlayListItemInfos.remove(mPlayListItemInfos.get(mLastPage));
                
                MediaPlayerManager.getInstance().removePlayListItemByIndex(
                        1, mOtherDeviceID, mLastPage);
                if (mPlayListItemInfos.size() > 0)
                {
                    mLastPage =
                            ((mPlayListItemInfos.size() - 1) >= mLastPage) ? mLastPage
                                    : (mPlayListItemInfos.size() - 1);
                }
                else
                {
                    finish();
                }
                databaseRecordSize = mPlayListItemInfos.size();
                dismissDialog();
                viewPager.dataChangeObserver();
                adapter.notifyDataSetChanged();
                updateIndexTextView();
                DlnaApplication.showToast(R.string.delete_success, Toast.LENGTH_SHORT);
                break;
            }
        }
    };
    
    /**
     * Returns true when the current item cannot be deleted (out of range or without data).
     */
    private boolean checkSelectedItemInfos()
    {
        
        // Starts as true and becomes false only when the index is in range and the item has
        // non-empty data.
        boolean repairError = true;
        
        if (mLastPage < mPlayListItemInfos.size())
        {
            
            if (null != mPlayListItemInfos.get(mLastPage).getItemNode()
                    && !TextUtils.isEmpty(mPlayListItemInfos.get(mLastPage).getItemNode().getData()))
            {
                repairError = false;
            }
        }
        
        return repairError;
        
    }
    
    // Keeps the path from the first "/" at index 10 or later, which drops the scheme and host part
    // of the item URL, converts it with deletePathConvert and sends it in brackets as the delete
    // request.
    private void m660deleteFile(String fileurl)
    {
        String filePath = fileurl.substring(fileurl.indexOf("/", 10));
        filePath = CommErrorStringUtil.deletePathConvert(filePath);
        String param = "[" + filePath + "]";
        M660XmlParser.getInstance(ImagePlayerActivity.this).deleteItem(
                MagicBoxClientActivityEvent.increaseCommandId(), DlnaApplication.getUID(),
                MagicBoxClientActivityEvent.getmSelectedUserName(true), param, uiCallBackListener);
    }
    
    // Removes any fragment already tagged "dialog" before showing, and reuses one MyDialogFragment
    // instance.
    private void showDialog()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
        {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        
        if (null == dialogFragment)
        {
            dialogFragment = new MyDialogFragment();
        }
        
        dialogFragment.show(ft, "dialog");
        dialogFragment.setShowsDialog(true);
    }
    
    // Synchronized because it is reached from several callbacks; the shows-dialog flag is cleared
    // before dismissing so a second call does nothing.
    private synchronized void dismissDialog()
    {
        if (null != dialogFragment)
        {
            if (dialogFragment.getShowsDialog())
            {
                dialogFragment.setShowsDialog(false);
                dialogFragment.dismiss();
            }
        }
    }
    
    private DialogFragment dialogFragment;
    
    // Static so the framework can recreate it without the activity; it shows a frameless progress
    // view with the deleting text.
    private static class MyDialogFragment extends DialogFragment
    {
        
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Panel);
            super.onCreate(savedInstanceState);
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
        {
            
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.progressbar, null);
            TextView tv = (TextView)view.findViewById(R.id.pro_bar_text);
            
            if (null != tv)
            {
                tv.setText(R.string.deleteing_file);
            }
            return view;
        }
        
    }
    
    // Device IP used for uploads; null makes uploadFileByLocalPlayer report that no device is
    // found.
    private String mIpString = null;
    
    // Acts on the current item: "myphone" uploads it through CheckUploadFileUtil and "magicbox"
    // queues it for download with type 6 and shows the download folder. Callers check that which
    // is not null.
    private void doUpLoadOrDownLoad()
    {
        
        mPlayListItemInfo = mPlayListItemInfos.get(mLastPage);
        
        if (which.equals("myphone"))
        
        {
            
            uploadFileByLocalPlayer();
            
        }
        
        if (which.equals("magicbox"))
        {
            
            DownloadManager.getInstance()
                    .startInitDownload(mPlayListItemInfo, 6);
            
            DlnaApplication.showToast(String.format(
                    getResources().getString(R.string.add_load_list_message), "/"
                            + FusionField.getM_sDOWNLOAD_PATH_SD()), Toast.LENGTH_SHORT);
            
        }
        
    }
    
    // Result of the IP lookup started by the upload button: 1002 stores the IP and continues the
    // upload or download; 1000 and 1001 show the same lookup error toast.
    private Handler mFindHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            
            switch (msg.what)
            {
            case 1000:
                LogUtil.d(TAG, "MSG_FINDIP_ERROR");
                DlnaApplication.showToast(R.string.comm_find_ip_error, Toast.LENGTH_SHORT);
                
                break;
            case 1001:
                LogUtil.d(TAG, "MSG_FINDIP_EMPTY");
                DlnaApplication.showToast(R.string.comm_find_ip_error, Toast.LENGTH_SHORT);
                
                break;
            case 1002:
                LogUtil.d(TAG, "MSG_FINDIP_SUCC");
                mIpString = DeviceFinderByATP.getInstance().getDeviceIp();
                doUpLoadOrDownLoad();
                
                break;
            
            }
            
        }
        
    };
    
    // Back from the share chooser, setFlags uses FORCE_NOT_FULLSCREEN as the mask, so only that
    // flag changes and it is cleared.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHARE_TO_OTHERS_REQUEST_CODE)
        {
            
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }
    
    // Releasing the back key freezes the label and leaves remote mode without stopping the device,
    // before normal back handling.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            mNeedChange = false;
            stopBeam(false);
        }
        return super.onKeyUp(keyCode, event);
    }
    
    // The page listener is attached here, auto-hide is rescheduled, and a running slideshow gets
    // its timer cancelled and recreated so only one timer is active after resume.
    @Override
    protected void onResume()
    {
        GoogleAnalyticsParser.sendTrackerView(ImagePlayerActivity.this, "ImagePlayer");
        
        viewPager.setOnPageChangeListener(onpageChangeListener);
        mHandler.removeMessages(DISMISS_CONTROLLER_MSG);
        mHandler.sendEmptyMessageDelayed(DISMISS_CONTROLLER_MSG, NUM_CONTROLLER_AUTO_HIDE);
        
        if (isAutoSlideOn)
        {
            pauseSlide();
            startSlideWithoutSetFlag(SLIDE_INTERVAL_VALUES);
        }
        
        super.onResume();
    }
    
    // onPageSelected ignores out-of-range or unchanged pages. It schedules a delayed push in
    // remote mode, records the direction, syncs the gallery, label and photo view, triggers a
    // detail fetch in magicbox mode, and for a remote image not yet loaded blocks swiping and
    // pauses the slideshow until it loads, or gives up with a toast on timeout.
    private CustomViewPager.OnPageChangeListener onpageChangeListener = new CustomViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int page)
        {
            if (page <= mPlayListItemInfos.size() - 1 && page != mLastPage)
            {
                
                LogUtil.i(TAG, "the lastpage/page selected is : " + mLastPage + "/" + page);
                currentImageItemInfo = mPlayListItemInfos.get(page);
                LogUtil.d(TAG, "currentImageItemInfo url = "
                        + currentImageItemInfo.getItemNode().getData());
                
                if (isPlayingToOtherDevice)
                {
                    mHandler.removeMessages(PUSH_LAST_PAGE);
                    final Message msg = new Message();
                    msg.what = PUSH_LAST_PAGE;
                    msg.arg1 = page;
                    mHandler.sendMessageDelayed(msg, 150);
                }
                
                if (page - mLastPage >= 0)
                {
                    gridDerector = true;
                }
                else
                {
                    gridDerector = false;
                }
                
                mLastPage = page;
                gallery.setSelection(mLastPage);
                mGalleryAdapter.setCurrentIndex(mLastPage);
                updateIndexTextViewAndCurrentViewObjs();
                
                if ("magicbox".equals(which))
                {
                    galleryStopSroll();
                }
                
                if (!Util.isLocalPlay(currentImageItemInfo))
                {
                    if (!isCurrentImageLoaded())
                    {
                        LogUtil.w(TAG, "Swipe disabled to wait for content loading");
                        disableSwipe();
                        showLoadingDialog();
                        
                        if (isAutoSlideOn)
                        {
                            pauseSlide();
                        }
                        
                        if (isCurrentImageTaskTimeout())
                        {
                            enableSwipe();
                            hideLoadingDialog();
                            stopSlide();
                            showToast(R.string.common_loading_timeout, Toast.LENGTH_SHORT);
                        }
                    }
                    else
                    {
                        enableSwipe();
                        hideLoadingDialog();
                    }
                }
            }
            else
            {
                LogUtil.e(TAG, new StringBuilder("onPageSelected get a unknown page index!!!").append(
                        (page == mLastPage)).toString());
            }
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            
        }
        
        // Every scroll-state change resets the zoom. Reaching idle without settling means a drag
        // at either end that did not move the page, so the first or last photo toast is shown; a
        // one-item list shows neither.
        @Override
        public void onPageScrollStateChanged(int pageScrollState)
        {
            LogUtil.i(TAG, " the pageScrollState : " + pageScrollState);
            resetZoomState();
            switch (pageScrollState)
            {
            // settling
            case 2:
                isSettling = true;
                
                break;
            
            // idle
            case 0:
                int size = 0;
                if (null != mPlayListItemInfos)
                {
                    size = mPlayListItemInfos.size() - 1;
                }
                
                if (size != 0)
                {
                    
                    if (mLastPage == 0 && !isSettling)
                    {
                        showToast(R.string.common_the_first_photo, Toast.LENGTH_SHORT);
                    }
                    
                    if (mLastPage == size && !isSettling)
                    {
                        showToast(R.string.common_the_last_photo, Toast.LENGTH_SHORT);
                    }
                }
                
                isSettling = false;
                break;
            }
        }
    };
    
    // Cancels all pending image loads and pauses the slideshow while keeping its on flag for
    // onResume.
    @Override
    public void onPause()
    {
        super.onPause();
        ImageLoad.getInstance(getThis()).cancelAllTask();
        pauseSlide();
    }
    
    // Each finish returns result code 200 with isRefresh so the caller knows whether items were
    // removed.
    @Override
    public void finish()
    {
        final Intent intent = new Intent();
        intent.putExtra("isRefresh", isRefresh);
        setResult(200, intent);
        super.finish();
    }
    
    // Screen-bright wake lock held while a slideshow runs; it is created on acquire and set to
    // null on release.
    private PowerManager.WakeLock wakeLock = null;
    
    private void acquireWakeLock()
    {
        if (wakeLock == null)
        {
            final PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK), getClass()
                    .getCanonicalName());
            wakeLock.acquire();
        }
    }
    
    private void releaseWakeLock()
    {
        if (wakeLock != null && wakeLock.isHeld())
        {
            wakeLock.release();
            wakeLock = null;
        }
    }
    
    // Wraps the chosen item in a one-element list and hands it to CheckUploadFileUtil with
    // fragment type 6, which checks the backup user and uploads it.
    private void uploadFileByLocalPlayer()
    {
        if (null == mIpString)
        {
            DlnaApplication.showToast(R.string.note_no_device, Toast.LENGTH_SHORT);
        }
        else
        {
            final List<PlayListItemInfo> mSelectedItemInfos = new ArrayList<PlayListItemInfo>();
            mSelectedItemInfos.add(mPlayListItemInfo);
            final CheckUploadFileUtil fileUploadUtle = new CheckUploadFileUtil(this);
            fileUploadUtle.setFragmentType(6);
            fileUploadUtle.setSelectedItemInfos(mSelectedItemInfos);
            fileUploadUtle.setCallBack(mCheckUploadCallback);
            fileUploadUtle.checkBackupUserAndUploadFile();
            
        }
    }
    
    // Upload failures and edit-mode cancel requests are received and take no action here.
    private CheckUploadFileUtil.CheckUploadCallback mCheckUploadCallback = new CheckUploadFileUtil.CheckUploadCallback()
    {
        
        @Override
        public void checkUploadFail(int type)
        {
            
        }
        
        @Override
        public void cancelFragmentEditMode()
        {
            
        }
    };
    
    // Item chosen by doUpLoadOrDownLoad for upload or download.
    private PlayListItemInfo mPlayListItemInfo = null;
    
    // Photo type sent with detail requests; the "currentPhotoType" extra replaces this default
    // when it is present.
    private String currentPhotoType = "1";
    
    // Player broadcasts: service start finishes setup, DMR preemption and error codes leave remote
    // mode, and completion stops the slideshow. In errors, -1 marks the device down and closes the
    // viewer, 0 keeps remote mode, -2 is only logged, -55 only shows a tip, -50 stops that device
    // first, and any other code pulls back and shows a tip.
    private BroadcastReceiver mImagePlayerReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                final String action = intent.getAction();
                LogUtil.i(TAG, "mImagePlayerReceiver===>" + action);
                
                if (action.equals("PLAYER_SERVICE_START"))
                {
                    LogUtil.d(TAG, "PlayerService 启动完成~");
                    hideLoadingDialog();
                    afterServiceStart();
                }
                else if (action.equals("IMAGE_DMR_PREEMPTED"))
                {
                    LogUtil.i(TAG, "接收到广播:DMR抢占");
                    isPlayingToOtherDevice = false;
                    mFooterPush.setImageResource(R.drawable.common_push);
                    isAnimationEnabled = true;
                    stopSlide();
                    showTipsOnTop(R.string.common_sync_dmr_steal);
                    updateIndexTextView();
                }
                else if (action.equals("PLAY_COMPLETE_REMOTE_IMAGE"))
                {
                    
                    stopSlide();
                    LogUtil.i(TAG, "接收到广播:列表播放完毕");
                }
                else if (action.equals("PLAY_ERROR_REMOTE_IMAGE"))
                {
                    hideLoadingDialog();
                    enableSwipe();
                    dismissPopWindow();
                    int mErrorCode = intent.getExtras().getInt("BROADCAST_EXTRA_INFO");
                    LogUtil.i(TAG, "接收到错误码:" + mErrorCode);
                    String mDeviceId =
                            intent.getExtras().getString("BROADCAST_EXTRA_INFO_DEVICEID");
                    
                    int mErrorResId =
                            MediaPlayerManagerUtils.getErrorMessageRes(mErrorCode, 1, false);
                    
                    if (mErrorCode == -1)
                    {
                        LogUtil.d(TAG, "DMS设备下线~");
                        stopSlide();
                        showToast(mErrorResId, Toast.LENGTH_SHORT);
                        GlobalVariables.setmCurrentDeviceDown(true);
                        finish();
                        
                    }
                    else if (mErrorCode == 0)
                    {
                        isPlayingToOtherDevice = true;
                        mFooterPush.setImageResource(R.drawable.common_pull);
                        if (isAutoSlideOn)
                        {
                            viewPager.setCurrentItem(mLastPage);
                            LogUtil.i(TAG, "推送成功");
                        }
                    }
                    else if (mErrorCode == -2)
                    {
                        LogUtil.d(TAG, "DMR设备下线~");
                    }
                    else
                    {
                        if (mErrorCode == -50)
                        {
                            MediaPlayerManager.getInstance().stop(1, true, mDeviceId);
                        }
                        else if (mErrorCode == -55)
                        {
                            
                            
                            showTipsOnTop(mErrorResId);
                            return;
                        }
                        
                        isPlayingToOtherDevice = false;
                        mFooterPush.setImageResource(R.drawable.common_push);
                        isAnimationEnabled = true;
                        stopBeam(true);
                        stopSlide();
                        
                        if (mErrorCode != -1)
                        {
                            showTipsOnTop(mErrorResId);
                        }
                        
                        updateIndexTextView();
                        
                    }
                    
                }
                else if (action.equals("PLAY_ITEM_CHANGE_REMOTE_IMAGE"))
                {
                    LogUtil.i(TAG, "接收到广播:播放对象改变");
                }
                else if (action.equals("PLAY_STATE_CHANGE_REMOTE_IMAGE"))
                {
                    LogUtil.i(TAG, "接收到广播:播放状态改变");
                    
                }
                
            }
        }
    };
    
    // The banner is measured first if it has no height yet; a resource id of -1 shows nothing.
    private void showTipsOnTop(int stringResId)
    {
        if (mTopAlertMessageRL.getHeight() == 0)
        {
            mTopAlertMessageRL.measure(0, 0);
        }
        
        if (stringResId != -1)
        {
            LogUtil.i(TAG, "显示顶部错误信息==>" + getResources().getString(stringResId));
            mTopAlertMessageRL.setAlertText(stringResId);
            mTopAlertMessageRL.show();
        }
    }
    
    // Closes the held popup window if it is open.
    private void dismissPopWindow()
    {
        if (getHoldPopupWindow().isShowing())
        {
            getHoldPopupWindow().dismiss();
        }
    }
    
    // Holder for pan, zoom and accumulated matrix; mZoom starts at 0 until resetZoomState sets it
    // to 1.
    public class ZoomState
    {
        private float mPanX;
        
        private float mPanY;
        
        private float mZoom;
        
        private Matrix savedMatrix;
        
        public Matrix getSavedMatrix()
        {
            return savedMatrix;
        }
        
        public void setSavedMatrix(Matrix savedMatrix)
        {
            this.savedMatrix = savedMatrix;
        }
        
        public float getPanX()
        {
            return mPanX;
        }
        
        public float getPanY()
        {
            return mPanY;
        }
        
        public float getZoom()
        {
            return mZoom;
        }
        
        // changes of 0.01 or less are ignored
        public void setPanX(float panX)
        {
            if (Math.abs(panX - mPanX) > 0.01f)
            {
                mPanX = panX;
            }
        }
        
        public void setPanY(float panY)
        {
            if (Math.abs(panY - mPanY) > 0.01f)
            {
                mPanY = panY;
            }
        }
        
        /**
         * Uses the same 0.01 threshold, e.g. a step of 1.005 after 1.0 keeps 1.0.
         */
        public void setZoom(float zoom)
        {
            if (Math.abs(zoom - mZoom) > 0.01f)
            {
                mZoom = zoom;
            }
        }
    }
    
}
