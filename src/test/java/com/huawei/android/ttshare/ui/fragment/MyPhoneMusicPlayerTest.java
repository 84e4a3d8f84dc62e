/*
 * Plays through the music screen's controls against three songs made with song(). That helper
 * writes each file and its media store row and gives the shadow media player a duration. After
 * bravo is tapped in the music tab, the test builds MusicPlayerActivity from the started intent
 * and steps through next and previous in each play mode. It pauses the screen to use the
 * notification's next button, then presses back and hands the result to home. assertPlaying ties
 * three facts together: the manager's play state, the path it is playing and the title on screen.
 * click() pauses after each press so these can settle.
 */
package com.huawei.android.ttshare.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.multiscreen.TestPhone;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytimeapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Tapping a song in My Phone opens the music screen playing it; previous and next follow the list and the chosen
 * mode; the notification's next moves the song on; back hands the playing song to the music tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPhoneMusicPlayerTest {
    /**
     * Taken from getInstance in setUp and read by assertPlaying.
     */
    private MediaPlayerManager media;
    /**
     * Set once the music screen is built; click and text read it.
     */
    private MusicPlayerActivity screen;

    @Before
    public void setUp() throws Exception {
        LocalMedia.freshPhone();
        media = MediaPlayerManager.getInstance();
    }

    @Test
    public void theTappedSongPlaysAndNextPreviousFollowTheListAndMode() throws Exception {
        song("Music/alpha.mp3", "Ann", 200000, 200000);
        // bravo's row has no duration while the player reports 150000, so the test checks that a
        // song without a row duration still plays.
        File bravo = song("Music/bravo.mp3", "Bob", null, 150000);
        song("Music/charlie.mp3", "Cy", 90000, 90000);
        MainHomeActivity home = LocalMedia.openMyPhone();
        home.mViewPager.setCurrentItem(2);
        AdapterView<?> list = LocalMedia.list(home, 2, 3);

        // Position 1 is bravo, since songs are listed in name order, as MyPhoneTabsTest also
        // expects.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<MusicPlayerActivity> controller = Robolectric.buildActivity(MusicPlayerActivity.class,
                open).setup();
        screen = controller.get();
        assertPlaying("bravo");
        assertEquals("Bob", text(R.id.music_artist));
        // The screen starts in the In order mode.
        assertEquals("In order", text(R.id.tv_music_play_info));

        click(R.id.btn_control_next);
        assertPlaying("charlie");
        click(R.id.btn_control_next);
        // In order mode, next on the last song shows this toast and keeps playing charlie.
        assertEquals("This is the last song.", ShadowToast.getTextOfLatestToast());
        assertPlaying("charlie");
        click(R.id.btn_control_pre);
        assertPlaying("bravo");

        // The mode button goes from In order to Repeat all and then to Repeat one, as the label
        // reads after each press.
        click(R.id.iv_play_mode);
        assertEquals("Repeat all", text(R.id.tv_music_play_info));
        click(R.id.btn_control_next);
        click(R.id.btn_control_next);
        // Repeat all wraps around: from bravo, next gives charlie and then alpha.
        assertPlaying("alpha");
        click(R.id.btn_control_pre);
        // Previous wraps the other way, from alpha to charlie.
        assertPlaying("charlie");
        click(R.id.iv_play_mode);
        assertEquals("Repeat one", text(R.id.tv_music_play_info));

        // the user leaves the app: the music notification shows; its next button moves the song on
        controller.pause();
        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The music notification is expected to be the first one posted.
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // Applying the RemoteViews into a parent builds a real view tree whose text and next
        // button the test can use.
        View bar = notification.contentView.apply(screen, new FrameLayout(screen));
        assertTrue(TestPhone.texts(bar).contains("charlie"));
        // Even in Repeat one, the notification's next moves charlie on to alpha.
        bar.findViewById(R.id.next_fg).performClick();
        assertPlaying("alpha");
        controller.resume();

        click(R.id.btn_control_pre);
        click(R.id.btn_control_pre);
        // Previous still moves in Repeat one: from alpha to charlie, then to bravo.
        assertPlaying("bravo");
        click(R.id.iv_back_music);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Delivers the screen's result to home as returning from it would, which lets the music
        // tab mark bravo as playing.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        View row = list.getChildAt(1);
        assertEquals(bravo.getName(), ((TextView) row.findViewById(R.id.fragment_list_item_filename)).getText()
                .toString());
        // The playing song's name is drawn in #27bec6.
        assertEquals("the playing song is marked", Color.parseColor("#27bec6"),
                ((TextView) row.findViewById(R.id.fragment_list_item_filename)).getCurrentTextColor());
    }

    private static File song(String path, String artist, Integer rowDuration, int realDuration) throws Exception {
        // rowDuration goes into the media store row and may be null; realDuration is what the
        // shadow player reports when it prepares the file.
        File file = LocalMedia.song(path, artist, rowDuration);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(realDuration, 0));
        return file;
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        // The condition never holds, so this is a fixed pause of 100 after each press.
        TestPhone.waitFor(100, new TestPhone.Condition() {
            public boolean holds() {
                return false;
            }
        });
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The phone's audio player plays the song, and the screen names it. */
    private void assertPlaying(final String title) throws Exception {
        assertTrue("playing " + title, TestPhone.waitFor(10000, new TestPhone.Condition() {
            public boolean holds() {
                // The path must end with /title.mp3, while the screen shows the title without the
                // extension.
                return media.getPlayState(2, "-1") == 2
                        && media.getPlayingInfo("-1").getPlayListItemInfo().getItemNode().getData()
                                .endsWith("/" + title + ".mp3")
                        && title.equals(text(R.id.music_name));
            }
        }));
    }
}
