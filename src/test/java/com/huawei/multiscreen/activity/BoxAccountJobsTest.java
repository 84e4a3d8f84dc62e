/*
 * Drives the app's box-account flows end to end under Robolectric against a BoxStandIn: automatic
 * login, login refused for a removed user, register, switch and delete accounts, the files tab,
 * disk format, and the no-box case. startBox clears the app's process-wide singletons with
 * newProcess, seeds the box with one formatted user, then puts the phone on Wi-Fi with the app in
 * front. Each test moves through the screens as a user would: startApp goes through loading and
 * the guide to login, then tap, waitForUsers and waitForHome poll TestPhone.waitFor until the
 * box's asynchronous replies reach the views. A call to newProcess partway through a test acts as
 * a restart, so later screens have only what the app saved in its preferences.
 */
package com.huawei.multiscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.Command;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.multiscreen.TestPhone;
import com.huawei.mytimeapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;

import standin.box.BoxStandIn;

/** The home box's accounts as the user meets them: auto-login, register, switch, delete, format, no box. */
@RunWith(RobolectricTestRunner.class)
public class BoxAccountJobsTest {
    /**
     * Address the box listens on; startBox also connects the phone's Wi-Fi to it, which lets the
     * app find the box.
     */
    static final String BOX_IP = "127.0.0.40";

    /**
     * No box listens at this address, so connecting the phone's Wi-Fi to it leaves the app with
     * nothing to reach.
     */
    static final String NO_BOX_IP = "127.0.0.42";

    /**
     * Root of the box's media; JUnit deletes it after each test, so the user folders and photos
     * created in one test never appear in the next.
     */
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private BoxStandIn box;

    @Before
    public void startBox() throws Exception {
        // Runs before anything starts because the app's static singletons outlive each Robolectric
        // test and could still hold the previous test's connection and settings.
        newProcess();
        // The last argument is the admin password the box checks; formatNeedsTheAdminPassword
        // types it to succeed.
        box = new BoxStandIn(InetAddress.getByName(BOX_IP), media.getRoot(), "s3cret");
        box.addUser("alice");
        // Formatted by default, so login goes straight to the user list; the format test clears
        // this before starting the app.
        box.setFormatted(true);
        box.start();
        TestPhone.connectWifi(BOX_IP);
        TestPhone.appOnTop();
    }

    @After
    public void stopBox() throws Exception {
        // Closes the app's command connection before the box stops, so no socket is left pointing
        // at the stopped box.
        newProcess();
        box.stop();
    }

    @Test
    public void nextStartLogsInByItself() throws Exception {
        // The first start logs alice in by hand; newProcess then drops everything held in memory,
        // so the second start can only use what was saved.
        MagicLoginActivity first = startApp();
        tapUser(first, "alice");
        waitForHome(first);

        newProcess();
        MagicLoginActivity next = startApp();
        MainHomeActivity home = waitForHome(next);
        // An empty user list shows that login was automatic and the list was never fetched.
        assertEquals("no user list on the next start", 0,
                ((ListView) next.findViewById(R.id.username_list)).getAdapter().getCount());
        assertTrue(TestPhone.texts(home.getWindow().getDecorView()).contains("alice"));
    }

    @Test
    public void aUserDeletedMeanwhileGetsTheLoginError() throws Exception {
        MagicLoginActivity login = startApp();
        // Waits until alice is listed, then removes her on the box before the tap, so the app's
        // list is out of date and the box must refuse the login.
        ListView users = waitForUsers(login, 1);
        box.deleteUser("alice", false);
        tap(users, 0);
        // The expected dialog text joins the formatted command error and the enter-error string,
        // in that order; the dialog must contain both.
        final String error = login.getString(R.string.cmd_execute_error, 106) + login.getString(R.string.error_to_enter);
        assertTrue("the box's unregistered answer is shown", TestPhone.waitFor(10000, new TestPhone.Condition() {
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && TestPhone.texts(dialog.getWindow().getDecorView()).contains(error);
            }
        }));
    }

    @Test
    public void registerATakenNameIsRefusedANewOneLogsIn() throws Exception {
        MagicLoginActivity login = startApp();
        waitForUsers(login, 1);
        login.findViewById(R.id.create_user_btn).performClick();
        // Robolectric only records the intent that startActivity fires, so the register screen is
        // built by hand from that intent.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        EditText name = (EditText) register.findViewById(R.id.btn_userid);
        name.setText("alice");
        register.findViewById(R.id.btn_register).performClick();
        final String taken = register.getString(R.string.user_already_exists);
        assertTrue("the box's name-taken answer is shown", TestPhone.waitFor(10000, new TestPhone.Condition() {
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && TestPhone.texts(dialog.getWindow().getDecorView()).contains(taken);
            }
        }));
        // Closes the refusal with the left button; the box's list still holding only alice shows
        // that nothing was added.
        ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
        assertEquals(Arrays.asList("alice"), box.getUsers());

        name.setText("bob");
        register.findViewById(R.id.btn_register).performClick();
        MainHomeActivity home = waitForHome(register);
        assertEquals(Arrays.asList("alice", "bob"), box.getUsers());
        // The new name is saved as lastusername, the preference that the automatic login in
        // nextStartLogsInByItself depends on.
        assertEquals("bob", SharedPreferenceManager.getInstance().getString("lastusername", ""));
        assertTrue(TestPhone.texts(home.getWindow().getDecorView()).contains("bob"));
    }

    @Test
    public void switchToAnotherUserThenDeleteOne() throws Exception {
        box.addUser("bob");
        box.addUser("carol");
        box.addUser("dave");
        // Gives alice, carol and dave a photo in their public folder but not bob, so deleting with
        // and without files gives results that can be told apart; both mkdirs and createNewFile
        // must succeed in the new temp folder.
        for (String name : Arrays.asList("alice", "carol", "dave")) {
            File photo = new File(media.getRoot(), "public/" + name + "/photos/p.png");
            assertTrue(photo.getParentFile().mkdirs() && photo.createNewFile());
        }
        MagicLoginActivity login = startApp();
        tapUser(login, "alice");
        MainHomeActivity home = waitForHome(login);
        home.findViewById(R.id.username_layout).performClick();
        // The switch screen is built from the intent the home screen fired when the user name was
        // tapped.
        SwitchAccountActivity switcher = Robolectric.buildActivity(SwitchAccountActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Four users, added in the order alice, bob, carol, dave; row 1 is bob, as the
        // lastusername check after the switch confirms.
        ListView users = waitForUsers(switcher, 4);
        tap(users, 1);
        waitForHome(switcher);
        assertEquals("bob", SharedPreferenceManager.getInstance().getString("lastusername", ""));
        // A restart with no login screen must still show bob, so the switch has to survive through
        // the saved preferences alone.
        newProcess();
        home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        assertTrue("a new process shows bob", TestPhone.texts(home.getWindow().getDecorView()).contains("bob"));

        // Built with no intent, as after the restart, and it must still list all four users.
        switcher = Robolectric.buildActivity(SwitchAccountActivity.class).setup().get();
        users = waitForUsers(switcher, 4);
        // Deletes row 0 (alice) without ticking the files box, leaving three rows.
        deleteRows(switcher, users, 3, false, 0);
        assertEquals(Arrays.asList("bob", "carol", "dave"), box.getUsers());
        assertTrue("unticked: the files stay", new File(media.getRoot(), "public/alice/photos/p.png").exists());
        // The list is now bob, carol, dave; rows 0 to 2 are tapped, but bob's row cannot be
        // selected, so only carol and dave go with their folders and one row is left.
        deleteRows(switcher, users, 1, true, 0, 1, 2);
        assertEquals("bob's own row cannot be chosen", Arrays.asList("bob"), box.getUsers());
        assertEquals("bob", users.getAdapter().getItem(0));
        assertFalse("ticked: the folders go", new File(media.getRoot(), "public/carol").exists()
                || new File(media.getRoot(), "public/dave").exists());
    }

    @Test
    public void myPhoneShowsTheFilesTabTheBoxOffers() throws Exception {
        MagicLoginActivity login = startApp();
        tapUser(login, "alice");
        MainHomeActivity home = waitForHome(login);
        // Opening the sharing entry must show the files tab; tapping it moves the pager to page
        // index 3.
        home.findViewById(R.id.rl_ishare).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.file_rl).getVisibility());
        home.findViewById(R.id.file).performClick();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void formatNeedsTheAdminPassword() throws Exception {
        // With the disk unformatted, the app should ask for the format password after start
        // instead of listing users.
        box.setFormatted(false);
        MagicLoginActivity login = startApp();
        // A wrong password gives the error toast and leaves the box unformatted.
        typeFormatPassword("guess");
        waitForToast(login.getString(R.string.format_password_error));
        assertFalse(box.isFormatted());

        typeFormatPassword("s3cret");
        waitForToast(login.getString(R.string.format_disk_succeed));
        assertTrue("the box answers 122 from now on", box.isFormatted());
        // After a successful format, login goes on to the user list, which holds alice.
        waitForUsers(login, 1);
    }

    @Test
    public void withTheBoxStoppedTheAppSaysItCannotReachIt() throws Exception {
        // With no box answering, the app still reaches home without a login; tapping the box entry
        // then shows the find-fail toast.
        TestPhone.connectWifi(NO_BOX_IP);
        MagicLoginActivity login = startApp();
        MainHomeActivity home = waitForHome(login);
        home.findViewById(R.id.rl_magicbox).performClick();
        assertEquals(home.getString(R.string.find_fail_notic), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeRestoredInANewProcessKeepsTheSavedLogin() throws Exception {
        MagicLoginActivity login = startApp();
        tapUser(login, "alice");
        waitForHome(login);
        // The uid saved at login must not be empty, otherwise the comparison after the restart
        // would prove nothing.
        String uid = SharedPreferenceManager.getInstance().getString("uid", "");
        assertFalse(uid.isEmpty());

        newProcess();
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        assertEquals(uid, SharedPreferenceManager.getInstance().getString("uid", ""));
        assertTrue(TestPhone.texts(home.getWindow().getDecorView()).contains("alice"));
    }

    /**
     * What a new app process starts from: no command connection or parser state, settings loaded
     * anew, and the preferences of this run's application (the app's singletons outlive a test).
     */
    private static void newProcess() throws Exception {
        // getInstanceForNetwork may return null, in which case no connection was ever opened and
        // there is nothing to close.
        Command command = Command.getInstanceForNetwork();
        if (command != null) {
            command.closeSocket();
        }
        // Sets the private static instances to null, so the next getInstance call builds a new
        // object; if either field is renamed, getDeclaredField throws NoSuchFieldException and
        // every test fails in setup.
        Field prefs = SharedPreferenceManager.class.getDeclaredField("sInstance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Field parser = M660XmlParser.class.getDeclaredField("mInstance");
        parser.setAccessible(true);
        parser.set(null, null);
        // Marks the application as not initialised, so the next start loads its settings again.
        DlnaApplication.setbInited(false);
    }

    /** Starts the app from the launcher, accepting the guide when it shows; returns the login screen. */
    private static MagicLoginActivity startApp() throws Exception {
        MainLoadingActivity loading = Robolectric.setupActivity(MainLoadingActivity.class);
        // The loading screen fires either the guide or the login screen, so the class named in the
        // intent decides whether the guide must be passed first.
        Intent next = shadowOf(loading).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(MainHelpGuideActivity.class.getName())) {
            MainHelpGuideActivity guide = Robolectric.buildActivity(MainHelpGuideActivity.class, next).setup().get();
            ViewPager pages = (ViewPager) guide.findViewById(R.id.helpguide_viewpager);
            // Jumps straight to the last guide page, where the don't-show-again checkbox and the
            // confirm button are tapped; confirming fires the login intent.
            pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
            guide.findViewById(R.id.noneed_notic_checkbox).performClick();
            guide.findViewById(R.id.secret_true_btn).performClick();
            next = shadowOf(guide).getNextStartedActivity();
        }
        return Robolectric.buildActivity(MagicLoginActivity.class, next).setup().get();
    }

    /**
     * Passes only when the adapter count equals count exactly, so a list with more or fewer rows
     * fails after 20 seconds.
     */
    private static ListView waitForUsers(Activity screen, final int count) throws Exception {
        final ListView users = (ListView) screen.findViewById(R.id.username_list);
        assertTrue("the box's users are listed", TestPhone.waitFor(20000, new TestPhone.Condition() {
            public boolean holds() {
                return users.getAdapter().getCount() == count;
            }
        }));
        return users;
    }

    private void tapUser(MagicLoginActivity login, String name) throws Exception {
        // Assumes the list follows the box's order; the assertion on the row's item catches a
        // mismatch before the wrong user is tapped.
        ListView users = waitForUsers(login, box.getUsers().size());
        int position = box.getUsers().indexOf(name);
        assertEquals(name, users.getAdapter().getItem(position));
        tap(users, position);
    }

    /**
     * Taps the rows in edit mode, deletes them (with their files when asked, confirming again) and
     * waits, as the user does, until the list holds the rest and the screen is back out of edit mode.
     */
    private static void deleteRows(Activity switcher, final ListView users, final int left, boolean withFiles,
            int... rows) throws Exception {
        // The first press turns on edit mode and the second, after the rows are tapped, asks for
        // confirmation; the dialog's English texts are checked word for word.
        switcher.findViewById(R.id.bottom_delete_view).performClick();
        for (int row : rows) {
            tap(users, row);
        }
        switcher.findViewById(R.id.bottom_delete_view).performClick();
        assertEquals(Arrays.asList("Delete the selected users?", "Also delete this user's files", "Cancel", "Delete"),
                TestPhone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // Ticking the files checkbox adds a second confirmation dialog, whose right button must
        // also be pressed.
        if (withFiles) {
            ShadowDialog.getLatestDialog().findViewById(R.id.alert_delete_folder_checkbox).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.rigntBtn).performClick();
        if (withFiles) { // the second dialog: delete with the files
            ShadowDialog.getLatestDialog().findViewById(R.id.rigntBtn).performClick();
        }
        // Keeps the dialog shown after confirming; the wait ends when it hides, the list has left
        // rows, and the title is back to the switch-account text, which means edit mode has ended.
        final Dialog progress = ShadowDialog.getLatestDialog();
        final TextView title = (TextView) switcher.findViewById(R.id.switch_accout_title);
        final String switchAccount = switcher.getString(R.string.switch_account);
        assertTrue("the deleted rows leave the list and the screen leaves edit mode",
                TestPhone.waitFor(10000, new TestPhone.Condition() {
                    public boolean holds() {
                        return users.getAdapter().getCount() == left && !progress.isShowing()
                                && switchAccount.equals(title.getText().toString());
                    }
                }));
    }

    private static void tap(ListView list, int position) {
        // getView with no view to reuse builds a new row, and the id passed is the position
        // itself.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Waits until the screen opens home, then opens it. */
    private static MainHomeActivity waitForHome(final Activity screen) throws Exception {
        assertTrue("home opened", TestPhone.waitFor(20000, new TestPhone.Condition() {
            public boolean holds() {
                // peekNextStartedActivity leaves the intent in place while polling;
                // getNextStartedActivity then takes it to build home, so the same intent is not
                // seen again.
                Intent next = shadowOf(screen).peekNextStartedActivity();
                return next != null && MainHomeActivity.class.getName().equals(next.getComponent().getClassName());
            }
        }));
        return Robolectric.buildActivity(MainHomeActivity.class, shadowOf(screen).getNextStartedActivity()).setup()
                .get();
    }

    /** Waits for the format dialog, types the password and presses format. */
    private static void typeFormatPassword(String password) throws Exception {
        assertTrue("the format dialog shows", TestPhone.waitFor(20000, new TestPhone.Condition() {
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Looks for the password field, so any other dialog that is showing is not taken
                // for the format dialog.
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.format_password_input) != null;
            }
        }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.format_password_input)).setText(password);
        dialog.findViewById(R.id.format_dialog_format_btn).performClick();
    }

    /**
     * Compares only the latest toast, so a toast replaced before the next poll can be missed.
     */
    private static void waitForToast(final String text) throws Exception {
        assertTrue("toast: " + text, TestPhone.waitFor(20000, new TestPhone.Condition() {
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }
}
