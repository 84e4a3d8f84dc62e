/*
 * Drives the app in Robolectric through finding the simulated TV renderer, pushing photos, videos
 * and songs from the phone to it, and controlling playback there, checking both the app's screens
 * and the renderer's own state as read back through DlnaUniswitch. Each test begins with
 * startWithTv, which raises Wi-Fi, opens home, starts AppBackEndService from the intent home
 * queued and waits until device 1 is known. All waiting goes through within, which advances the
 * main looper in 50 ms steps between real sleeps, so the app's background threads and its delayed
 * posts both make progress. The app keeps its state in singletons (DLNAServiceManager,
 * MediaPlayerManager, DeviceManager, DlnaUniswitch) that outlive each test's application, so
 * freshPhone and stopPhone reset them around every test.
 */
package com.huawei.android.ttshare.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.base.AppBackEndService;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DLNAServiceManager;
import com.huawei.android.ttshare.util.MediaPlayerManagerUtils;
import com.huawei.multiscreen.TestPhone;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytimeapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finding a TV, pushing the phone's photos, videos and songs to it and controlling them there. The TV is the
 * renderer the DLNA stand-in simulates (device 1, "Living Room TV"); its URLs are http://127.0.0.1:49152/N.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DlnaTvTest.PhoneClock.class)
public class DlnaTvTest {
    /**
     * Gateway address handed to TestPhone.connectWifi before each test.
     */
    static final String GATEWAY = "127.0.0.30";
    /**
     * Friendly name expected of device 1, and the name the player screens show after "Playing on
     * ".
     */
    static final String TV = "Living Room TV";
    /**
     * Prefix of every URI the TV gets for an item pushed from this phone; awaitTvPlaying accepts
     * only URIs that start with it, which is how the phone's own items are told apart from another
     * controller's URI.
     */
    static final String TV_MEDIA = "http://127.0.0.1:49152/";

    /**
     * The phone's clock: SystemClock.sleep blocks as on a phone (Robolectric's only moves its clock, which
     * turns the app's 10 s device search into a busy loop).
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class PhoneClock extends ShadowPausedSystemClock {
        /**
         * Really blocks the calling thread for the time asked, then also advances Robolectric's
         * paused clock by the same amount, so code that sleeps and then reads SystemClock sees the
         * time as passed.
         */
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so a caller's loop can see it; the shadow clock
                // is still advanced below.
                Thread.currentThread().interrupt();
            }
            // Without this step the uptime clock would stand still during a real sleep, and
            // timeouts measured in uptime would never expire.
            ShadowPausedSystemClock.sleep(millis);
        }
    }

    /**
     * Set by startWithTv and destroyed in stopPhone; stays null in a test that never calls
     * startWithTv.
     */
    private ServiceController<AppBackEndService> backEnd;

    @Before
    public void freshPhone() throws Exception {
        // The app's singletons outlive Robolectric's application: stop what an earlier test started.
        DLNAServiceManager.stopDLNAService();
        // Tests switch the TV off and shorten its tracks, so both are put back to their defaults:
        // online, with 180-second tracks.
        DlnaUniswitch.setTvOnline(true);
        DlnaUniswitch.setTrackDuration(180);
        // Destroying and then getting the instance again gives a manager with no play list left
        // from an earlier test, bound to this test's application.
        MediaPlayerManager.destroyInstance();
        MediaPlayerManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Wi-Fi is connected last, after the stack is down and the player is reset.
        TestPhone.connectWifi(GATEWAY);
    }

    @After
    public void stopPhone() {
        // Destroying the service before stopping the stack keeps the service from acting on a
        // stack that is already gone.
        if (backEnd != null) {
            backEnd.destroy();
        }
        DLNAServiceManager.stopDLNAService();
    }

    /**
     * Checks that a Wi-Fi drop shorter than the app's check leaves the TV and the stack alone,
     * while a lasting drop clears the devices, stops the stack, and the TV comes back when Wi-Fi
     * does.
     */
    @Test
    public void findsTheTvWhileWifiIsUpAndDropsItWhenWifiIsLost() throws Exception {
        MainHomeActivity home = startWithTv();
        assertEquals(TV, DeviceManager.getInstance().getDeviceDMRMap().get(1).getFriendlyName());
        TestPhone.show(home, "dlna-devices");

        // a drop that is over within the app's 3 s check changes nothing
        wifi(false);
        wifi(true);
        // The condition never holds, so this only lets four seconds pass with the looper running,
        // which is longer than the app's check.
        within(4000, new TestPhone.Condition() {
            public boolean holds() {
                return false;
            }
        });
        assertTrue(DeviceManager.getInstance().getDeviceDMRMap().containsKey(1));
        String stopped = home.getString(R.string.dlna_service_stopped);
        // The latest toast must not be the service-stopped text, showing that the short drop did
        // not bring the stack down.
        assertNotEquals("the stack stayed up", stopped, ShadowToast.getTextOfLatestToast());

        wifi(false);
        // A lasting drop must empty the whole device map within six seconds.
        assertTrue("devices cleared", within(6000, new TestPhone.Condition() {
            public boolean holds() {
                return DeviceManager.getInstance().getDeviceMap().isEmpty();
            }
        }));
        // A non-zero result from a device search shows that the stack no longer runs.
        assertNotEquals("the stack is down", 0, DlnaUniswitch.getInstance().dlnaApiDmcSearchDevice());
        assertEquals(stopped, ShadowToast.getTextOfLatestToast());

        wifi(true);
        // Once Wi-Fi is back, the TV must be found again within three seconds.
        assertTrue("found again", within(3000, new TestPhone.Condition() {
            public boolean holds() {
                return DeviceManager.getInstance().getDeviceDMRMap().containsKey(1);
            }
        }));
    }

    @Test
    public void myPhonesDeviceMenuListsNoTvAndItsEntriesKeepThePhone() throws Exception {
        MainHomeActivity home = startWithTv();
        TextView title = (TextView) home.findViewById(R.id.toolbar_title);
        ListView devices = (ListView) home.findViewById(R.id.toolbar_drop_menu_list);
        // Neither row of the drop menu is the TV's name.
        assertEquals(Arrays.asList("My phone", "Other devices"), deviceList(home));
        // Every row is tried in turn; each time the menu is opened again from the title first, and
        // the title must still read "My phone" afterwards.
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            title.performClick();
            devices.performItemClick(devices.getAdapter().getView(i, null, devices), i, 0);
            assertEquals("My phone", title.getText().toString());
        }
    }

    /**
     * Each push starts from the screen of the previous one, and each wait passes the previous URI
     * so that it only succeeds once the TV has moved on to the new item.
     */
    @Test
    public void pushesAPhotoThenAVideoThenASongFromThePhone() throws Exception {
        MainHomeActivity home = startWithTv();
        File photo = storage("DCIM/Camera/beach.png");
        // Robolectric does not start activities by itself: push returns the intent the app
        // started, and the screen is built from it here.
        Intent open = push(home, item(new DLNAImageInfo(), photo, "image/png"), ImagePlayerActivity.class);
        ImagePlayerActivity viewer = Robolectric.buildActivity(ImagePlayerActivity.class, open).setup().get();
        // An empty previous URI lets any of the phone's URIs count as new.
        String photoUri = awaitTvPlaying("");
        assertEquals("Playing on " + TV, text(viewer, R.id.imagePlayer_fileIndex));

        File video = storage("Movies/holiday.mp4");
        open = push(viewer, item(new DLNAVideoInfo(), video, "video/mp4"), NativePlayerActivity.class);
        NativePlayerActivity player = Robolectric.buildActivity(NativePlayerActivity.class, open).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The dialog is answered only when it is showing and has that button, so the test goes on
        // either way.
        if (privacy != null && privacy.isShowing() && privacy.findViewById(R.id.rigntBtn) != null) {
            privacy.findViewById(R.id.rigntBtn).performClick(); // the first video asks to accept the privacy policy
        }
        String videoUri = awaitTvPlaying(photoUri);
        assertTrue(text(player, R.id.video_player_push_info_txt).contains(TV));
        assertEquals("holiday.mp4", text(player, R.id.video_player_filename_txt));

        File song = storage("Music/song.mp3");
        open = push(player, item(new DLNAAudioInfo(), song, "audio/mpeg"), MusicPlayerActivity.class);
        MusicPlayerActivity music = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get();
        // The song must replace the video's URI on the TV.
        awaitTvPlaying(videoUri);
        assertEquals("Playing on " + TV, text(music, R.id.tv_music_play_tv));
        assertEquals("song", text(music, R.id.music_name));
        TestPhone.show(music, "dlna-song");
    }

    /**
     * Plays a two-song list on the TV: pause and resume, the shown length, a seek, a volume step,
     * moving to the next song at the end, pulling playback back to the phone, and the message
     * shown when no TV is left.
     */
    @Test
    public void controlsTheSongOnTheTvPlaysTheNextAtTheEndAndSaysWhenNoTvIsThere() throws Exception {
        MainHomeActivity home = startWithTv();
        // Twenty-second tracks let the first song end within the test's waits.
        DlnaUniswitch.setTrackDuration(20);
        PlayListItemInfo first = item(new DLNAAudioInfo(), song("Music/first.mp3"), "audio/mpeg");
        PlayListItemInfo second = item(new DLNAAudioInfo(), song("Music/second.mp3"), "audio/mpeg");
        Intent open = push(home, Arrays.asList(first, second), MusicPlayerActivity.class);
        final MusicPlayerActivity music = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get();
        final String firstUri = awaitTvPlaying("");
        // The button shows the pause drawable while the song plays, so a tap pauses it.
        assertTrue(awaitButton(music, R.id.btn_control_play, R.drawable.btn_playback_pause));

        music.findViewById(R.id.btn_control_play).performClick();
        assertTrue("the TV pauses", awaitTv("PAUSED_PLAYBACK"));
        assertTrue("shows paused", awaitButton(music, R.id.btn_control_play, R.drawable.btn_playback_play));
        music.findViewById(R.id.btn_control_play).performClick();
        assertTrue("the TV plays on", awaitTv("PLAYING"));
        assertTrue("shows playing", awaitButton(music, R.id.btn_control_play, R.drawable.btn_playback_pause));

        // "00:20" follows from the twenty-second track set above.
        assertTrue("shows the length", within(4000, new TestPhone.Condition() {
            public boolean holds() {
                return "00:20".equals(text(music, R.id.tv_total_time));
            }
        }));
        // the user drags the progress bar to the middle: 0:10 of 0:20
        SeekBar progress = (SeekBar) music.findViewById(R.id.sb_music_progress);
        // The listener is taken from the shadow because setting the progress in code does not run
        // the start and stop tracking callbacks that a real drag runs.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(progress).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(progress);
        // Half of the bar's maximum stands for half of the 20-second track, which is 10 seconds.
        progress.setProgress(progress.getMax() / 2);
        drag.onStopTrackingTouch(progress);
        assertTrue("the TV is at 0:10", within(2000, new TestPhone.Condition() {
            public boolean holds() {
                // The window of 10 to 12 seconds leaves room for the TV to play on while the test
                // polls.
                return tvSeconds() >= 10 && tvSeconds() < 13;
            }
        }));
        assertTrue("shows 0:1x", within(4000, new TestPhone.Condition() {
            public boolean holds() {
                // The prefix "00:1" matches any shown time from 00:10 to 00:19.
                return text(music, R.id.tv_current_time).startsWith("00:1");
            }
        }));

        // volume up by a step of the volume bar
        music.findViewById(R.id.btn_control_volume).performClick();
        SeekBar volume = (SeekBar) music.findViewById(R.id.volume_control_bar);
        // The volume bar opens at 30 when it is first shown.
        assertEquals(30, volume.getProgress());
        // One right-arrow key on the bar moves it up by one step, so the new value is greater than
        // 30.
        volume.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        final int up = volume.getProgress();
        assertTrue(up > 30);
        assertTrue("the TV's volume goes up, and the player hears of it", within(2000, new TestPhone.Condition() {
            public boolean holds() {
                // Both the TV's reported volume and the player manager's copy must reach the new
                // value, showing the change went to the TV and was heard back.
                return DlnaUniswitch.getInstance().dlnaApiDmcGetVolume(1, 0, 6).getCurrentVolume() == up
                        && MediaPlayerManager.getInstance().getVolume() == up;
            }
        }));
        // Closing the bar, setting it to 0 and opening it again proves that the bar is reloaded
        // from the TV's volume rather than kept from before.
        music.findViewById(R.id.btn_control_volume).performClick();
        volume.setProgress(0);
        music.findViewById(R.id.btn_control_volume).performClick();
        assertEquals("the bar shows the TV's volume", up, volume.getProgress());

        // After the seek to about 10 seconds, the rest of the first song plus the time spent on
        // volume fits in 15 seconds.
        assertTrue("the next song plays at the end of the first", within(15000, new TestPhone.Condition() {
            public boolean holds() {
                // The TV's URI must differ from the first song's, it must be playing, and the
                // screen must name the second song.
                return !firstUri.equals(tvUri()) && "PLAYING".equals(tvState())
                        && "second".equals(text(music, R.id.music_name));
            }
        }));

        // pulling the song back to the phone stops it on the TV
        music.findViewById(R.id.btn_control_beam).performClick();
        assertTrue("the TV stops", awaitTv("STOPPED"));
        assertEquals(View.INVISIBLE, music.findViewById(R.id.tv_music_play_tv).getVisibility());

        // Switching the TV off empties the renderer map at once, as the next assertion checks, so
        // the beam tap that follows finds no renderer.
        DlnaUniswitch.setTvOnline(false);
        assertTrue(DeviceManager.getInstance().getDeviceDMRMap().isEmpty());
        music.findViewById(R.id.btn_control_beam).performClick();
        assertEquals(music.getString(R.string.common_no_renderer_exist), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks the two messages shown when playback on the TV ends from outside: another controller
     * setting its own URI, and the TV no longer answering.
     */
    @Test
    public void aSongTakenByAnotherPhoneOrLostWithTheTvIsTold() throws Exception {
        MainHomeActivity home = startWithTv();
        Intent open = push(home, item(new DLNAAudioInfo(), song("Music/first.mp3"), "audio/mpeg"),
                MusicPlayerActivity.class);
        final MusicPlayerActivity music = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get();
        awaitTvPlaying("");

        // another phone takes the TV, past the first seconds in which the app takes a new URI for its own
        assertTrue(awaitTvSeconds(7));
        final String other = "http://127.0.0.1:49160/other-phone.mp3";
        // Sets a URI outside the phone's prefix and plays it through the same control calls, as a
        // second controller would.
        DlnaUniswitch.getInstance().dlnaApiDMCSendSetTransportUri(1, 0, other, "<DIDL-Lite/>");
        DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(1, 0, "1");
        assertTrue("told another phone took the TV", awaitToast(music.getString(R.string.common_sync_dmr_steal)));
        assertTrue("the song comes back to the phone", within(3000, new TestPhone.Condition() {
            public boolean holds() {
                return music.findViewById(R.id.tv_music_play_tv).getVisibility() == View.INVISIBLE;
            }
        }));
        assertEquals("the other phone's song plays on", other, tvUri());
        assertEquals("PLAYING", tvState());

        // pushed again, then the TV goes away
        music.findViewById(R.id.btn_control_beam).performClick();
        awaitTvPlaying(other);
        DlnaUniswitch.setTvOnline(false);
        assertTrue("told the TV no longer answers", awaitToast(music.getString(R.string.common_sync_dmr_syncerror)));
    }

    /** The phone's home screen with the back-end service started as the system would, after the TV is found. */
    private MainHomeActivity startWithTv() throws Exception {
        wifi(true);
        final MainHomeActivity home = Robolectric.setupActivity(MainHomeActivity.class);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Home may start other services first; each call takes the next queued start, until the
        // one for AppBackEndService is reached.
        while (!AppBackEndService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // The service is created and given one start command with flags 0 and start id 1, as the
        // system would do.
        backEnd = Robolectric.buildService(AppBackEndService.class, start).create().startCommand(0, 1);
        assertTrue("the TV is found", within(5000, new TestPhone.Condition() {
            public boolean holds() {
                return DeviceManager.getInstance().getDeviceDMRMap().containsKey(1);
            }
        }));
        // Runs whatever the discovery posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Wi-Fi comes up or goes, and the system's sticky broadcast tells it. */
    private static void wifi(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        // The connectivity manager's Wi-Fi info and the broadcast carry the same NetworkInfo, so a
        // receiver that polls the manager agrees with what the broadcast told it.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // Sent as a sticky broadcast so that receivers registered later still get the latest
        // state.
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    /** Runs the main looper in step with real time until the condition holds or the time is up. */
    private static boolean within(long millis, TestPhone.Condition condition) throws Exception {
        // Checks after every 50 ms looper step and sleeps 50 ms in real time between steps, so
        // within(4000, …) runs about 40 rounds; a condition that never holds just lets the time
        // pass, and one final check runs after time is up.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.holds();
    }

    /**
     * Collects the texts of every row view, each built afresh by the adapter, so the result does
     * not depend on which rows are laid out.
     */
    private static List<String> deviceList(MainHomeActivity home) {
        ListView list = (ListView) home.findViewById(R.id.toolbar_drop_menu_list);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(TestPhone.texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /**
     * Creates the parent folders, then writes a 64 × 48 PNG filled with one colour for ".png"
     * names and 4096 zero bytes for anything else, which is enough for the app to list and push
     * the file.
     */
    private static File storage(String relative) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        if (relative.endsWith(".png")) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff3366cc);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
            out.write(new byte[4096]);
        }
        out.close();
        return file;
    }

    /** A song on the phone's storage that the phone's own player can play. */
    private static File song(String relative) throws Exception {
        // Registers the file with ShadowMediaPlayer as 20,000 ms long with no preparation delay,
        // so the phone's own player can prepare and play it.
        File file = storage(relative);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(file.getPath())), new ShadowMediaPlayer.MediaInfo(20000, 0));
        return file;
    }

    /**
     * The title is the name up to its first dot, so "song.mp3" becomes "song", the text the music
     * screen shows.
     */
    private static PlayListItemInfo item(DLNAMediaInfo info, File file, String mime) {
        info.setData(file.getPath());
        info.setName(file.getName());
        info.setTitle(file.getName().substring(0, file.getName().indexOf('.')));
        info.setMimeType(mime);
        info.setFileSize(file.length());
        return DLNAInfoUtil.convert(info);
    }

    private static Intent push(Activity from, PlayListItemInfo item, Class<?> screen) {
        return push(from, Arrays.asList(item), screen);
    }

    /**
     * The push of My Phone's edit mode (LocalBaseFragment): the TV is chosen, the items become its play list and
     * the player screen opens on it. Returns the intent that opens the screen.
     */
    private static Intent push(Activity from, final List<PlayListItemInfo> items, final Class<?> screen) {
        // A one-element array lets the anonymous callback record that it ran; the assertion after
        // the call shows that, with one TV, the callback runs before pushToOtherDevice returns.
        final boolean[] chosen = new boolean[1];
        MediaPlayerManagerUtils.pushToOtherDevice(from, false, new MediaPlayerManagerUtils.PushCallBack() {
            public void onSelectedDevice(Device device) {
                chosen[0] = true;
                // The items become the TV's play list before the push, so the player screen opens
                // on them.
                MediaPlayerManager.getInstance().setPlaylist(1, String.valueOf(device.getDeviceID()), 0, items);
                MediaPlayerManager.getInstance().pushToDMR(device.getDeviceID(), 0, false, false, screen);
            }

            public void onDMRInvalid() {
            }

            public void onSelectInvalidDevice(Device device) {
            }
        });
        assertTrue("the one TV is chosen", chosen[0]);
        // pushToDMR starts the player screen, so the next started activity is that screen's
        // intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the TV plays a URI of the phone's media server other than the given one; returns it. */
    private static String awaitTvPlaying(final String before) throws Exception {
        // All three must hold together: a phone URI, different from the previous one, and the TV
        // playing.
        assertTrue("the TV plays the new item", within(5000, new TestPhone.Condition() {
            public boolean holds() {
                return tvUri().startsWith(TV_MEDIA) && !tvUri().equals(before) && "PLAYING".equals(tvState());
            }
        }));
        return tvUri();
    }

    private static boolean awaitTvSeconds(final int seconds) throws Exception {
        // Allows three seconds over the play time awaited, so awaitTvSeconds(7) waits at most
        // 10,000 ms.
        return within(seconds * 1000 + 3000, new TestPhone.Condition() {
            public boolean holds() {
                return tvSeconds() >= seconds;
            }
        });
    }

    private static boolean awaitToast(final String text) throws Exception {
        return within(15000, new TestPhone.Condition() {
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static boolean awaitTv(final String state) throws Exception {
        return within(2000, new TestPhone.Condition() {
            public boolean holds() {
                return state.equals(tvState());
            }
        });
    }

    private static boolean awaitButton(final Activity screen, final int id, final int drawable) throws Exception {
        return within(4000, new TestPhone.Condition() {
            public boolean holds() {
                ImageView button = (ImageView) screen.findViewById(id);
                // Compares the resource the button's drawable was created from, which shows
                // whether the play or the pause picture is up.
                return shadowOf(button.getDrawable()).getCreatedFromResId() == drawable;
            }
        });
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String tvUri() {
        return DlnaUniswitch.getInstance().dlnaApiDmcGetPositionInfo(1, 0).getTrackURI();
    }

    private static int tvSeconds() {
        // Turns the TV's relative time of hours, minutes and seconds into seconds, so "0:00:10"
        // gives 0 × 3600 + 0 × 60 + 10 = 10.
        String[] t = DlnaUniswitch.getInstance().dlnaApiDmcGetPositionInfo(1, 0).getRelTime().split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    private static String tvState() {
        // The transport state is turned into a string so it can be compared with names such as
        // "PLAYING" and "STOPPED".
        return String.valueOf(DlnaUniswitch.getInstance().dlnaApiDmcGetTransportInfo(1, 0).getTranState());
    }
}
