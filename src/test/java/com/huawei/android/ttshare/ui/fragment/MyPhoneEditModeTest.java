/*
 * Drives My Phone's edit mode end to end. Photos or songs are made with LocalMedia, the home
 * activity is opened, and selectFirstTwo enters edit mode with a long press and picks the first
 * two rows. The first test shares the selection and checks the chooser's ACTION_SEND_MULTIPLE
 * intent and that returning from it leaves edit mode. It then selects again and confirms a delete,
 * checking the files, the media store rows and the grid. The second test starts a song in the
 * music screen, hands its result back to home, and expects a delete that includes the playing song
 * to be refused with a toast.
 */
package com.huawei.android.ttshare.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** My Phone's edit mode: a long press starts it, taps select, share sends the files, delete removes them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPhoneEditModeTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the phone state that
        // LocalMedia.freshPhone sets up.
        LocalMedia.freshPhone();
    }

    @Test
    public void selectedPhotosAreSharedThenDeletedWithTheirRows() throws Exception {
        // kept is made first, so by the order the share assertion expects (c, then b) it lands in
        // the grid's third cell, outside the two that get selected.
        File kept = LocalMedia.photo("DCIM/a.png");
        File b = LocalMedia.photo("DCIM/b.png");
        File c = LocalMedia.photo("DCIM/c.png");
        MainHomeActivity home = LocalMedia.openMyPhone();
        final AdapterView<?> grid = LocalMedia.list(home, 0, 3);
        View page = LocalMedia.tab(home, 0).getView();

        selectFirstTwo(home, grid);
        // After the long press and two taps, the selection bar's text must carry the count (2).
        assertTrue(TestPhone.texts(home.findViewById(R.id.selector_toolbar_layout)).toString().contains("(2)"));
        // Running the queued main-looper work first lets layout settle before the two views'
        // positions are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the tab strip sits below the selection bar", ((View) home.findViewById(R.id.icon).getParent())
                .getTop() >= home.findViewById(R.id.selector_toolbar_layout).getBottom());
        page.findViewById(R.id.fragment_op_share_rl).performClick();
        // The share button starts a chooser for a result, and the actual send intent sits inside
        // it as EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Streams follow grid order: the first two cells hold c then b, the reverse of the order
        // the files were made.
        assertEquals(Arrays.asList(Uri.fromFile(c), Uri.fromFile(b)), streams);
        // A cancelled chooser result is enough to end edit mode, so sharing does not have to
        // succeed for the bar to close.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("back from sharing, edit mode is left", View.GONE,
                home.findViewById(R.id.selector_toolbar_layout).getVisibility());

        // Edit mode ended after sharing, so it has to be entered again before deleting.
        selectFirstTwo(home, grid);
        page.findViewById(R.id.fragment_op_delete_rl).performClick();
        // The delete button asks for confirmation, and rigntBtn is the button that goes ahead.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((Button) confirm.findViewById(R.id.rigntBtn)).performClick();
        // Waits until only kept remains in the grid, with 10000 as the limit given to waitFor, and
        // asserts the result.
        assertTrue("both gone", TestPhone.waitFor(10000, new TestPhone.Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() == 1;
            }
        }));
        assertFalse(b.exists() || c.exists());
        // Each rows call counts the image rows for that file; zero for both shows the media store
        // entries went with the files.
        assertEquals(0, LocalMedia.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, b)
                + LocalMedia.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c));
        assertTrue(kept.exists());
        assertEquals(1, LocalMedia.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, kept));
        assertEquals(View.GONE, home.findViewById(R.id.selector_toolbar_layout).getVisibility());
    }

    @Test
    public void theSongThatIsPlayingIsNotDeleted() throws Exception {
        File alpha = LocalMedia.song("Music/alpha.mp3", "Ann", 200000);
        File bravo = LocalMedia.song("Music/bravo.mp3", "Bob", 200000);
        // Registers a duration of 200000 with the shadow player for alpha's path, the song this
        // test plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(alpha.getPath()),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
        LocalMedia.appOnTop();
        MainHomeActivity home = LocalMedia.openMyPhone();
        // Page 2 of the pager is the music tab.
        home.mViewPager.setCurrentItem(2);
        final AdapterView<?> list = LocalMedia.list(home, 2, 2);
        // Row 0 is alpha, the only song whose duration the shadow player has been given.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        // The music screen is built by hand from the intent home started, because Robolectric only
        // records started activities.
        MusicPlayerActivity screen = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get();
        assertTrue(TestPhone.waitFor(10000, new TestPhone.Condition() {
            public boolean holds() {
                // Waits until the player manager reports, for "-1", the same play state that
                // MyPhoneMusicPlayerTest.assertPlaying waits for.
                return MediaPlayerManager.getInstance().getPlayState(2, "-1") == 2;
            }
        }));
        screen.findViewById(R.id.iv_back_music).performClick();
        // The back button sets the screen's result, and receiveResult delivers it to home the way
        // returning from the screen would.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        // The selection is alpha, which is still playing, and bravo.
        selectFirstTwo(home, list);
        LocalMedia.tab(home, 2).getView().findViewById(R.id.fragment_op_delete_rl).performClick();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.rigntBtn)).performClick();
        // Waits, with 5000 as the limit, for exactly this toast text.
        assertTrue(TestPhone.waitFor(5000, new TestPhone.Condition() {
            public boolean holds() {
                return "A selected file is playing and cannot be deleted.".equals(
                        ShadowToast.getTextOfLatestToast());
            }
        }));
        // The refusal covers the whole selection: bravo is not playing, yet it keeps its file, its
        // row and its list entry.
        assertTrue(alpha.exists() && bravo.exists());
        assertEquals(1, LocalMedia.rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, bravo));
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Long press the first row, then tap the first two. */
    private static void selectFirstTwo(MainHomeActivity home, AdapterView<?> grid) throws Exception {
        // Calls the long-click listener directly on row 0; the only requirement is that this makes
        // the selection bar visible.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.selector_toolbar_layout).getVisibility());
        // Taps use the children that are laid out now, so rows 0 and 1 must already be on screen.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
    }
}
