/*
 * Drives the app's first launch under Robolectric against a BoxStandIn. Setup starts the box with
 * one user and points the phone's Wi-Fi gateway at the box's address, and teardown stops the box.
 * The test walks from screen to screen by taking the intent the current activity started and
 * building the next activity from that intent. Preferences written along the way show that each
 * step took effect.
 */
package com.huawei.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.multiscreen.activity.MagicLoginActivity;
import com.huawei.multiscreen.activity.MainHelpGuideActivity;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.multiscreen.activity.MainLoadingActivity;
import com.huawei.mytimeapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetAddress;

import standin.box.BoxStandIn;

/**
 * The app's start as the phone runs it: launcher, help guide, login with the box, home. Also the README's start
 * command (-Dstart.show=true prints and draws each screen; -Dstart.allow=true goes on past the guide).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * The same address is used for the box and for the Wi-Fi DHCP gateway that connectWifi
     * reports.
     */
    static final String BOX_IP = "127.0.0.5";

    /**
     * A new folder for each test serves as the box's media root, so nothing carries over between
     * tests.
     */
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private BoxStandIn box;

    @Before
    public void startBox() throws Exception {
        box = new BoxStandIn(InetAddress.getByName(BOX_IP), media.getRoot(), "admin");
        // The box has exactly one user, which matches the single row the login list is awaited for
        // below.
        box.addUser("alice");
        box.setFormatted(true);
        box.start();
        TestPhone.connectWifi(BOX_IP);
    }

    @After
    public void stopBox() {
        // Runs after every test, whether it passed or failed, so each test starts its own box.
        box.stop();
    }

    @Test
    public void firstRunShowsTheGuideThenLoginThenHome() throws Exception {
        // With start.show set and start.allow unset, the test ends right after the guide is
        // printed and drawn.
        boolean startCommand = Boolean.getBoolean("start.show");
        MainLoadingActivity loading = Robolectric.setupActivity(MainLoadingActivity.class);
        // Nothing has marked the guide as accepted yet, so the loading screen's next started
        // intent must lead to the guide.
        Intent toGuide = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainHelpGuideActivity.class.getName(), toGuide.getComponent().getClassName());

        MainHelpGuideActivity guide = Robolectric.buildActivity(MainHelpGuideActivity.class, toGuide).setup().get();
        TestPhone.show(guide, "start-screen");
        if (startCommand && !Boolean.getBoolean("start.allow")) {
            return;
        }
        ViewPager pages = (ViewPager) guide.findViewById(R.id.helpguide_viewpager);
        // Jumps to the last page without animation before the accept controls are pressed, as a
        // user would reach it.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        guide.findViewById(R.id.noneed_notic_checkbox).performClick();
        guide.findViewById(R.id.secret_true_btn).performClick();
        // Accepting stores secretallow; ShellJobsTest.openHome sets the same key so that it can
        // skip the guide.
        assertTrue(SharedPreferenceManager.getInstance().getBoolean("secretallow", false));
        Intent toLogin = shadowOf(guide).getNextStartedActivity();
        assertEquals(MagicLoginActivity.class.getName(), toLogin.getComponent().getClassName());

        final MagicLoginActivity login = Robolectric.buildActivity(MagicLoginActivity.class, toLogin).setup().get();
        final ListView users = (ListView) login.findViewById(R.id.username_list);
        // The user list is filled from the box on another thread, so the test polls the main
        // looper for up to 20 s for the one row.
        assertTrue("the box's users are listed", TestPhone.waitFor(20000, new TestPhone.Condition() {
            public boolean holds() {
                return users.getAdapter().getCount() == 1;
            }
        }));
        TestPhone.show(login, "start-login");
        // performItemClick needs a row view, and getView with a null convertView builds one for
        // position 0.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        assertTrue("logged in, home opened", TestPhone.waitFor(20000, new TestPhone.Condition() {
            public boolean holds() {
                // peek leaves the intent queued so it can still be used to build home below; get
                // would consume it and a later poll would see null.
                Intent next = shadowOf(login).peekNextStartedActivity();
                return next != null && MainHomeActivity.class.getName().equals(next.getComponent().getClassName());
            }
        }));
        // lastusername must hold the user who was tapped in the list.
        assertEquals("alice", SharedPreferenceManager.getInstance().getString("lastusername", ""));
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // The user's name must appear among home's visible texts.
        assertTrue(TestPhone.texts(home.getWindow().getDecorView()).contains("alice"));
        TestPhone.show(home, "start-home");
    }
}
