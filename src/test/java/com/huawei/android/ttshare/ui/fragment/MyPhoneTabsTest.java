/*
 * Checks what My Phone's media tabs show for media made with LocalMedia: the order and thumbnails
 * of photos, the names of videos and songs with their artists, which small or unmeasured items are
 * left out, and the device menu under the title. Each test opens the home activity after the media
 * exist. It reads tabs 0, 1 and 2 through LocalMedia.list, passing the tab and the row count it
 * expects.
 */
package com.huawei.android.ttshare.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ImageView;

import com.huawei.multiscreen.TestPhone;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytimeapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** My Phone's photo, video and music tabs list what the phone's media store holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPhoneTabsTest {

    @Before
    public void setUp() throws Exception {
        LocalMedia.freshPhone();
    }

    @Test
    public void eachTabListsThePhonesMedia() throws Exception {
        File p1 = LocalMedia.photo("DCIM/Camera/beach.png", 0xff0000ff);
        File p2 = LocalMedia.photo("DCIM/Camera/cat.png", 0xff00ff00);
        File p3 = LocalMedia.photo("Pictures/door.png", 0xffff0000);
        LocalMedia.video("Movies/one.mp4", 60000);
        LocalMedia.video("Movies/two.mp4", 5000);
        LocalMedia.video("DCIM/Camera/three.mp4", 120000);
        LocalMedia.song("Music/alpha.mp3", "Ann", 200000);
        LocalMedia.song("Music/bravo.mp3", "Bob", null);
        LocalMedia.song("Music/charlie.mp3", "Cy", 9000);

        MainHomeActivity home = LocalMedia.openMyPhone();

        // The tag order p3, p2, p1 shows the photo grid lists files in reverse of the order they
        // were made.
        final AdapterView<?> photos = LocalMedia.list(home, 0, 3);
        List<String> shown = Arrays.asList(tag(photos, 0), tag(photos, 1), tag(photos, 2));
        assertEquals(Arrays.asList(p3.getPath(), p2.getPath(), p1.getPath()), shown);
        // Cell 0 is door, painted red, and cell 2 is beach, painted blue; the test waits until
        // both thumbnails show those colours.
        assertTrue("thumbnails drawn", TestPhone.waitFor(10000, new TestPhone.Condition() {
            public boolean holds() {
                return LocalMedia.shows(thumb(photos, 0), 0xffff0000) && LocalMedia.shows(thumb(photos, 2), 0xff0000ff);
            }
        }));

        AdapterView<?> videos = LocalMedia.list(home, 1, 3);
        // Video names appear without the extension, also in reverse of the order they were made.
        assertEquals(Arrays.asList("three", "two", "one"),
                LocalMedia.rowTexts(videos, R.id.fragment_list_item_filename));

        AdapterView<?> songs = LocalMedia.list(home, 2, 3);
        // Songs come in name order, each with its artist; bravo is listed even though its row has
        // no duration.
        assertEquals(Arrays.asList("alpha.mp3", "bravo.mp3", "charlie.mp3"),
                LocalMedia.rowTexts(songs, R.id.fragment_list_item_filename));
        assertEquals(Arrays.asList("Ann", "Bob", "Cy"), LocalMedia.rowTexts(songs, R.id.fragment_list_item_author));
        TestPhone.show(home, "myphone-photos");
    }

    @Test
    public void tinyPhotosShortClipsAndUnmeasuredVideosAreLeftOut() throws Exception {
        LocalMedia.photo("DCIM/big.png");
        // tiny.png is 1000 bytes, and its media store row is added without values; it must not
        // appear.
        File tiny = LocalMedia.bytes("DCIM/tiny.png", 1000);
        LocalMedia.row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tiny, null);
        // 8000 is the shortest song duration shown: song.mp3 at 8000 is listed and ring.mp3 at
        // 7999 is not.
        LocalMedia.song("Music/song.mp3", "Ann", 8000);
        LocalMedia.song("Music/ring.mp3", "Ann", 7999);
        // film.mp4 has duration 0 yet is listed, while broken.mp4, 100 bytes with a row added
        // without values, is not.
        LocalMedia.video("Movies/film.mp4", 0);
        File broken = LocalMedia.bytes("Movies/broken.mp4", 100);
        LocalMedia.row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, broken, null);

        MainHomeActivity home = LocalMedia.openMyPhone();
        // Of the two photos, only big.png remains.
        assertEquals(1, LocalMedia.list(home, 0, 1).getAdapter().getCount());
        assertEquals(Arrays.asList("film"), LocalMedia.rowTexts(LocalMedia.list(home, 1, 1),
                R.id.fragment_list_item_filename));
        assertEquals(Arrays.asList("song.mp3"), LocalMedia.rowTexts(LocalMedia.list(home, 2, 1),
                R.id.fragment_list_item_filename));
    }

    @Test
    public void theTitleOpensTheDeviceMenu() throws Exception {
        MainHomeActivity home = LocalMedia.openMyPhone();
        TextView title = (TextView) home.findViewById(R.id.toolbar_title);
        View menu = home.findViewById(R.id.toolbar_drop_menu);
        final ListView devices = (ListView) home.findViewById(R.id.toolbar_drop_menu_list);
        assertEquals(View.GONE, menu.getVisibility());

        title.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Gives the menu's two rows a moment to appear after it opens.
        TestPhone.waitFor(100, new TestPhone.Condition() {
            public boolean holds() {
                return devices.getChildCount() == 2;
            }
        });
        assertEquals(Arrays.asList("My phone", "Other devices"), LocalMedia.rowTexts(devices, R.id.item_name));
        devices.performItemClick(devices.getChildAt(1), 1, 0);
        // Other devices is a placeholder, so clicking it leaves the menu open.
        assertEquals("the placeholder cannot be chosen", View.VISIBLE, menu.getVisibility());
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("My phone", title.getText().toString());

        title.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The back key closes the open menu; onKeyDown is called directly on the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, menu.getVisibility());
    }

    private static ImageView thumb(AdapterView<?> grid, int i) {
        // Uses the laid-out child, so the image checked is the one drawn on screen.
        return (ImageView) grid.getChildAt(i).findViewById(R.id.fragment_grid_item_img);
    }

    private static String tag(AdapterView<?> grid, int i) {
        // A fresh row from the adapter carries the file path as its image's tag.
        return (String) grid.getAdapter().getView(i, null, grid).findViewById(R.id.fragment_grid_item_img).getTag();
    }
}
