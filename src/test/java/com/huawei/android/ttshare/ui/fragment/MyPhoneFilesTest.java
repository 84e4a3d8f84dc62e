/*
 * Walks My Phone's file page from the storage roots into nested folders, back out through the
 * breadcrumb bar, and then into an empty folder. Files and folders are made under the phone's
 * storage with LocalMedia before the home activity opens. The test moves the pager to page 3,
 * keeps that page's view and list in fields, and reads them through names(), crumbs() and tap().
 * Pauses use waitFor with never(), a condition that never holds, so each wait simply runs to its
 * limit.
 */
package com.huawei.android.ttshare.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.huawei.multiscreen.TestPhone;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytimeapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** My Phone's file page: storage roots, folders, the breadcrumb bar and the empty view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPhoneFilesTest {
    /**
     * Set inside the test once page 3 is shown; the helpers read these fields, so they may only be
     * called after that point.
     */
    private View page;
    private AdapterView<?> list;

    @Before
    public void setUp() throws Exception {
        LocalMedia.freshPhone();
    }

    @Test
    public void foldersOpenFromTheRootsAndTheBreadcrumbLeadsBack() throws Exception {
        LocalMedia.bytes("Documents/notes.txt", 10);
        LocalMedia.bytes("Documents/Work/Reports/q1.txt", 10);
        // .hidden is made so that its absence from the Documents listing gets checked.
        LocalMedia.bytes("Documents/.hidden", 10);
        // Makes the folder Empty with nothing in it; x itself is never written.
        LocalMedia.storage("Empty/x").getParentFile().mkdirs();
        MainHomeActivity home = LocalMedia.openMyPhone();
        // the Files tab is not shown in the strip (no folder capability); the user swipes past Music
        home.mViewPager.setCurrentItem(3);
        // Advancing the main looper by one second lets the switch to page 3 finish before its view
        // is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        page = LocalMedia.tab(home, 3).getView();
        list = (AdapterView<?>) page.findViewById(R.id.fragment_list);
        TestPhone.waitFor(200, never());

        assertTrue(names().contains("Phone storage"));
        tap("Phone storage");
        // Inside Phone storage only the top folders show: Documents and Empty.
        assertEquals(Arrays.asList("Documents", "Empty"), names());
        assertEquals(Arrays.asList("Phone storage"), crumbs());
        assertEquals("the root crumb has a word", Arrays.asList("Storage"),
                TestPhone.texts(page.findViewById(R.id.fragment_file_navbar_root)));

        tap("Documents");
        // notes.txt and Work are listed, but .hidden is not.
        assertEquals(Arrays.asList("notes.txt", "Work"), names());
        assertTrue("the row's name column shows the name",
                list.getChildAt(0).findViewById(R.id.fragment_list_item_filename).getWidth() > 0);
        tap("Work");
        assertEquals(Arrays.asList("Reports"), names());
        // The crumbs read oldest to newest, from lastfolder_3 down to lastfolder_1.
        assertEquals(Arrays.asList("Phone storage", "Documents", "Work"), crumbs());

        // lastfolder_2 holds Documents, so tapping it lists Documents again.
        page.findViewById(R.id.fragment_file_navbar_lastfolder_2).performClick();
        assertEquals(Arrays.asList("notes.txt", "Work"), names());
        // After that, lastfolder_3 leads back to the Phone storage listing.
        page.findViewById(R.id.fragment_file_navbar_lastfolder_3).performClick();
        assertEquals(Arrays.asList("Documents", "Empty"), names());
        // The root crumb goes above every storage, where Phone storage is listed again.
        page.findViewById(R.id.fragment_file_navbar_root).performClick();
        assertTrue(names().contains("Phone storage"));
        tap("Phone storage");

        tap("Empty");
        TestPhone.waitFor(200, never());
        // An empty folder gives zero rows and shows the empty view with the words No files.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_empty).getVisibility());
        assertTrue(TestPhone.texts(page).contains("No files"));
        TestPhone.show(home, "myphone-files-empty");
    }

    private List<String> names() throws Exception {
        // A short pause before reading lets the list catch up with the last tap or crumb click.
        TestPhone.waitFor(100, never());
        return LocalMedia.rowTexts(list, R.id.fragment_list_item_filename);
    }

    private List<String> crumbs() {
        List<String> out = new java.util.ArrayList<String>();
        int[] ids = { R.id.fragment_file_txt_lastfolder_3, R.id.fragment_file_txt_lastfolder_2,
                R.id.fragment_file_txt_lastfolder_1 };
        int[] boxes = { R.id.fragment_file_navbar_lastfolder_3, R.id.fragment_file_navbar_lastfolder_2,
                R.id.fragment_file_navbar_lastfolder_1 };
        for (int i = 0; i < ids.length; i++) {
            // Only visible crumb boxes count, so the result is as long as the folder depth shown.
            if (page.findViewById(boxes[i]).getVisibility() == View.VISIBLE) {
                out.add(((TextView) page.findViewById(ids[i])).getText().toString());
            }
        }
        return out;
    }

    private void tap(String name) throws Exception {
        // The name has to be listed; otherwise indexOf gives -1 and that position is passed on.
        int position = names().indexOf(name);
        // The row view comes from the adapter, not from the list's children, so a row that is not
        // laid out can still be tapped.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private static TestPhone.Condition never() {
        return new TestPhone.Condition() {
            public boolean holds() {
                return false;
            }
        };
    }
}
