/*
 * Static helpers that set the phone's system state for the app and let tests wait on it.
 * connectWifi and appOnTop fill Robolectric's shadow services, and registerPlayerService serves
 * the bind that TestMultiScreenApplication makes. waitFor and waitInStep poll the main looper
 * against a wall-clock deadline while background threads work. texts and show read what a view
 * tree displays.
 */
package com.huawei.multiscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.ttshare.player.playerService.PlayerService;
import com.huawei.multiscreen.activity.MainHomeActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The host's side of a run: the phone's Wi-Fi, waiting on the app's threads, and what a screen shows. */
public final class TestPhone {
    private TestPhone() {
    }

    /** Wi-Fi connected, its DHCP gateway at the given address. */
    public static void connectWifi(String gateway) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the Wi-Fi entry and the active network are set, so a lookup either way sees
        // connected Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        byte[] b = InetAddress.getByName(gateway).getAddress();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    /**
     * The system's part of binding the player service, which the app binds from Application.onCreate: the
     * binder is registered before, the service created after (see TestMultiScreenApplication).
     */
    static ServiceController<PlayerService> registerPlayerService(Application app) {
        Intent intent = new Intent(app, PlayerService.class);
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, intent);
        // The binder comes from the built but not yet created service, so the bind returns it even
        // though the service's onCreate has not run.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.get().onBind(intent));
        return service;
    }

    /** The system's task list with the app on top, which the app's toasts and notifications check. */
    public static void appOnTop() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainHomeActivity.class);
        // Replaces the whole task list with this single entry.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
    }

    /** Runs the main looper until the condition holds or the time is up; true if it held. */
    public static boolean waitFor(long millis, Condition condition) throws Exception {
        // Uses the wall clock rather than Robolectric's clock, because the work being waited for
        // runs on real threads.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Drains posted main-thread work before each check, so callbacks posted from
            // background threads take effect.
            ShadowLooper.idleMainLooper();
            if (condition.holds()) {
                return true;
            }
            // The 50 ms sleep gives the other threads time between checks.
            Thread.sleep(50);
        }
        // One last drain and check after the deadline, so work that finished during the final
        // sleep still counts.
        ShadowLooper.idleMainLooper();
        return condition.holds();
    }

    /**
     * Like waitFor, but before each run of the main looper checks that the list still counts the rows its adapter
     * has: a change of the adapter's data from another thread shows here, before the UI thread's notify runs.
     */
    public static boolean waitInStep(ListView list, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // The list's count changes only when a notify runs on the UI thread, while the
            // adapter's count is live, so a mismatch here means the data changed before the looper
            // ran.
            Assert.assertEquals("rows changed off the UI thread", list.getCount(), list.getAdapter().getCount());
            // Idling with a 50 ms interval also moves the looper's clock forward, so messages
            // delayed up to that far run as well.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.holds()) {
                return true;
            }
        }
        // Unlike waitFor, there is no last run of the looper before the final check.
        return condition.holds();
    }

    public interface Condition {
        /**
         * holds may throw, and the exception passes out of waitFor and waitInStep to the test.
         */
        boolean holds() throws Exception;
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels and contents are collected;
        // empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Prints the activity's class and texts and writes a PNG of its window to target/NAME.png. */
    public static List<String> show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = texts(decor);
        System.out.println("screen: " + activity.getClass().getName());
        System.out.println("texts:  " + texts);
        // Before a layout pass the decor has no size; in that case only the texts are printed and
        // no file is written.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // FileOutputStream does not create folders, so target must already exist.
            File png = new File("target", name + ".png");
            FileOutputStream out = new FileOutputStream(png);
            try {
                // The quality of 100 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            System.out.println("png:    " + png.getPath());
        }
        return texts;
    }
}
