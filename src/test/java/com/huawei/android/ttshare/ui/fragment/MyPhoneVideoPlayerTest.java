/*
 * Plays the middle video of three in NativePlayerActivity and drags the progress bar to its
 * middle. Every file gets a row duration from LocalMedia.video and a separate duration for the
 * shadow media player. The test accepts the first-run notice, drives the surface callbacks by
 * hand, waits for playback, checks the total time and then seeks with drag().
 */
package com.huawei.android.ttshare.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.multiscreen.TestPhone;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytimeapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Tapping a video in My Phone plays it in the video player; dragging the progress bar seeks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPhoneVideoPlayerTest {

    @Before
    public void setUp() throws Exception {
        LocalMedia.freshPhone();
    }

    @Test
    public void theTappedVideoPlaysAndSeeks() throws Exception {
        File[] videos = { LocalMedia.video("Movies/one.mp4", 60000), LocalMedia.video("Movies/two.mp4", 200000),
                LocalMedia.video("Movies/three.mp4", 30000) };
        for (File video : videos) {
            // two.mp4 gets 200000 for the player and the others get 30000, so the total time and
            // the seek target follow the chosen video.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
                    new ShadowMediaPlayer.MediaInfo(video.getName().equals("two.mp4") ? 200000 : 30000, 0));
        }
        MainHomeActivity home = LocalMedia.openMyPhone();
        home.mViewPager.setCurrentItem(1);
        AdapterView<?> list = LocalMedia.list(home, 1, 3);
        // Row 1 is two, so tapping it picks the 200000 video.
        assertEquals("two", LocalMedia.rowTexts(list, R.id.fragment_list_item_filename).get(1));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        NativePlayerActivity player = Robolectric.buildActivity(NativePlayerActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        // first video on this phone: the privacy notice, accepted
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.rigntBtn)).performClick();
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.video_player_surface);
        // The shadow surface holder only keeps the registered callbacks, so the test calls
        // surfaceCreated and surfaceChanged at 1280 by 720 itself.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface))
                .getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1280, 720);
        }
        final MediaPlayerManager media = MediaPlayerManager.getInstance();
        assertTrue("playing", TestPhone.waitFor(10000, new TestPhone.Condition() {
            public boolean holds() {
                // Waits for the same state value 2 the music tests wait for, asked here with 3
                // instead of 2.
                return media.getPlayState(3, "-1") == 2;
            }
        }));
        // The manager must be playing exactly two.mp4's path.
        assertEquals(videos[1].getPath(), media.getPlayingInfo("-1").getPlayListItemInfo().getItemNode().getData());
        final TextView total = (TextView) player.findViewById(R.id.video_player_total_time_txt);
        // On failure, the message lists every text on the player's screen.
        assertTrue(TestPhone.texts(player.getWindow().getDecorView()).toString(),
                TestPhone.waitFor(5000, new TestPhone.Condition() {
                    public boolean holds() {
                        // 200000 milliseconds is 3 minutes 20 seconds, shown as 03:20.
                        return total.getText().toString().contains("03:20");
                    }
                }));

        SeekBar progress = (SeekBar) player.findViewById(R.id.video_player_time_seekbar);
        drag(progress, 0.5f);
        assertTrue("seeked to the middle", TestPhone.waitFor(5000, new TestPhone.Condition() {
            public boolean holds() {
                int at = media.getPlayingPosition(3, "-1");
                // Half of 200000 is 100000; the window from 95000 to 110000 allows for the bar's
                // rounding and for playback moving on.
                return at >= 95000 && at <= 110000;
            }
        }));
        TestPhone.show(player, "myphone-video-player");
    }

    /** A finger on the bar, moved to the given fraction of its width, then lifted. */
    private static void drag(View bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // x is measured across the track inside the padding: for a bar 1000 wide with 20 of
        // padding on each side, 0.5 gives 20 + 960 × 0.5 = 500.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A move and a lift at the same point, 20 apart in time, complete the drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }
}
