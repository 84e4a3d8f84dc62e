/*
 * Drives the app under Robolectric from its loading screen, through login against a BoxStandIn
 * server, to a Home screen. From there it exercises the home tabs and the back key, the settings
 * switches, the analytics opt-out, posting feedback, the update check and upload-now. Each test
 * reaches Home through openHome, then drives the UI with tap, tapSwitch and back, which idle the
 * main looper so that posted work runs before the asserts. The box is started in startBox and
 * stopped in stopBox. The feedback and update servers are started inside their tests and stopped
 * in a finally block. Work done on background threads is polled with TestPhone.waitFor for up to
 * 20 seconds.
 */
package com.huawei.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.Command;
import com.huawei.android.ttshare.magicbox.PhoneMediaStore;
import com.huawei.android.ttshare.util.magicbox.BackupService;
import com.huawei.multiscreen.activity.AboutActivity;
import com.huawei.multiscreen.activity.MagicLoginActivity;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.multiscreen.activity.MainLoadingActivity;
import com.huawei.multiscreen.feedback.FeedbackActivity;
import com.huawei.mytimeapp.R;
import com.huawei.remote.client.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import standin.box.BoxStandIn;
import standin.feedback.FeedbackServer;
import standin.update.UpdateServer;

/** Home list, settings, analytics opt-in, feedback and update check, from the app's start with the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * Passed both to the BoxStandIn and to TestPhone.connectWifi, so the phone's network and the
     * box's address agree.
     */
    static final String BOX_IP = "127.0.0.10";

    /**
     * A new folder for each test; the box keeps its storage in its "box" subfolder, which is why
     * the upload test looks for the photo under box/public/alice/photos.
     */
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    /**
     * Built afresh in every startBox, so no users or files carry over from one test to the next.
     */
    private BoxStandIn box;

    /** The home screen, with closeApp kept from ending the test's JVM (it calls System.exit). */
    public static class Home extends MainHomeActivity {
        /**
         * Set by closeApp in place of exiting; the back-key test reads it to tell whether a press
         * would have closed the app.
         */
        boolean closed;

        @Override
        public void closeApp() {
            closed = true;
        }
    }

    /**
     * The box is given its user, formatted and started before the phone joins its network and the
     * app comes to the front, so the login screen in openHome can find and list it.
     */
    @Before
    public void startBox() throws Exception {
        box = new BoxStandIn(InetAddress.getByName(BOX_IP), media.newFolder("box"), "admin");
        box.addUser("alice");
        box.setFormatted(true);
        box.start();
        TestPhone.connectWifi(BOX_IP);
        TestPhone.appOnTop();
    }

    @After
    public void stopBox() {
        // Command.getInstanceForNetwork can return null, for example in a test that never reached
        // the network code, hence the check; the app's Command is destroyed before its box stops.
        Command command = Command.getInstanceForNetwork();
        if (command != null) {
            command.onDestroy();
        }
        box.stop();
    }

    /**
     * The entries are listed in tab order, so the loop index doubles as the expected child index
     * that shownTab returns.
     */
    @Test
    public void homeEntriesOpenTheirPanelsAndBackTwiceLeaves() throws Exception {
        Home home = openHome();
        int[] entries = {R.id.rl_ishare, R.id.rl_magicbox, R.id.rl_remoteclient, R.id.iv_setting, R.id.rl_wangpan};
        for (int tab = 0; tab < entries.length; tab++) {
            tap(home, entries[tab]);
            assertFalse("tab " + tab + " covers the list; " + ShadowToast.getTextOfLatestToast(),
                    panel(home).getIsLeftShow());
            assertEquals("tab " + tab + " shown", tab, shownTab(home));
            back(home);
            // Index 2 is rl_remoteclient, the only entry whose panel needs a second back press
            // before the list returns.
            if (tab == 2) {
                back(home); // the remote asks for a second press before it lets go
            }
            assertTrue("back from tab " + tab + " shows the list", panel(home).getIsLeftShow());
        }
        back(home);
        // Trace: a press at t, the next at t+3.1 s only shows exit_hint because the gap exceeds 3
        // s; a press at t+4.1 s comes 1.0 s after the previous one and closes.
        Thread.sleep(3100); // the app times the presses with the wall clock
        back(home);
        assertFalse("presses 3.1 s apart only hint", home.closed);
        assertEquals(home.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        Thread.sleep(1000);
        back(home);
        assertTrue("a second press within 3 s leaves", home.closed);
    }

    /**
     * Each upload switch must flip its stored boolean and start BackupService with backup_key 4;
     * the vibrate switch is checked through PreferenceHelper, and About must show version 2.0.0.
     */
    @Test
    public void settingsSwitchesStoreAndTellBackupAndAboutShowsTheVersion() throws Exception {
        Home home = openHome();
        tap(home, R.id.iv_setting);
        // Empties the queue of services already started, so the getNextStartedService after each
        // switch sees only the one that switch began.
        while (shadowOf(home).getNextStartedService() != null) {
            continue; // services the start-up began
        }
        // keys[i] and switches[i] belong together: switch i writes preference i.
        String[] keys = {"wifi_upload_photo", "wifi_upload_music", "wifi_upload_video"};
        int[] switches = {R.id.sb_upload_photo, R.id.sb_upload_music, R.id.sb_upload_video};
        for (int i = 0; i < keys.length; i++) {
            boolean before = SharedPreferenceManager.getInstance().getBoolean(keys[i], false);
            tapSwitch(home, switches[i]);
            assertEquals(keys[i], !before, SharedPreferenceManager.getInstance().getBoolean(keys[i], false));
            Intent backup = shadowOf(home).getNextStartedService();
            assertEquals(BackupService.class.getName(), backup.getComponent().getClassName());
            assertEquals(4, backup.getIntExtra("backup_key", 0));
        }
        // Reads the stored setting through the app's own helper, so the test checks what the
        // remote side would read, not just the switch's look.
        PreferenceHelper vibrate = new PreferenceHelper(home);
        boolean vibrating = vibrate.isVibrateEnabled();
        tapSwitch(home, R.id.sb_remote_vibrative);
        assertEquals("one tap flips vibrate", !vibrating, vibrate.isVibrateEnabled());

        home.findViewById(R.id.rl_about).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        // The About screen is built from the very intent the click started, so any extras the
        // click adds reach it.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(screen.getString(R.string.about_app_version, "2.0.0"),
                ((TextView) screen.findViewById(R.id.about_tv_version)).getText().toString());
    }

    /**
     * Counts hits before each action, so only the hits caused by that action are measured,
     * whatever start-up already sent.
     */
    @Test
    public void analyticsReachTheTrackerOnlyWhileAllowed() throws Exception {
        Home home = openHome();
        tap(home, R.id.iv_setting);
        int sent = GoogleAnalytics.getSentHits().size();
        home.findViewById(R.id.rl_about).performClick();
        List<Map<String, String>> hits = GoogleAnalytics.getSentHits();
        assertEquals(sent + 1, hits.size());
        // "&cd" is the screen-name field of the hit; the About click sends exactly one, named
        // Settings-About.
        assertEquals("Settings-About", hits.get(sent).get("&cd"));

        home.findViewById(R.id.rl_analytics).performClick();
        Dialog optIn = ShadowDialog.getLatestDialog();
        CheckBox partake = (CheckBox) optIn.findViewById(R.id.analytics_dialog_checkbox);
        // The opt-in checkbox starts checked; unchecking it and pressing the right button must
        // close the dialog and stop all later hits.
        assertTrue("allowed until refused", partake.isChecked());
        partake.setChecked(false);
        optIn.findViewById(R.id.analytics_dialog_right_btn).performClick();
        assertFalse(optIn.isShowing());
        sent = GoogleAnalytics.getSentHits().size();
        home.findViewById(R.id.rl_about).performClick();
        tap(home, R.id.rl_ishare);
        // Both a settings click and a tab change are tried, so neither path sends once the user
        // has refused.
        assertEquals("nothing sent once refused", sent, GoogleAnalytics.getSentHits().size());
    }

    @Test
    public void feedbackReachesTheServerAndEmptyTextIsRefused() throws Exception {
        // The key store is read from the test classpath and given to FeedbackServer for its TLS
        // listener on port 443.
        InputStream keys = getClass().getResourceAsStream("/standin/feedback.p12");
        FeedbackServer server = new FeedbackServer(InetAddress.getByName("127.0.0.2"), 443, keys,
                "changeit".toCharArray());
        server.start();
        try {
            Home home = openHome();
            tap(home, R.id.iv_setting);
            home.findViewById(R.id.rl_suggest).performClick();
            final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            feedback.findViewById(R.id.post_btn).performClick();
            // An empty post only shows feedback_input_null; the later assert that exactly one
            // submission exists shows it sent nothing.
            assertEquals(feedback.getString(R.string.feedback_input_null), ShadowToast.getTextOfLatestToast());

            ((EditText) feedback.findViewById(R.id.feedback_content)).setText("The list scrolls slowly");
            ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("alice@example.com");
            feedback.findViewById(R.id.post_btn).performClick();
            final String success = feedback.getString(R.string.feedback_submit_success);
            assertTrue("the app reports success", TestPhone.waitFor(20000, new TestPhone.Condition() {
                public boolean holds() {
                    return success.equals(ShadowToast.getTextOfLatestToast());
                }
            }));
            assertEquals(1, server.getSubmissions().size());
            Map<String, String> form = server.getSubmissions().get(0);
            assertEquals("The list scrolls slowly", form.get("question"));
            assertEquals("alice@example.com", form.get("contactAddress"));
            // versionID carries the short form 2.0, while sysVersion must end with the full 2.0.0.
            assertEquals("2.0", form.get("versionID"));
            assertTrue(form.get("sysVersion"), form.get("sysVersion").endsWith("Version:2.0.0"));
            // A successful post clears the text field; postFeedback relies on this to know the
            // post finished.
            assertEquals("", ((EditText) feedback.findViewById(R.id.feedback_content)).getText().toString());

            // A photo chosen, then deleted on the phone before the post: the text still goes, without it.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Registers PhoneMediaStore under the MediaStore authority, so the activity's queries
            // for image URIs reach it.
            Robolectric.buildContentProvider(PhoneMediaStore.class).create(MediaStore.AUTHORITY);
            // The first photo added takes id 1, which is why attachImage is called with 1 here and
            // 2 for the next photo.
            File gone = PhoneMediaStore.phonePhoto("DCIM/Camera/gone.png");
            attachImage(feedback, 1);
            // Both the media row and the file are removed after the photo is attached, so the post
            // must cope with a choice that no longer exists.
            feedback.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ?",
                    new String[] {gone.getPath()});
            assertTrue(gone.delete());
            postFeedback(feedback, server, "The photo went away", 2);
            assertEquals("The photo went away", server.getSubmissions().get(1).get("question"));
            // The post still succeeds, and no log field is sent at all.
            assertNull("sent without the image", server.getSubmissions().get(1).get("log"));

            // A fresh install (no MyTime folder yet): the attached photo reaches the server zipped.
            assertFalse(new File(Environment.getExternalStorageDirectory(), "MyTime").exists());
            PhoneMediaStore.phonePhoto("DCIM/Camera/bug.png");
            attachImage(feedback, 2);
            postFeedback(feedback, server, "See the photo", 3);
            String zip = server.getSubmissions().get(2).get("log");
            assertNotNull("the image zip is sent", zip);
            // ISO-8859-1 maps each char back to one byte of the same value, so the zip bytes are
            // rebuilt unchanged; its first entry must be bug.png.
            assertEquals("bug.png", new ZipInputStream(new ByteArrayInputStream(zip.getBytes("ISO-8859-1")))
                    .getNextEntry().getName());
        } finally {
            server.stop();
        }
    }

    /** Taps the add slot and comes back from the gallery with the image of the given MediaStore id. */
    private static void attachImage(FeedbackActivity feedback, long id) {
        // Clicking the slot starts the gallery activity; receiveResult answers that exact intent
        // with RESULT_OK. For id 2 the data is the external images URI followed by /2.
        feedback.findViewById(R.id.feedback_img1).performClick();
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
    }

    /** Types the text, posts it and waits for the server's submission number count and the cleared field. */
    private static void postFeedback(FeedbackActivity feedback, final FeedbackServer server, String text,
            final int count) throws Exception {
        // count is the running total the server should hold after this post, e.g. 2 after the
        // first photo test and 3 after the second; the condition also waits for the field to
        // clear.
        final EditText content = (EditText) feedback.findViewById(R.id.feedback_content);
        content.setText(text);
        feedback.findViewById(R.id.post_btn).performClick();
        assertTrue("sent and reported", TestPhone.waitFor(20000, new TestPhone.Condition() {
            public boolean holds() {
                return server.getSubmissions().size() == count && content.getText().length() == 0;
            }
        }));
    }

    @Test
    public void updateCheckSaysNoneThenShowsAndDownloadsTheNewVersion() throws Exception {
        // 150000 bytes, all 7; the same array is written back later to undo the change made before
        // the first download.
        File apk = media.newFile("mytime-2.1.0.apk");
        byte[] body = new byte[150000];
        Arrays.fill(body, (byte) 7);
        FileOutputStream out = new FileOutputStream(apk);
        out.write(body);
        out.close();
        UpdateServer server = new UpdateServer(InetAddress.getByName("127.0.0.3"), 80);
        server.setApk(apk);
        // Version code 20 matches the code the app reports in its check, as asserted below, so the
        // first manual check finds nothing newer.
        server.setVersion(20, "2.0.0");
        server.setChangeLog(Arrays.asList("Faster lists"), Arrays.asList("Faster lists"));
        server.start();
        try {
            final UpdateServer asked = server;
            Home home = openHome();
            // Home checks once without being asked, so getChecks holds one entry before any tap.
            assertTrue("home checks by itself at the first start", TestPhone.waitFor(20000, new TestPhone.Condition() {
                public boolean holds() {
                    return asked.getChecks().size() == 1;
                }
            }));
            assertEquals("20", server.getChecks().get(0).get("PackageVersionCode"));
            tap(home, R.id.iv_setting);
            home.findViewById(R.id.rl_update).performClick();
            final String none = home.getString(R.string.update_no_new_version);
            assertTrue("same version: none", TestPhone.waitFor(20000, new TestPhone.Condition() {
                public boolean holds() {
                    return none.equals(ShadowToast.getTextOfLatestToast());
                }
            }));

            // Raising the code to 21 makes the next check offer 2.1.0 in a dialog with the version
            // label and the change log.
            server.setVersion(21, "2.1.0");
            home.findViewById(R.id.rl_update).performClick();
            // Reused for both offers: it waits for a showing alert that has the update layout, not
            // just any dialog.
            TestPhone.Condition offered = new TestPhone.Condition() {
                public boolean holds() {
                    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    return dialog != null && dialog.isShowing()
                            && dialog.findViewById(R.id.update_version_label) != null;
                }
            };
            assertTrue("the new version is offered", TestPhone.waitFor(20000, offered));
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(text(offer, R.id.update_version_label).contains("2.1.0"));
            assertEquals("Faster lists", text(offer, R.id.update_detail_content));

            // The package changes on its way after the list gave its MD5: it is not installed.
            byte[] other = body.clone();
            // The first byte changes after the offer but before the download, so the downloaded
            // file no longer matches the checksum the check returned.
            other[0] = 8;
            out = new FileOutputStream(apk);
            out.write(other);
            out.close();
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The download marks its success in updateInfo under "isDownloadSuccess" plus the file
            // name; the flag is set even though the file differs.
            final SharedPreferences updateInfo = home.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
            final String done = "isDownloadSuccess" + apk.getName();
            assertTrue("downloaded", TestPhone.waitFor(20000, new TestPhone.Condition() {
                public boolean holds() {
                    return updateInfo.getBoolean(done, false);
                }
            }));
            // Runs posted work first, so an install intent, if one were started, would already be
            // queued when the loop drains it.
            ShadowLooper.idleMainLooper();
            for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null;) {
                assertFalse("a package unlike the listed one is not installed",
                        Intent.ACTION_VIEW.equals(next.getAction()));
            }
            // Writing the original bytes back makes the file match the listed checksum again, so
            // the second download may reach the installer.
            out = new FileOutputStream(apk);
            out.write(body);
            out.close();
            home.findViewById(R.id.rl_update).performClick();
            assertTrue("offered again", TestPhone.waitFor(20000, offered));
            offer = ShadowAlertDialog.getLatestAlertDialog();
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            final Home shown = home;
            assertTrue("downloaded and handed to the installer", TestPhone.waitFor(20000, new TestPhone.Condition() {
                public boolean holds() {
                    // Peeks without taking, so the intent is still there for the
                    // getNextStartedActivity below.
                    Intent next = shadowOf(shown).peekNextStartedActivity();
                    return next != null && Intent.ACTION_VIEW.equals(next.getAction());
                }
            }));
            Intent install = shadowOf(home).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The file handed to the installer has the same length as the served package.
            assertEquals(apk.length(), new File(install.getData().getPath()).length());
        } finally {
            server.stop();
        }
    }

    /**
     * Upload-now asks first (key 1) and, while a run is going, asks to cancel (key 2); the label
     * follows the service's state.
     */
    @Test
    public void uploadNowAsksThenStartsOrCancelsAndItsLabelFollowsTheService() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(PhoneMediaStore.class).create(MediaStore.AUTHORITY);
        PhoneMediaStore.phonePhoto("DCIM/Camera/p.png");
        // Where the box stores alice's photo once the upload completes; checked at the end.
        final File onBox = new File(media.getRoot(), "box/public/alice/photos/p.png");
        Home home = openHome();
        tap(home, R.id.iv_setting);
        while (shadowOf(home).getNextStartedService() != null) {
            continue;
        }
        // The label is the row's first child; its text switches between settings_upload_now and
        // settings_upload_cancel.
        final TextView label = (TextView) ((ViewGroup) home.findViewById(R.id.rl_upload_now)).getChildAt(0);
        final String uploadNow = home.getString(R.string.settings_upload_now);
        assertEquals(uploadNow, label.getText().toString());
        Intent start = confirmUploadNow(home, R.string.backup_notice_msg);
        assertEquals(1, start.getIntExtra("backup_key", 0));
        // The hold is lifted in the finally block even if an assert fails, so the running service
        // can finish.
        box.holdUploads(true); // a slow box: the run stays in its upload until the test lets go
        try {
            // The service runs only because it is built from the returned intent: the click alone
            // merely records the start.
            Robolectric.buildService(BackupService.class, start).create().startCommand(0, 1);
            final String cancel = home.getString(R.string.settings_upload_cancel);
            assertTrue("the label offers to cancel", TestPhone.waitFor(20000, new TestPhone.Condition() {
                public boolean holds() {
                    return cancel.equals(label.getText().toString());
                }
            }));
            // While a run is in progress, the same row asks the cancel question and starts the
            // service with key 2.
            assertEquals(2, confirmUploadNow(home, R.string.backup_notice_cancel_msg).getIntExtra("backup_key", 0));
        } finally {
            box.holdUploads(false);
        }
        // Passes once the label is back and p.png is on the box.
        assertTrue("the run ends and the label goes back", TestPhone.waitFor(20000, new TestPhone.Condition() {
            public boolean holds() {
                return uploadNow.equals(label.getText().toString()) && onBox.isFile();
            }
        }));
    }

    /**
     * No update or feedback server is started in this test, so both requests fail.
     */
    @Test
    public void serversOutOfReachAreReportedAsFailures() throws Exception {
        Home home = openHome();
        tap(home, R.id.iv_setting);
        home.findViewById(R.id.rl_update).performClick();
        final String failed = home.getString(R.string.update_check_failed);
        assertTrue("the check reports its failure", TestPhone.waitFor(20000, new TestPhone.Condition() {
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Searches every text in the dialog's view tree, since the failure message may sit
                // in any of its views.
                return dialog != null && dialog.isShowing()
                        && TestPhone.texts(dialog.getWindow().getDecorView()).contains(failed);
            }
        }));

        home.findViewById(R.id.rl_suggest).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final EditText content = (EditText) feedback.findViewById(R.id.feedback_content);
        content.setText("Nobody hears this");
        feedback.findViewById(R.id.post_btn).performClick();
        final String notSent = feedback.getString(R.string.feedback_submit_failed);
        assertTrue("the app reports failure", TestPhone.waitFor(20000, new TestPhone.Condition() {
            public boolean holds() {
                return notSent.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // On failure the typed text stays and the field remains enabled, unlike the success path,
        // which clears it.
        assertEquals("the text is kept", "Nobody hears this", content.getText().toString());
        assertTrue(content.isEnabled());
    }

    /** Taps upload now, checks the question, presses OK; returns the intent started for BackupService. */
    private static Intent confirmUploadNow(Home home, int question) {
        home.findViewById(R.id.rl_upload_now).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks which question was asked before confirming, so a caller can tell the start
        // question from the cancel question.
        assertEquals(home.getString(question), text(dialog, R.id.alert_tv));
        dialog.findViewById(R.id.leftBtn).performClick();
        Intent intent = shadowOf(home).getNextStartedService();
        assertEquals(BackupService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** From the launcher, with the guide already accepted: login with the box's user, then home. */
    private static Home openHome() throws Exception {
        // Set before the loading screen starts, so it goes straight to login.
        SharedPreferenceManager.getInstance().putBoolean("secretallow", true);
        MainLoadingActivity loading = Robolectric.setupActivity(MainLoadingActivity.class);
        final MagicLoginActivity login = Robolectric.buildActivity(MagicLoginActivity.class,
                shadowOf(loading).getNextStartedActivity()).setup().get();
        final ListView users = (ListView) login.findViewById(R.id.username_list);
        // The box has one user, so the list is complete once it holds a single entry.
        assertTrue("the box's users are listed", TestPhone.waitFor(20000, new TestPhone.Condition() {
            public boolean holds() {
                return users.getAdapter() != null && users.getAdapter().getCount() == 1;
            }
        }));
        // The item view is taken from the adapter, as a real tap would have one.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        assertTrue("home opened", TestPhone.waitFor(20000, new TestPhone.Condition() {
            public boolean holds() {
                // Peeks so the intent stays queued for the buildActivity call below; it waits
                // until the started activity is MainHomeActivity.
                Intent next = shadowOf(login).peekNextStartedActivity();
                return next != null && MainHomeActivity.class.getName().equals(next.getComponent().getClassName());
            }
        }));
        // Home is built from the login's intent, so the test's subclass receives the same extras
        // as the real screen.
        return Robolectric.buildActivity(Home.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** A tap on a list entry, after the half second (wall clock) the list ignores taps after one. */
    private static void tap(Home home, int id) throws InterruptedException {
        // 550 ms passes the 500 ms the list ignores after a tap, so consecutive taps are never
        // dropped.
        Thread.sleep(550);
        View entry = home.findViewById(id);
        assertNotNull(entry);
        entry.performClick();
        // Runs the work the click posted, so panels and toasts exist when the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Drives the switch by touch: a down and an up at the same point (1,1) and the same time,
     * which reads as a tap, not a drag.
     */
    private static void tapSwitch(Home home, int id) {
        View sw = home.findViewById(id);
        long now = SystemClock.uptimeMillis();
        sw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void back(Home home) {
        // Calls onKeyDown directly, then idles the looper so the panel change or toast has
        // happened on return.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /**
     * rl_main is the sliding container whose getIsLeftShow says whether the home list covers the
     * screen.
     */
    private static com.huawei.multiscreen.view.SlidingContainer panel(Home home) {
        return (com.huawei.multiscreen.view.SlidingContainer) home.findViewById(R.id.rl_main);
    }

    /** The index of the shown tab view: the sliding panel holds them in tab order. */
    private static int shownTab(Home home) {
        // Child 1 of the container holds the tab views. The method returns -1 if none is visible
        // and fails if more than one is.
        ViewGroup sliding = (ViewGroup) panel(home).getChildAt(1);
        int shown = -1;
        for (int i = 0; i < sliding.getChildCount(); i++) {
            if (sliding.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertEquals("one tab view shown", -1, shown);
                shown = i;
            }
        }
        return shown;
    }

    /**
     * Reads the text of a TextView inside a dialog; the cast fails if the id names another kind of
     * view.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
