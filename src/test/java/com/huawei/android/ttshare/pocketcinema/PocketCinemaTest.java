package com.huawei.android.ttshare.pocketcinema;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.huawei.android.ttshare.magicbox.PhoneMediaStore;
import com.huawei.android.ttshare.pocketcinema.info.DataBaseInfo;
import com.huawei.multiscreen.TestPhone;
import com.huawei.multiscreen.activity.MagicLoginActivity;
import com.huawei.multiscreen.activity.MainHomeActivity;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.box.BoxStandIn;

/**
 * The box's video shelf as the user reaches it: logged in to the stand-in box, the shelf entry of the home list
 * opens the new-files tab (the box's videos) beside the downloaded tab (the phone's download folder).
 */
@RunWith(RobolectricTestRunner.class)
public class PocketCinemaTest {
    static final String BOX_IP = "127.0.0.60";

    private static final String SHELF_URL = "http://" + BOX_IP + "/mnt/sda/sda1/shelf/";

    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private BoxStandIn box;

    private MainHomeActivity home;

    @Before
    public void startBox() throws Exception {
        // Closed first as well, since a previous test that failed before its @After could leave
        // singleton channels pointing at a box that no longer exists.
        endChannels();
        box = new BoxStandIn(InetAddress.getByName(BOX_IP), media.getRoot(), "admin");
        box.addUser("alice");
        box.setFormatted(true);
        box.start();
        TestPhone.connectWifi(BOX_IP);
        // Mounted storage with registered block counts lets the app find its storage present, with
        // free blocks on it, before any download or listing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void stopBox() {
        // The app's channels are shut before the box stops, so they are not left talking to a
        // closed endpoint.
        endChannels();
        box.stop();
    }

    /** The app's process ends with a test: its command channels to the box go down with it. */
    private static void endChannels() {
        // Two separate Command classes, one per package, each keep their own instance, so both
        // must be ended.
        if (Command.getInstanceForNetwork() != null) {
            Command.getInstanceForNetwork().onDestroy();
        }
        if (com.huawei.android.ttshare.magicbox.Command.getInstanceForNetwork() != null) {
            com.huawei.android.ttshare.magicbox.Command.getInstanceForNetwork().onDestroy();
        }
    }

    @Test
    public void theNewFilesTabListsTheShelfWithSizes() throws Exception {
        shelfOfThree();
        ListView list = openShelf(3);
        // Sizes show how the list formats bytes: 3000 bytes is 3000/1024 = 2.93KB, 2·1024·1024
        // bytes is 2MB, and 100 bytes, being under 1 KB, is "100byte". Each row contributes its
        // name and then its size.
        assertEquals(Arrays.asList("a.mp4", "2.93KB", "b.mkv", "2MB", "c.avi", "100byte"), rows(list));
    }

    @Test
    public void tappingAVideoPlaysItFromTheBox() throws Exception {
        shelfOfThree();
        ListView list = openShelf(3);
        // Row 1 is b.mkv because the shelf lists in the order a, b, c, as the test above shows.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse(SHELF_URL + "b.mkv"), play.getData());
        assertEquals("video/*", play.getType());
        assertEquals("b.mkv", play.getStringExtra("FILE_TITLE"));
    }

    @Test
    public void aDownloadLandsInTheDownloadFolderAndTheBoxHearsOfIt() throws Exception {
        shelfOfThree();
        final ListView list = openShelf(3);
        // A plain tap would play the video, so select enters choice mode with a long press before
        // the download button is pressed.
        select(list, 1);
        fragment(0).getView().findViewById(R.id.fragment_op_download_rl).performClick();
        final File saved = new File(Environment.getExternalStorageDirectory(), "PocketCinema/download/b.mkv");
        // Both the file and the row's "Downloaded" label must appear, because the file can exist
        // before the transfer has finished and the row has updated.
        assertTrue("downloaded", TestPhone.waitFor(20000, new TestPhone.Condition() {
            public boolean holds() {
                return saved.isFile() && rows(list).contains("Downloaded");
            }
        }));
        // The shelf files carry distinct byte patterns from video(), so equal arrays show the
        // whole file arrived unaltered.
        assertArrayEquals(bytes(new File(media.getRoot(), "shelf/b.mkv")), bytes(saved));

        pager().setCurrentItem(1);
        final ListView downloaded = (ListView) fragment(1).getView().findViewById(R.id.fragment_list);
        assertTrue(TestPhone.waitFor(5000, new TestPhone.Condition() {
            public boolean holds() {
                return rows(downloaded).equals(Arrays.asList("b.mkv", "2MB"));
            }
        }));
        // In the downloaded tab, playback points at the local file rather than the box's URL.
        downloaded.performItemClick(downloaded.getAdapter().getView(0, null, downloaded), 0, 0);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.fromFile(saved), play.getData());
        assertEquals("b.mkv", play.getStringExtra("FILE_TITLE"));

        assertTrue("the box hears of it", TestPhone.waitFor(5000, new TestPhone.Condition() {
            public boolean holds() {
                return box.isReportedDownloaded("b.mkv");
            }
        }));
        // The box now answers the reopened shelf with b.mkv among this phone's downloaded videos.
        home = Robolectric.buildActivity(MainHomeActivity.class, home.getIntent()).setup().get();
        assertEquals(Arrays.asList("a.mp4", "2.93KB", "c.avi", "100byte", "Downloaded", "b.mkv", "2MB"),
                rows(openShelf(3)));
    }

    @Test
    public void deletingTwoVideosTwiceOnTheBoxAndOnThePhoneKeepsEachListInStep() throws Exception {
        shelfOfThree();
        // Five shelf files in all, hence openShelf(5). The media store provider is registered
        // because deletes on the phone side may touch MediaStore.
        video("d.mp4", 10);
        video("e.mp4", 20);
        Robolectric.buildContentProvider(PhoneMediaStore.class).create(MediaStore.AUTHORITY);
        File downloads = new File(Environment.getExternalStorageDirectory(), "PocketCinema/download");
        downloads.mkdirs();
        for (int i = 1; i <= 4; i++) {
            File f = new File(downloads, "v" + i + ".mp4");
            new FileOutputStream(f).close();
            // Modification times fall with the index: v1 gets 4,000,000 ms and v4 gets 1,000,000
            // ms. Deleting rows 0 and 1 below leaves v3 and v4 only if the tab lists the newest
            // first.
            f.setLastModified(1000000L * (5 - i));
        }
        ListView shelf = openShelf(5);
        // Rows 0 and 1 are a.mp4 and b.mkv, so c, d and e must remain both in the box's shelf
        // folder and in the list.
        deleteInStep(0, shelf, new File(media.getRoot(), "shelf"), 0, 1, "c.avi", "d.mp4", "e.mp4");
        assertEquals(Arrays.asList("c.avi", "100byte", "d.mp4", "10byte", "e.mp4", "20byte"), rows(shelf));
        // Rows 0 and 2 of c, d, e are c.avi and e.mp4, leaving only d.mp4.
        deleteInStep(0, shelf, new File(media.getRoot(), "shelf"), 0, 2, "d.mp4");

        pager().setCurrentItem(1);
        final ListView downloaded = (ListView) fragment(1).getView().findViewById(R.id.fragment_list);
        // The tab is read only once it is shown with all four local files loaded; otherwise the
        // deletes below could pick rows from a partial list.
        assertTrue(TestPhone.waitInStep(downloaded, 5000, new TestPhone.Condition() {
            public boolean holds() {
                return downloaded.getVisibility() == View.VISIBLE && downloaded.getAdapter().getCount() == 4;
            }
        }));
        // Deleting v1 and v2 leaves the two oldest files; the second call empties the folder and
        // the list.
        deleteInStep(1, downloaded, downloads, 0, 1, "v3.mp4", "v4.mp4");
        deleteInStep(1, downloaded, downloads, 0, 1);
    }

    /** Chooses two rows of a tab and deletes them; the list follows the folder with no change off the UI thread. */
    private void deleteInStep(int tab, final ListView list, final File folder, int row, int other,
            final String... left) throws Exception {
        // Rows are chosen with select and then a second tap, then the delete button, then the
        // confirm button of the dialog it opens; skipping the confirm deletes nothing.
        select(list, row);
        list.performItemClick(list.getAdapter().getView(other, null, list), other, other);
        fragment(tab).getView().findViewById(R.id.fragment_op_delete_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.transferrecord_dialog_delete_bt).performClick();
        assertTrue(TestPhone.waitInStep(list, 10000, new TestPhone.Condition() {
            public boolean holds() {
                List<String> listed = new java.util.ArrayList<String>();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    listed.add(TestPhone.texts(list.getAdapter().getView(i, null, list)).get(0));
                }
                // Both sides are sorted before comparing, so only the set of remaining names
                // counts, not the list's order. The first text of each row is its file name.
                Collections.sort(listed);
                return sorted(folder.list()).equals(Arrays.asList(left)) && listed.equals(Arrays.asList(left));
            }
        }));
    }

    @Test
    public void anEmptyShelfShowsTheEmptyView() throws Exception {
        // The folder exists but is empty, so the box answers with no videos rather than failing.
        new File(media.getRoot(), "shelf").mkdirs();
        home = home();
        home.findViewById(R.id.rl_wangpan).performClick();
        final View tab = fragment(0).getView();
        // The loading view must be gone too, otherwise the empty view could be caught while a load
        // is still running.
        assertTrue(TestPhone.waitFor(10000, new TestPhone.Condition() {
            public boolean holds() {
                return tab.findViewById(R.id.fragment_loading).getVisibility() == View.GONE
                        && tab.findViewById(R.id.fragment_empty).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(View.GONE, tab.findViewById(R.id.fragment_list).getVisibility());
        assertTrue(TestPhone.texts(tab).contains(home.getString(R.string.no_pocket_cube)));
    }

    @Test
    public void withoutWifiTheReloadedTabShowsItsEmptyView() throws Exception {
        shelfOfThree();
        openShelf(3);
        // The app's running task is set to home so the app treats itself as in front and shows its
        // toast.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = home.getComponentName();
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi entry is replaced with a disconnected one, which is what the reload
        // checks.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
                NetworkInfo.State.DISCONNECTED));
        // Moving to tab 1 and back makes tab 0 load again, now with Wi-Fi off.
        pager().setCurrentItem(1);
        pager().setCurrentItem(0);
        final View tab = fragment(0).getView();
        assertTrue(TestPhone.waitFor(5000, new TestPhone.Condition() {
            public boolean holds() {
                return tab.findViewById(R.id.fragment_empty).getVisibility() == View.VISIBLE;
            }
        }));
        // The toast confirms the empty view is due to the missing Wi-Fi and not an empty shelf.
        assertEquals(home.getString(R.string.wifi_isoff), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tab.findViewById(R.id.fragment_list).getVisibility());
    }

    @Test
    public void eachListedVideoKeepsOnlyItsOwnFields() throws Exception {
        // The first item has every field and the second only a path, so any value carried over
        // from the first would show up in the second.
        String xml = "<root><item><path>/mnt/sda/sda1/shelf/a.mp4</path><size>3000</size><date>05/13 10:00</date>"
                + "</item><item><path>/mnt/sda/sda1/shelf/b.mkv</path></item></root>";
        PocketCinemaXmlParser parser = PocketCinemaXmlParser.getInstance(RuntimeEnvironment.getApplication());
        parser.readXMLToDataBaseInfo(new ByteArrayInputStream(xml.getBytes("UTF-8")), 1);
        List<DataBaseInfo> videos = parser.getlistinfo();
        assertEquals(2, videos.size());
        assertEquals("a.mp4", videos.get(0).getTitle());
        assertEquals(3000, videos.get(0).getFileSize());
        assertEquals("05/13 10:00", videos.get(0).getmDateName());
        assertEquals("b.mkv", videos.get(1).getTitle());
        // A missing size reads as 0 and a missing date as null, and the title is the last segment
        // of the path.
        assertEquals(0, videos.get(1).getFileSize());
        assertEquals(null, videos.get(1).getmDateName());
    }

    /** Each command channel closes even when its receive thread has already ended, as it can once stopped. */
    @Test
    public void bothChannelsCloseAfterTheirReceiveThreadsHaveEnded() throws Exception {
        shelfOfThree();
        openShelf(3);
        final Command shelf = Command.getInstanceForNetwork();
        ReceiveThread shelfReceiving = (ReceiveThread) receiveThread(shelf);
        // The thread is stopped and joined first, so closeSocket then runs on a channel whose
        // receive thread is already over.
        shelfReceiving.stopRecevThread();
        shelfReceiving.join(5000);
        // A close that hangs fails the assertion instead of blocking the test.
        assertTrue("the shelf's channel closes", closes(shelf, new Runnable() {
            public void run() {
                shelf.closeSocket();
            }
        }));
        final com.huawei.android.ttshare.magicbox.Command boxChannel =
                com.huawei.android.ttshare.magicbox.Command.getInstanceForNetwork();
        com.huawei.android.ttshare.magicbox.ReceiveThread boxReceiving =
                (com.huawei.android.ttshare.magicbox.ReceiveThread) receiveThread(boxChannel);
        boxReceiving.stopRecevThread();
        boxReceiving.join(5000);
        assertTrue("the box's channel closes", closes(boxChannel, new Runnable() {
            public void run() {
                boxChannel.closeSocket();
            }
        }));
    }

    private static Field receiveField(Object channel) throws Exception {
        // getDeclaredField looks only at the object's own class, so both Command classes must
        // declare mReceiveThread themselves.
        Field field = channel.getClass().getDeclaredField("mReceiveThread");
        field.setAccessible(true);
        return field;
    }

    private static Thread receiveThread(Object channel) throws Exception {
        return (Thread) receiveField(channel).get(channel);
    }

    /** A close still waiting after 5 s has the channel's receive thread let go, so the test's end can close it. */
    private static boolean closes(Object channel, Runnable close) throws Exception {
        // A daemon thread means a close that never returns cannot keep the JVM from exiting. join
        // waits at most 5 s, and isAlive afterwards tells a finished close from a hung one.
        Thread closing = new Thread(close);
        closing.setDaemon(true);
        closing.start();
        closing.join(5000);
        boolean closed = !closing.isAlive();
        if (!closed) {
            receiveField(channel).set(channel, null);
        }
        return closed;
    }

    private void shelfOfThree() throws Exception {
        video("a.mp4", 3000);
        // Three sizes that exercise the byte, KB and MB formats.
        video("b.mkv", 2 * 1024 * 1024);
        video("c.avi", 100);
    }

    private void video(String name, int size) throws Exception {
        File f = new File(media.getRoot(), "shelf/" + name);
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            // The bytes depend on position and name length, so files of equal size still differ
            // and a truncated or mixed-up copy fails the byte comparison.
            b[i] = (byte) (i * 7 + name.length());
        }
        FileOutputStream out = new FileOutputStream(f);
        out.write(b);
        out.close();
    }

    /** Logs in to the box through the login screen (picking alice, unless it logs her in again) and opens home. */
    private MainHomeActivity home() throws Exception {
        final MagicLoginActivity login = Robolectric.buildActivity(MagicLoginActivity.class).setup().get();
        final ListView users = (ListView) login.findViewById(R.id.username_list);
        final TestPhone.Condition atHome = new TestPhone.Condition() {
            public boolean holds() {
                Intent next = shadowOf(login).peekNextStartedActivity();
                return next != null && MainHomeActivity.class.getName().equals(next.getComponent().getClassName());
            }
        };
        // The wait ends either when the single registered user is listed or when login went
        // straight to home on its own. Its result is unchecked here because the assertion below
        // catches both failures.
        TestPhone.waitFor(20000, new TestPhone.Condition() {
            public boolean holds() throws Exception {
                return users.getAdapter().getCount() == 1 || atHome.holds();
            }
        });
        if (!atHome.holds()) {
            // Tapping the only user logs in; skipped when the app already moved on, since the list
            // may then be gone.
            users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        }
        assertTrue("logged in", TestPhone.waitFor(20000, atHome));
        // Home is built from the intent login started, so it gets whatever extras the login put
        // there.
        return Robolectric.buildActivity(MainHomeActivity.class, shadowOf(login).getNextStartedActivity()).setup()
                .get();
    }

    /** Taps the shelf entry of the home list and waits for the new-files tab to list n videos. */
    private ListView openShelf(final int n) throws Exception {
        // The login runs once per test; later calls reuse the same home until a test replaces it.
        if (home == null) {
            home = home();
        }
        home.findViewById(R.id.rl_wangpan).performClick();
        // The shelf entry switches home to tab 4; a different tab means the click went elsewhere.
        assertEquals(4, home.getCurrentTab());
        final ListView list = (ListView) fragment(0).getView().findViewById(R.id.fragment_list);
        assertTrue("the shelf is listed", TestPhone.waitFor(10000, new TestPhone.Condition() {
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() == n
                        && list.getVisibility() == View.VISIBLE;
            }
        }));
        return list;
    }

    private ViewPager pager() {
        return (ViewPager) home.findViewById(R.id.pager_pocketcinema);
    }

    private Fragment fragment(int tab) {
        // Tab 0 is the shelf and tab 1 the downloaded files; the fragment is reached through the
        // pager's own adapter.
        return (Fragment) pager().getAdapter().instantiateItem(pager(), tab);
    }

    /** A long press starts the choice, a tap picks the row. */
    private static void select(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        // The long-click listener is called directly, since the list has no performLongClick for a
        // given row. The tap that follows then marks the row as chosen.
        list.getOnItemLongClickListener().onItemLongClick(list, view, row, row);
        list.performItemClick(view, row, row);
    }

    /** The texts of the list's rows as drawn by its adapter. */
    private static List<String> rows(ListView list) {
        List<String> texts = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // All texts of each row are collected, so one row yields several entries, for example
            // name and then size.
            texts.addAll(TestPhone.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static List<String> sorted(String[] names) {
        // The array is sorted in place and then wrapped, not copied.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static byte[] bytes(File f) throws Exception {
        RandomAccessFile in = new RandomAccessFile(f, "r");
        try {
            // The whole file is read at once; its length is cast to int.
            byte[] b = new byte[(int) in.length()];
            in.readFully(b);
            return b;
        } finally {
            in.close();
        }
    }
}
