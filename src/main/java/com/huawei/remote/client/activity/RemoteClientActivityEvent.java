/*
 * Runs the remote-control screen on top of the shared LiveRoomCtrl. onCreate builds the views and
 * registers this object as the device, connect and remote listener, and onResume and onPause start
 * and stop searching or polling. Discovery and connection callbacks set the title bar text and
 * icon, and mBusy keeps search messages from overwriting connection status. Touches on the
 * buttons, D-pad, touchpad and gesture area become key, mouse and gesture sends; each send takes
 * the connected LiveRoom at once and posts the actual call to LiveRoomCtrl's handler. Text
 * requests from the box open an input dialog whose OK sends the typed text the same way.
 */
package com.huawei.remote.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.remote.client.KeyMessage;
import com.huawei.remote.client.R;
import com.huawei.remote.client.liveroom.LiveRoomCtrl;
import com.huawei.remote.client.liveroom.OnConnectListener;
import com.huawei.remote.client.liveroom.OnDeviceListener;
import com.huawei.remote.client.liveroom.OnRemoteListener;
import com.huawei.remote.client.util.AndroidUnit;
import com.huawei.remote.client.util.FadeAnimation;
import com.huawei.remote.client.util.PreferenceHelper;
import com.huawei.remote.client.util.TwiceBackUtil;
import com.huawei.remote.client.view.DMRListPopupWindow;
import com.huawei.remote.client.view.TouchPoint;
import com.huawei.remote.liveroom.DeviceInfo;
import com.huawei.remote.liveroom.LiveRoom;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote control screen. It finds the set-top box, connects to the one picked and sends it
 * keys (keyboard mode), mouse moves and taps (mouse mode) or gestures (touch mode), and the text
 * the box asks for. Sends run on LiveRoomCtrl's thread, and only while a box is connected. As a
 * tab (isTab true) the host places getContentView() itself; otherwise the screen becomes the
 * activity's content.
 */
public class RemoteClientActivityEvent implements OnDeviceListener, OnConnectListener,
        OnRemoteListener, DMRListPopupWindow.DMRListPopupWidowListener,
        TwiceBackUtil.OnTwiceBackListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Mode numbers index MODE_ROWS, MODE_CHECKS and MODE_ICONS, so all three arrays must keep this
     * order.
     */
    private static final int MODE_KEYBOARD = 0;

    private static final int MODE_MOUSE = 1;

    private static final int MODE_TOUCH = 2;

    /** Milliseconds between the searches that keep the device list fresh. */
    private static final long POLL_SPACE_TIME = 10 * 1000;

    /**
     * Length of a button vibration, in the milliseconds Vibrator.vibrate takes.
     */
    private static final long VIBRATE_TIME = 30;

    /** A touch that moves less than this many dp is a tap. */
    private static final float TAP_SLOP_DP = 8;

    /** Indexed by mode. */
    private static final int[] MODE_ROWS = {R.id.remote_mode_list_ll_keyboard,
            R.id.remote_mode_list_ll_mouse, R.id.remote_mode_list_ll_touch};

    private static final int[] MODE_CHECKS = {R.id.remote_mode_list_iv_keyboard,
            R.id.remote_mode_list_iv_mouse, R.id.remote_mode_list_iv_touch};

    private static final int[] MODE_ICONS = {R.drawable.remote_bar_mode_keyboard,
            R.drawable.remote_bar_mode_mouse, R.drawable.remote_bar_mode_touch};

    /** Touch mode arrows and their animations, in the order left, up, right, down. */
    private static final int[] TRACK_IDS = {R.id.remote_touch_track_left, R.id.remote_touch_track_up,
            R.id.remote_touch_track_right, R.id.remote_touch_track_down};

    /**
     * onGestureTouch picks entries from this array and TRACK_IDS by the index it computes from the
     * swipe, so both arrays must keep the same order.
     */
    private static final int[] TRACK_ANIMS = {R.anim.remote_touch_track_left,
            R.anim.remote_touch_track_up, R.anim.remote_touch_track_right,
            R.anim.remote_touch_track_down};

    protected Activity mActivity;

    /**
     * True when a host places getContentView(); onCreate then leaves the activity's content alone,
     * and the first Back toast says back instead of exit.
     */
    private boolean mIsTab;

    private View mContentView;

    /**
     * The shared controller from LiveRoomCtrl.getInstance; onDestroy sets it to null, and every
     * use checks for that.
     */
    private LiveRoomCtrl mCtrl;

    private PreferenceHelper mPreference;

    private TwiceBackUtil mTwiceBack;

    /**
     * The device list popup, which calls onSelected when the user picks a box.
     */
    private DMRListPopupWindow mDevicePopup;

    private PopupWindow mModePopup;

    private View mModeView;

    private AlertDialog mInputDialog;

    private FadeAnimation mLightFade;

    /**
     * Replaced whole by each discovery result and handed to the device popup; it is empty until
     * the first search succeeds.
     */
    private List<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();

    private View mTitleLayout;

    private ImageView mDeviceImg;

    private TextView mDeviceText;

    private ImageView mSwitchModeBtn;

    private View mKeyboardRegion;

    private View mMouseRegion;

    private ViewStub mTouchStub;

    /**
     * Inflated from mTouchStub the first time touch mode is chosen, and null until then, like
     * mTouchPoint.
     */
    private View mTouchView;

    private TouchPoint mTouchPoint;

    /** True between onResume and onPause. */
    private boolean mActived;

    /** True while connecting or connected; discovery then leaves the status text alone. */
    private boolean mBusy;

    /** The key held down on a button or the D-pad, sent again with ACTION_UP on release. */
    private String mPressedKey;

    /**
     * TAP_SLOP_DP in pixels, set in onCreate.
     */
    private int mTapSlop;

    /**
     * Down point of the touch in progress, used by both the touchpad and gesture handlers, whose
     * areas are never visible together.
     */
    private float mDownX;

    private float mDownY;

    /**
     * The point of the last mouse move sent; moves too small to send add up from here.
     */
    private float mLastX;

    private float mLastY;

    /**
     * Set once the finger leaves the tap slop and kept until the next down, so a drag that ends
     * near its start does not count as a click.
     */
    private boolean mMoved;

    /**
     * Builds nothing; onCreate must run before the other methods, which use the views and popups
     * it creates.
     */
    public RemoteClientActivityEvent(Activity activity, boolean isTab) {
        mActivity = activity;
        mIsTab = isTab;
    }

    public void onCreate() {
        AndroidUnit.init(mActivity);
        mTapSlop = AndroidUnit.dip2px(TAP_SLOP_DP);
        // Inflated without a parent: as a tab the host adds the view, otherwise setContentView
        // below shows it.
        mContentView = View.inflate(mActivity, R.layout.remote_main, null);
        if (!mIsTab) {
            mActivity.setContentView(mContentView);
        }
        mPreference = new PreferenceHelper(mActivity);
        mTwiceBack = new TwiceBackUtil(this);

        mTitleLayout = mContentView.findViewById(R.id.remote_title_layout);
        mDeviceImg = (ImageView) mContentView.findViewById(R.id.remote_devices_img);
        mDeviceText = (TextView) mContentView.findViewById(R.id.remote_devices_info_tv);
        mSwitchModeBtn = (ImageView) mContentView.findViewById(R.id.remote_switch_mode_btn);
        mKeyboardRegion = mContentView.findViewById(R.id.remote_region_tv_keyboard);
        mMouseRegion = mContentView.findViewById(R.id.remote_mouse_bg);
        mTouchStub = (ViewStub) mContentView.findViewById(R.id.remote_touch_stub);
        mLightFade = new FadeAnimation(mActivity,
                mContentView.findViewById(R.id.remote_iv_lightalert), View.INVISIBLE);

        mContentView.findViewById(R.id.remote_home_btn).setOnClickListener(this);
        mContentView.findViewById(R.id.remote_devices_info).setOnClickListener(this);
        mSwitchModeBtn.setOnClickListener(this);
        // These views get touch listeners instead of click listeners, so a key can go down on
        // touch and up on release.
        int[] touchIds = {R.id.remote_tv_home_btn, R.id.remote_tv_menu_btn,
                R.id.remote_tv_volumedown_btn, R.id.remote_tv_volumeup_btn,
                R.id.remote_tv_back_btn, R.id.remote_region_tv_keyboard, R.id.remote_mouse_bg};
        for (int id : touchIds) {
            mContentView.findViewById(id).setOnTouchListener(this);
        }

        mDevicePopup = new DMRListPopupWindow(mActivity);
        mDevicePopup.setAnimationStyle(R.style.popupAnimation);
        mDevicePopup.setDMRListPopupWidowListener(this);

        mModeView = View.inflate(mActivity, R.layout.romate_choose_mode, null);
        // The popup is focusable, so it takes touches and key events while shown.
        mModePopup = new PopupWindow(mModeView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets the popup close on Back and on a touch outside it.
        mModePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mModePopup.setAnimationStyle(R.style.popupAnimation);
        for (int id : MODE_ROWS) {
            mModeView.findViewById(id).setOnClickListener(this);
        }
        // Runs after mModeView exists because setMode updates its check marks, so the screen
        // always opens in keyboard mode.
        setMode(MODE_KEYBOARD);

        // The controller is set up last, once the views its callbacks update exist; polling is
        // configured here but started only in onResume.
        mCtrl = LiveRoomCtrl.getInstance(mActivity);
        mCtrl.setOnDeviceListener(this);
        mCtrl.setOnConnectListener(this);
        mCtrl.setOnRemoteListener(this);
        mCtrl.setPollEnable(true);
        mCtrl.setPollSpaceTime(POLL_SPACE_TIME);
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Called when the screen is shown (true) or hidden (false) inside its host.
     */
    public void setActived(boolean actived) {
        if (actived) {
            onResume();
        } else {
            onPause();
        }
    }

    /**
     * Searches for boxes, or only keeps polling the list while one is connected.
     */
    public void onResume() {
        // Set first because showKeyboard opens its dialog only while this is true.
        mActived = true;
        if (mCtrl == null) {
            return;
        }
        // A connected box needs only list polling; otherwise a new search starts, and its
        // callbacks update the title bar.
        if (mCtrl.isConnected()) {
            mCtrl.startPoll();
        } else {
            mCtrl.searchDevices();
        }
    }

    /**
     * Stops polling; the connection and its heartbeat stay.
     */
    public void onPause() {
        mActived = false;
        if (mCtrl != null) {
            mCtrl.stopPoll();
        }
        // The popups are closed so none stays open over a hidden screen.
        mDevicePopup.dismiss();
        mModePopup.dismiss();
    }

    public void onStop() {
        // Stopping is handled like pausing, and the connection stays until onDestroy.
        onPause();
    }

    /**
     * Releases LiveRoomCtrl, which may happen only once.
     */
    protected void onDestroy() {
        mDevicePopup.dismiss();
        mModePopup.dismiss();
        // The null check keeps a second onDestroy from destroying the controller again.
        if (mCtrl != null) {
            mCtrl.destroy();
            mCtrl = null;
        }
    }

    /**
     * Back has to be pressed twice; the second press calls doBack().
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and counted by TwiceBackUtil, while other keys return false for
        // the activity to handle.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mTwiceBack.listen(keyCode, event);
            return true;
        }
        return false;
    }

    /**
     * Leaves the screen; here that means destroyApp().
     */
    public void doBack() {
        destroyApp();
    }

    public void destroyApp() {
        // Finishes the activity even in tab mode, which closes the host along with this screen.
        mActivity.finish();
    }

    @Override
    public void onFirstDown() {
        // The first Back press only warns, with text that depends on whether a second press leaves
        // the tab or exits.
        Toast.makeText(mActivity, mIsTab ? R.string.remote_twice_action_back
                : R.string.remote_twice_action_exit, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSecondDown() {
        doBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remote_home_btn:
                doBack();
                break;
            case R.id.remote_devices_info:
                showDevices();
                break;
            case R.id.remote_switch_mode_btn:
                mModePopup.showAsDropDown(v);
                break;
            default:
                // Any other click comes from a mode row, and the matching row's index is the mode;
                // the popup closes either way.
                for (int mode = 0; mode < MODE_ROWS.length; mode++) {
                    if (MODE_ROWS[mode] == v.getId()) {
                        setMode(mode);
                    }
                }
                mModePopup.dismiss();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.remote_mouse_bg:
                onMouseTouch(event);
                break;
            case R.id.remote_touch_tracker:
                onGestureTouch(event);
                break;
            default:
                onKeyTouch(v, event);
                break;
        }
        // Always consuming keeps the whole gesture here, so onKeyTouch sets the button's pressed
        // state by hand.
        return true;
    }

    /**
     * Until a search has found boxes a click searches again; after that it lists them.
     */
    private void showDevices() {
        if (mCtrl == null) {
            return;
        }
        // Until a search has succeeded, a click retries the search instead of showing an empty
        // list.
        if (!mCtrl.isDiscoverSuccess()) {
            mCtrl.searchDevices();
            return;
        }
        // The popup gets the last discovery result together with the box that is connected now.
        mDevicePopup.setDevices(mDevices, mCtrl.getConnectedDevice());
        mDevicePopup.showAsDropDown(mTitleLayout);
    }

    private void setMode(int mode) {
        mKeyboardRegion.setVisibility(mode == MODE_KEYBOARD ? View.VISIBLE : View.GONE);
        mMouseRegion.setVisibility(mode == MODE_MOUSE ? View.VISIBLE : View.GONE);
        // The touch area is inflated once, on first use, and gets this object as its touch
        // listener, so onTouch routes its events to onGestureTouch.
        if (mode == MODE_TOUCH && mTouchView == null) {
            mTouchView = mTouchStub.inflate();
            mTouchView.setOnTouchListener(this);
            mTouchPoint = (TouchPoint) mTouchView.findViewById(R.id.remote_touch_point);
            mTouchPoint.setTouchDrawable(mActivity.getResources().getDrawable(
                    R.drawable.remote_touch_point));
        }
        // Before touch mode is first chosen there is no touch view to hide.
        if (mTouchView != null) {
            mTouchView.setVisibility(mode == MODE_TOUCH ? View.VISIBLE : View.GONE);
        }
        mSwitchModeBtn.setImageResource(MODE_ICONS[mode]);
        // Exactly one row gets the checked mark.
        for (int i = 0; i < MODE_CHECKS.length; i++) {
            ((ImageView) mModeView.findViewById(MODE_CHECKS[i])).setImageResource(i == mode
                    ? R.drawable.remote_mode_ic_checked : R.drawable.remote_mode_ic_unchecked);
        }
    }

    /**
     * A button or the D-pad: the key goes down on touch and up on release.
     */
    private void onKeyTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The key is fixed at the down point, so a finger that slides across the D-pad still
            // releases the key it pressed.
            mPressedKey = v.getId() == R.id.remote_region_tv_keyboard ? getDpadKey(v, event)
                    : getKey(v.getId());
            v.setPressed(true);
            vibrate();
            mLightFade.smoothShow();
            sendKey(mPressedKey, KeyEvent.ACTION_DOWN);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mPressedKey != null) {
            v.setPressed(false);
            mLightFade.smoothHide();
            sendKey(mPressedKey, KeyEvent.ACTION_UP);
            // Cleared so that a later up or cancel with no down before it sends nothing.
            mPressedKey = null;
        }
    }

    private static String getKey(int id) {
        switch (id) {
            case R.id.remote_tv_home_btn:
                return KeyMessage.KEY_HOME;
            case R.id.remote_tv_menu_btn:
                return KeyMessage.KEY_MENU;
            case R.id.remote_tv_volumedown_btn:
                return KeyMessage.KEY_VOLUME_DOWN;
            case R.id.remote_tv_volumeup_btn:
                return KeyMessage.KEY_VOLUME_UP;
            default:
                // remote_tv_back_btn has no case of its own and lands here.
                return KeyMessage.KEY_BACK;
        }
    }

    /**
     * The middle third of the pad is OK; elsewhere the larger offset from the centre gives the
     * direction.
     */
    private static String getDpadKey(View v, MotionEvent event) {
        float dx = event.getX() - v.getWidth() / 2f;
        float dy = event.getY() - v.getHeight() / 2f;
        // Example: on a 300 x 300 pad, a touch at (160, 140) is within 50 px of the centre on both
        // axes, so it gives OK; at (250, 120), dx 100 beats dy -30, so it gives right.
        if (Math.abs(dx) < v.getWidth() / 6f && Math.abs(dy) < v.getHeight() / 6f) {
            return KeyMessage.KEY_DPAD_CENTER;
        }
        // A tie between the two offsets goes to the vertical keys.
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? KeyMessage.KEY_DPAD_RIGHT : KeyMessage.KEY_DPAD_LEFT;
        }
        return dy > 0 ? KeyMessage.KEY_DPAD_DOWN : KeyMessage.KEY_DPAD_UP;
    }

    /**
     * The touchpad: a drag moves the mouse, a touch that stays within the tap slop clicks.
     */
    private void onMouseTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mLastX = x;
                mLastY = y;
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not from the last point, so a slow drag still
                // leaves tap range.
                if (Math.abs(x - mDownX) > mTapSlop || Math.abs(y - mDownY) > mTapSlop) {
                    mMoved = true;
                }
                // Truncated to whole pixels; for example, three moves of 0.8 px give steps of 0, 1
                // and then 2 from the last sent point, and only the third step is sent.
                int dx = (int) (x - mLastX);
                int dy = (int) (y - mLastY);
                // Steps of one pixel would round to nothing; they add up until they count.
                if (mMoved && (Math.abs(dx) > 1 || Math.abs(dy) > 1)) {
                    sendMouse(dx, dy);
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap vibrates, then sends a mouse touch down and up right away.
                if (!mMoved) {
                    vibrate();
                    sendKey(KeyMessage.KEY_MOUSE_TOUCH_DOWN, KeyEvent.ACTION_DOWN);
                    sendKey(KeyMessage.KEY_MOUSE_TOUCH_UP, KeyEvent.ACTION_UP);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Touch mode: LiveRoom turns the down, move and up points into D-pad keys; the screen shows
     * the finger and, after a swipe, nudges the arrow of its direction.
     */
    private void onGestureTouch(MotionEvent event) {
        int action = event.getActionMasked();
        // Coordinates are cut to ints before they go to TouchPoint and LiveRoom.
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = x;
            mDownY = y;
            mTouchPoint.showAt(x, y);
        } else if (action == MotionEvent.ACTION_MOVE) {
            mTouchPoint.showAt(x, y);
        } else if (action == MotionEvent.ACTION_UP) {
            mTouchPoint.hide();
            float dx = x - mDownX;
            float dy = y - mDownY;
            // Example: with a 12 px slop, dx 120 and dy -30 pick index 2, the right arrow; shorter
            // swipes animate nothing but are still sent.
            if (Math.max(Math.abs(dx), Math.abs(dy)) > mTapSlop) {
                int index = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 2 : 0) : (dy > 0 ? 3 : 1);
                mTouchView.findViewById(TRACK_IDS[index]).startAnimation(
                        AnimationUtils.loadAnimation(mActivity, TRACK_ANIMS[index]));
            }
        } else {
            // Cancel and any other action hide the finger and send nothing, so LiveRoom gets no up
            // for that gesture.
            mTouchPoint.hide();
            return;
        }
        // Down, move and up are all passed on in the order they arrive.
        sendGesture(action, x, y);
    }

    private void vibrate() {
        // The vibration preference is read again on every call.
        if (mPreference.isVibrateEnabled()) {
            Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_TIME);
            }
        }
    }

    /**
     * The LiveRoom to send through, or null while no box is connected.
     */
    private LiveRoom getConnectedRoom() {
        // mCtrl is null after onDestroy, so sends do nothing from then on.
        return mCtrl != null && mCtrl.isConnected() ? mCtrl.getLiveRoom() : null;
    }

    private void sendKey(final String key, final int action) {
        // The room is taken now, on the calling thread, and the posted call uses it even if the
        // box disconnects before the call runs.
        final LiveRoom room = getConnectedRoom();
        if (room != null) {
            mCtrl.getAsyncHandler().post(new Runnable() {
                @Override
                public void run() {
                    room.sendKeyEvent(key, action);
                }
            });
        }
    }

    private void sendMouse(final int dx, final int dy) {
        final LiveRoom room = getConnectedRoom();
        if (room != null) {
            mCtrl.getAsyncHandler().post(new Runnable() {
                @Override
                public void run() {
                    // adjustTouchMouse runs on the handler thread, once for each axis, on the raw
                    // pixel steps.
                    room.sendMouseEvent(room.adjustTouchMouse(dx), room.adjustTouchMouse(dy));
                }
            });
        }
    }

    private void sendGesture(final int action, final int x, final int y) {
        final LiveRoom room = getConnectedRoom();
        if (room != null) {
            mCtrl.getAsyncHandler().post(new Runnable() {
                @Override
                public void run() {
                    room.gesturesToKeyEvents(action, x, y);
                }
            });
        }
    }

    private void sendText(final String text) {
        final LiveRoom room = getConnectedRoom();
        if (room != null) {
            mCtrl.getAsyncHandler().post(new Runnable() {
                @Override
                public void run() {
                    room.insertTextEvent(text);
                }
            });
        }
    }

    private void setStatus(int textId) {
        mDeviceText.setText(textId);
        // Every plain status shows the off icon; only onConnected sets the on icon.
        mDeviceImg.setImageResource(R.drawable.remote_bar_btn_device_off);
    }

    @Override
    public void onWifiEnable(boolean isEnable) {
        // Turning Wi-Fi on changes nothing here, and the next discovery callback sets the text.
        if (!isEnable) {
            setStatus(R.string.remote_controller_no_wifi);
        }
    }

    @Override
    public void onDiscoverStart() {
        // mBusy keeps the search state from replacing the connecting or connected text.
        if (!mBusy) {
            setStatus(R.string.remote_controller_searching);
        }
    }

    @Override
    public void onDiscoverSuccess(List<DeviceInfo> deviceInfoList) {
        mDevices = deviceInfoList;
        // An open list is refreshed in place with the new result.
        if (mDevicePopup.isShowing() && mCtrl != null) {
            mDevicePopup.setDevices(mDevices, mCtrl.getConnectedDevice());
        }
        if (!mBusy) {
            setStatus(R.string.remote_controller_search_success);
        }
    }

    @Override
    public void onDiscoverFailed() {
        if (!mBusy) {
            setStatus(R.string.remote_controller_search_fail);
        }
    }

    @Override
    public void onConnectedDeviceInfoChanged(DeviceInfo oldDeviceInfo, DeviceInfo newDeviceInfo) {
        // Only the name changes, and the on icon stays.
        mDeviceText.setText(newDeviceInfo.getName());
    }

    @Override
    public void onConnectStart(DeviceInfo deviceInfo) {
        mBusy = true;
        setStatus(R.string.remote_controller_connecting);
    }

    @Override
    public void onConnected(DeviceInfo deviceInfo) {
        mBusy = true;
        mDeviceText.setText(deviceInfo.getName());
        mDeviceImg.setImageResource(R.drawable.remote_bar_btn_device_on);
    }

    @Override
    public void onConnectFailed(DeviceInfo selectedInfo) {
        // Clearing mBusy lets the next discovery messages show again.
        mBusy = false;
        setStatus(R.string.remote_controller_connect_fail);
    }

    @Override
    public void onDisconnect(DeviceInfo deviceInfo) {
        mBusy = false;
        setStatus(R.string.remote_controller_disconnected);
    }

    /**
     * Connects to the box picked in the list, unless it is the one already connected.
     */
    @Override
    public void onSelected(DeviceInfo selectedDevice) {
        mDevicePopup.dismiss();
        DeviceInfo connected = mCtrl == null ? null : mCtrl.getConnectedDevice();
        // Boxes are compared by IP, so picking the connected box again does nothing.
        if (mCtrl != null && (connected == null || !connected.getIp().equals(selectedDevice.getIp()))) {
            mCtrl.connectToDevice(selectedDevice);
        }
    }

    /**
     * The box asks for text: an input opens with the keyboard, and OK sends what was typed.
     */
    @Override
    public void showKeyboard(String text) {
        // No dialog opens while the screen is hidden or closing, and a request that comes while
        // one is open is dropped.
        if (!mActived || mActivity.isFinishing()
                || (mInputDialog != null && mInputDialog.isShowing())) {
            return;
        }
        final EditText input = new EditText(mActivity);
        input.setSingleLine(true);
        input.setHint(com.huawei.iptv.stb.dlna.R.string.remote_keyboard_hint);
        if (text != null) {
            input.setText(text);
        }
        mInputDialog = new AlertDialog.Builder(mActivity)
                .setTitle(com.huawei.iptv.stb.dlna.R.string.remote_keyboard_title).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The connection is checked when OK is pressed, not when the dialog
                        // opened.
                        sendText(input.getText().toString());
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
        // The dialog asks for the soft keyboard as it opens, and showSoftInput below asks again
        // once the field has focus.
        mInputDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mInputDialog.show();
        input.requestFocus();
        ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}
