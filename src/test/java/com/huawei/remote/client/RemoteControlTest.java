/*
 * Opens the home screen's remote-control panel under Robolectric and checks what an StbStandIn
 * receives: search results, key and mouse events, text from the box's keyboard request, and keys
 * another app sends through LiveRoomService's binder. setUp aims the remote's discovery and
 * reverse channel at the box through system properties, gives the phone a Wi-Fi connection with
 * the same address, drops any controller left by an earlier test, then starts the box; tearDown
 * stops the box and destroys the home screen. The remote's work runs on real threads paced by
 * RealSleepClock, so every wait goes through await, which idles the main looper in real time while
 * it polls a condition.
 */
package com.huawei.remote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.multiscreen.TestPhone;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.remote.client.liveroom.LiveRoomCtrl;
import com.huawei.remote.liveroom.ILiveRoom;
import com.huawei.remote.liveroom.LiveRoomService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.stb.StbStandIn;

/**
 * The remote control for the set-top box, opened from the home screen's menu, against the stand-in
 * box: search, connect, keys, touchpad, the box's keyboard request, other apps' keys, and the box
 * going away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class RemoteControlTest {
    /**
     * Used as the box's address, as both system property targets, and as the phone's Wi-Fi
     * address.
     */
    static final String STB_IP = "127.0.0.70";

    /**
     * The name the box announces; it is the first text of its row in the device list, and the
     * status text shows it once the remote is connected.
     */
    static final String STB_NAME = "LivingRoom";

    private StbStandIn box;

    /**
     * Null until openRemote runs; tearDown destroys it only if set.
     */
    private ActivityController<MainHomeActivity> home;

    /**
     * The remote's status line; every wait on status compares its text.
     */
    private TextView status;

    @Before
    public void setUp() throws Exception {
        // Set before any home screen exists, so both addresses point at the box when the remote is
        // created.
        System.setProperty("remote.discovery.address", STB_IP);
        System.setProperty("remote.reverse.address", STB_IP);
        TestPhone.connectWifi(STB_IP);
        // The connection info carries the box's address too, so code that reads the phone's
        // address from WifiManager gets the same one.
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(STB_IP));
        shadowOf(wm).setConnectionInfo(info);
        // Must run before the box and any new home screen start, so only one controller is
        // listening for Wi-Fi changes.
        forgetControllerOfEarlierTests();
        box = new StbStandIn(InetAddress.getByName(STB_IP), STB_NAME);
        box.start();
    }

    /**
     * Robolectric gives each test a new Application, but the remote's controller is a singleton of the
     * process: one left by an earlier test (home screens that were never destroyed) listens for Wi-Fi on
     * that test's Application. A real process has one Application, so the controller is dropped here.
     */
    private static void forgetControllerOfEarlierTests() throws Exception {
        Field instance = LiveRoomCtrl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        LiveRoomCtrl old = (LiveRoomCtrl) instance.get(null);
        if (old != null) {
            // Quits the old controller's looper so its handler thread ends, then clears the field
            // so the next getInstance builds a new controller.
            old.getAsyncHandler().getLooper().quit();
            instance.set(null, null);
        }
    }

    @After
    public void tearDown() {
        box.stop();
        if (home != null) {
            // Runs the rest of the lifecycle so the remote is released before the next test.
            home.pause().stop().destroy();
        }
    }

    @Test
    public void openingTheRemoteFindsTheBox() throws Exception {
        openRemote();
        assertTrue(awaitStatus(R.string.remote_controller_search_success));
        home.get().findViewById(R.id.remote_devices_info).performClick();
        // The device list opens as a popup, and it must hold exactly the one box.
        ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.remote_dmr_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(STB_NAME, TestPhone.texts(list.getAdapter().getView(0, null, list)).get(0));
    }

    @Test
    public void connectingShowsTheBoxConnected() throws Exception {
        connect();
        assertEquals(STB_NAME, status.getText().toString());
        ImageView img = (ImageView) home.get().findViewById(R.id.remote_devices_img);
        // A connected remote swaps the device icon, which is checked by the resource it was
        // created from.
        assertEquals(R.drawable.remote_bar_btn_device_on, shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void buttonsReachTheBoxAsKeysInOrder() throws Exception {
        connect();
        MainHomeActivity a = home.get();
        press(a.findViewById(R.id.remote_tv_home_btn), 0.5f, 0.5f);
        press(a.findViewById(R.id.remote_tv_volumeup_btn), 0.5f, 0.5f);
        View pad = a.findViewById(R.id.remote_region_tv_keyboard);
        // A width above zero proves the pad was laid out, so the fractions below map to real
        // coordinates; 0.95 across, halfway down, is the pad's right edge, which gives
        // KEY_DPAD_RIGHT.
        assertTrue(pad.getWidth() > 0);
        press(pad, 0.95f, 0.5f);
        press(a.findViewById(R.id.remote_tv_back_btn), 0.5f, 0.5f);
        List<String> expected = new ArrayList<String>();
        // Each press gives a down and then an up event, so four buttons give eight events,
        // expected in the order pressed.
        for (String key : new String[] {"KEY_HOME", "KEY_VOLUME_UP", "KEY_DPAD_RIGHT", "KEY_BACK"}) {
            expected.add("key " + key + " " + KeyEvent.ACTION_DOWN);
            expected.add("key " + key + " " + KeyEvent.ACTION_UP);
        }
        assertEquals(expected, boxEvents(expected.size()));
    }

    @Test
    public void touchpadDragArrivesAsMouseMoves() throws Exception {
        connect();
        MainHomeActivity a = home.get();
        a.findViewById(R.id.remote_switch_mode_btn).performClick();
        latestPopup().getContentView().findViewById(R.id.remote_mode_list_ll_mouse).performClick();
        View pad = a.findViewById(R.id.remote_mouse_bg);
        assertEquals(View.VISIBLE, pad.getVisibility());
        // A drag of 30 pixels twice along x only; the box should record exactly two mouse moves,
        // each with a positive x and zero y.
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 130, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 160, 100);
        touch(pad, MotionEvent.ACTION_UP, 160, 100);
        List<String> events = boxEvents(2);
        assertEquals(2, events.size());
        for (String e : events) {
            assertTrue(e, e.startsWith("mouse "));
            // substring(6) skips the "mouse " prefix, leaving "dx,dy".
            String[] d = e.substring(6).split(",");
            assertTrue("only along the drag: " + e, Integer.parseInt(d[0]) > 0 && Integer.parseInt(d[1]) == 0);
        }
    }

    @Test
    public void boxKeyboardRequestOpensTheKeyboardAndTypedTextArrives() throws Exception {
        connect();
        // requestKeyboard keeps returning false until the box has the reverse channel, so it is
        // retried for up to 10 seconds.
        assertTrue("the box knows the reverse channel", await(10000, new TestPhone.Condition() {
            public boolean holds() throws Exception {
                return box.requestKeyboard();
            }
        }));
        assertTrue(await(10000, new TestPhone.Condition() {
            public boolean holds() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing();
            }
        }));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        InputMethodManager imm = (InputMethodManager) home.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The dialog must also bring up the soft keyboard, not just show the field.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        input.setText("hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("[text hello]", boxEvents(1).toString());
    }

    @Test
    public void anotherAppsKeyThroughTheServiceArrives() throws Exception {
        connect();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, LiveRoomService.class.getName());
        // Robolectric does not bind services by itself: the service is created by hand and its
        // binder registered, so bindService delivers it when the main looper idles.
        LiveRoomService service = Robolectric.buildService(LiveRoomService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LiveRoomService.class),
                service.onBind(intent));
        final IBinder[] bound = new IBinder[1];
        assertTrue(app.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE));
        shadowOf(Looper.getMainLooper()).idle();
        ILiveRoom room = ILiveRoom.Stub.asInterface(bound[0]);
        room.sendKeyEvent(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN);
        room.sendKeyEvent(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP);
        // Keys from the binder reach the box as the numeric key code and actions, unlike the named
        // keys sent by the panel's buttons.
        assertEquals("[key 19 0, key 19 1]", boxEvents(2).toString());
    }

    @Test
    public void withNoBoxAnsweringTheSearchSaysNoneWasFound() throws Exception {
        // Stopped before the remote opens, so the search gets no answer.
        box.stop();
        openRemote();
        assertTrue(awaitStatus(R.string.remote_controller_search_fail));
    }

    /** And picking the gone box again from the open list fails at once instead of showing it connected. */
    @Test
    public void stoppingTheBoxShowsDisconnected() throws Exception {
        connect();
        // The list is opened while the box is still up so it still shows the box; after the box
        // stops, picking that row must report a failure within 3 seconds.
        home.get().findViewById(R.id.remote_devices_info).performClick();
        box.stop();
        assertTrue(awaitStatus(R.string.remote_controller_disconnected));
        pickFromTheOpenList();
        assertTrue(awaitStatus(R.string.remote_controller_connect_fail, 3000));
    }

    /** Off to the home's menu and back starts a new search; a box picked meanwhile gets the keys. */
    @Test
    public void aBoxPickedDuringASearchReceivesTheKeys() throws Exception {
        openRemote();
        assertTrue(awaitStatus(R.string.remote_controller_search_success));
        View panel = home.get().getPanelView();
        // Dragging from near the left edge to 60 percent of the panel's width moves the home
        // screen to its menu; tapping the remote entry there brings it back and starts a new
        // search.
        touch(panel, MotionEvent.ACTION_DOWN, 5, 300);
        touch(panel, MotionEvent.ACTION_MOVE, 100, 300);
        touch(panel, MotionEvent.ACTION_MOVE, panel.getWidth() * 0.6f, 300);
        touch(panel, MotionEvent.ACTION_UP, panel.getWidth() * 0.6f, 300);
        home.get().findViewById(com.huawei.mytimeapp.R.id.rl_remoteclient).performClick();
        assertTrue(awaitStatus(R.string.remote_controller_searching));
        pickTheBox();
        assertTrue("connected", awaitConnected());
        press(home.get().findViewById(R.id.remote_tv_home_btn), 0.5f, 0.5f);
        assertEquals("[key KEY_HOME 0, key KEY_HOME 1]", boxEvents(2).toString());
    }

    /** A failed connect is reported as failed, and the retry does not count the dead link as up. */
    @Test
    public void pickingABoxThatHasGoneSaysItCouldNotConnect() throws Exception {
        openRemote();
        assertTrue(awaitStatus(R.string.remote_controller_search_success));
        box.stop();
        pickTheBox();
        assertTrue(awaitStatus(R.string.remote_controller_connect_fail));
        // Watches for 3 seconds to show that the status never showed the box's name after the
        // failed connect.
        assertFalse("never shown connected", await(3000, new TestPhone.Condition() {
            public boolean holds() {
                return STB_NAME.equals(status.getText().toString());
            }
        }));
    }

    /** Home screen, then the remote's entry in its menu. */
    private void openRemote() throws Exception {
        // setup runs create, start and resume, so the menu entry can be clicked at once.
        home = Robolectric.buildActivity(MainHomeActivity.class).setup();
        home.get().findViewById(com.huawei.mytimeapp.R.id.rl_remoteclient).performClick();
        status = (TextView) home.get().findViewById(R.id.remote_devices_info_tv);
    }

    /** Opens the remote and picks the box from its device list. */
    private void connect() throws Exception {
        openRemote();
        assertTrue(awaitStatus(R.string.remote_controller_search_success));
        pickTheBox();
        assertTrue("connected", awaitConnected());
    }

    private boolean awaitConnected() throws Exception {
        // Connected means the status text shows the box's name.
        return await(15000, new TestPhone.Condition() {
            public boolean holds() {
                return STB_NAME.equals(status.getText().toString());
            }
        });
    }

    private void pickTheBox() {
        home.get().findViewById(R.id.remote_devices_info).performClick();
        pickFromTheOpenList();
    }

    private static void pickFromTheOpenList() {
        assertTrue("the device list is open", latestPopup().isShowing());
        ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.remote_dmr_list);
        // Always picks row 0; the device lists in these tests hold only the one box.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    private boolean awaitStatus(int textId) throws Exception {
        // Allows 20 seconds by default, long enough for the search to run.
        return awaitStatus(textId, 20000);
    }

    private boolean awaitStatus(int textId, long millis) throws Exception {
        final String text = home.get().getString(textId);
        return await(millis, new TestPhone.Condition() {
            public boolean holds() {
                return text.equals(status.getText().toString());
            }
        });
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A finger down and up at the given fractions of the view's size. */
    private static void press(View v, float fx, float fy) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() * fx, v.getHeight() * fy);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() * fx, v.getHeight() * fy);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are the same moment; the event goes back to the pool after
        // dispatch because it is not kept.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The box's events once it has at least count (or after a while), as the stand-in prints them. */
    private List<String> boxEvents(final int count) throws Exception {
        // Returns at count or after 10 seconds without failing, so the caller's assertion shows
        // what actually arrived.
        await(10000, new TestPhone.Condition() {
            public boolean holds() {
                return box.getEvents().size() >= count;
            }
        });
        // Always waits the full 300 milliseconds, so late extra events are included and an
        // assertion also catches too many events.
        await(300, new TestPhone.Condition() {
            public boolean holds() {
                return false;
            }
        });
        List<String> out = new ArrayList<String>();
        for (StbStandIn.Event e : box.getEvents()) {
            out.add(e.toString());
        }
        return out;
    }

    /**
     * Searches depth first and returns the first EditText it finds, or null if there is none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Idles the main looper while the fake clock follows the real one, until the condition holds. */
    static boolean await(long millis, TestPhone.Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            // Moves the fake clock forward by the real time that has passed, so delayed
            // main-thread work runs on schedule before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.holds()) {
                return true;
            }
            // The condition is checked once more after the deadline passes, then false is returned
            // rather than failing; a 300-millisecond wait polls about seven times at
            // 50-millisecond steps.
            if (now > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }
}
