/*
 * Runs the app under Robolectric against a BoxStandIn that serves a temporary media folder, and
 * checks browsing, playback, deletion, download, upload and backup from end to end. The box starts
 * once for the class and stays up, while fillBox clears the previous test's command channel and
 * download list before each test. It also rewrites the fixture files with fixed dates and sizes,
 * and points the phone's Wi-Fi and download storage at the box. Each test logs in through
 * loginHome, which stores homeController, and then moves through the box pages with page, showTab
 * and select. The box answers on its own threads and the app posts delayed work, so every wait
 * goes through await, which moves the main looper's clock forward while it polls in real time.
 */
package com.huawei.android.ttshare.magicbox;

import static com.huawei.android.ttshare.magicbox.PhoneMediaStore.phonePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.fragment.photodateframent.PhotoDateShowActivity;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.DownloadFragment;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.TransferRecordActivity;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.android.ttshare.util.magicbox.BackupService;

import com.huawei.multiscreen.TestPhone;
import com.huawei.multiscreen.activity.MagicLoginActivity;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytimeapp.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.box.BoxStandIn;

/** The home box's jobs from the box tab: browse, play, delete, download, upload and backup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicBoxJobsTest {
    /**
     * The box binds to this address and the phone's Wi-Fi is pointed at it; the play URLs the
     * tests expect are built from it.
     */
    static final String BOX_IP = "127.0.0.50";

    /** The box's media folder; the box runs for the whole class, as the app keeps its connection. */
    @ClassRule
    public static TemporaryFolder media = new TemporaryFolder();

    /**
     * Shared by every test: startBox starts it and stopBox stops it. The spinner test also stops
     * it and starts it again, so a failing assertion there must not leave it down.
     */
    private static BoxStandIn box;

    /**
     * Reassigned by each loginHome to the latest home's controller; the red-dot test uses it to
     * pause and resume that activity.
     */
    private ActivityController<MainHomeActivity> homeController;

    @BeforeClass
    public static void startBox() throws Exception {
        // Serves the class rule's folder, so every file the tests write or delete under media is
        // what the app sees on the box. alice is the only user added before start, and the login
        // screen waits for a list of one user.
        box = new BoxStandIn(InetAddress.getByName(BOX_IP), media.getRoot(), "admin");
        box.addUser("alice");
        box.setFormatted(true);
        box.start();
    }

    @AfterClass
    public static void stopBox() {
        box.stop();
    }

    /** Each test is one run of the app's process: its command channel and download list end with it. */
    @After
    public void endProcess() {
        // The first test of a run finds no channel yet, hence the null check.
        if (Command.getInstanceForNetwork() != null) {
            Command.getInstanceForNetwork().onDestroy();
        }
        // Download records from an earlier test would otherwise show in records(home, 1), whose
        // first row is expected to read "Downloading: 0 Done:".
        DownloadManager.getInstance().clearAllDownloadData();
    }

    @Before
    public void fillBox() throws Exception {
        // Calling the cleanup here as well means the first test in the class also starts with no
        // channel and an empty download list, whatever ran before in the same process.
        endProcess();
        // Only the contents are cleared, not the box. The public folder is included because
        // uploads land there, so an upload from one test cannot show up in another.
        for (String dir : new String[] {"photos", "music", "videos", "files", "public"}) {
            BoxStandIn.deleteAll(new File(media.getRoot(), dir));
        }
        // a and b share a date and fall in one date row, and c sits alone in an older month. The
        // tests count rows and cells on exactly this layout, and each photo has its own fill
        // colour so shows can tell the thumbnails apart.
        photo("photos/a.jpg", "2013-05-13", 0xffff0000);
        photo("photos/b.jpg", "2013-05-13", 0xff00ff00);
        photo("photos/c.jpg", "2012-11-02", 0xff0000ff);
        // One song, one video and two files. The tests expect the files tab to list newest first,
        // so report.pdf, dated one day later, comes before notes.txt.
        file("music/song.mp3", "2013-01-01", 3000);
        file("videos/clip.mp4", "2013-01-01", 5000);
        file("files/notes.txt", "2013-01-01", 700);
        file("files/report.pdf", "2013-01-02", 90000);
        // Joins the phone to Wi-Fi at the box's address, before any activity is built.
        TestPhone.connectWifi(BOX_IP);
        // Download paths are on external storage, so it has to read as mounted before the download
        // folder is made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(FusionField.getDownloadSavePath()).mkdirs();
        // Registers a StatFs result for the download folder with all 100000 blocks free, so any
        // free-space query on that path sees room.
        ShadowStatFs.registerStats(FusionField.getDownloadSavePath(), 100000, 100000, 100000);
    }

    /**
     * The photos tab groups photos into rows by date, with each row labelled by its day and then
     * its year/month. Tapping a row's date opens a picker, and choosing the year view there
     * regroups the rows by year.
     */
    @Test
    public void browsePhotosByDateFoldersAndDrillDownByYear() throws Exception {
        MainHomeActivity home = openBox();
        final ListView dates = (ListView) page(home, 0).getView().findViewById(R.id.fragment_list_photo);
        assertTrue(await(10000, new Condition() {
            public boolean holds() {
                // Texts come in row order: "13" and "2013/05" label the row of a and b, and "02"
                // and "2012/11" label c's row.
                return TestPhone.texts(dates).equals(Arrays.asList("13", "2013/05", "02", "2012/11"))
                        && photosIn(dates, 0) == 2;
            }
        }));
        assertEquals(1, photosIn(dates, 1));
        // Thumbnails load after the rows appear. Each cell is checked against the fill colour of
        // its own photo, so a mix-up between a and b fails.
        assertTrue("thumbnails shown", await(10000, new Condition() {
            public boolean holds() {
                return shows(dates, 0, R.id.imgdetail1, 0xffff0000) && shows(dates, 0, R.id.imgdetail2, 0xff00ff00)
                        && shows(dates, 1, R.id.imgdetail1, 0xff0000ff);
            }
        }));

        // The tap starts PhotoDateShowActivity for a result, with the row's date passed as the
        // DATE extra.
        dates.getChildAt(0).findViewById(R.id.grid_date1).performClick();
        Intent toDates = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("2013-05-13", toDates.getStringExtra("DATE"));
        // The picker is built on its own from the captured intent; Robolectric records the start
        // but does not open the activity.
        PhotoDateShowActivity picker = Robolectric.buildActivity(PhotoDateShowActivity.class, toDates).setup().get();
        // text3 switches the picker to its year list, which is page 2 of its pager and should hold
        // 2013 and 2012.
        picker.findViewById(R.id.text3).performClick();
        ViewPager pages = (ViewPager) picker.findViewById(R.id.vPager);
        // instantiateItem returns the fragment the adapter already made for page 2, so its view is
        // the live one.
        final ListView years = (ListView) ((Fragment) pages.getAdapter().instantiateItem(pages, 2)).getView()
                .findViewById(R.id.fragment_list);
        assertTrue(await(10000, new Condition() {
            public boolean holds() {
                return years.getAdapter() != null && years.getAdapter().getCount() == 2;
            }
        }));
        TestPhone.show(picker, "box-photo-years");
        // Row 1 is 2012, the older year; choosing it finishes the picker with the year as its
        // result.
        years.performItemClick(years.getChildAt(1), 1, 1);
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("2012", chosen.getStringExtra("DATE"));
        // The result is handed back to home by hand with code 200, because the two activities are
        // not linked under the test. Home then shows one row per year.
        shadowOf(home).receiveResult(toDates, 200, chosen);
        assertTrue(await(10000, new Condition() {
            public boolean holds() {
                return TestPhone.texts(dates).equals(Arrays.asList("2013", "2012"));
            }
        }));
        TestPhone.show(home, "box-photos");
    }

    /**
     * Plays one song and one video from the box, then lists the files tab.
     */
    @Test
    public void browseVideosMusicAndFilesAndPlayASongAndAVideo() throws Exception {
        MainHomeActivity home = openBox();
        // Music is page 2 of the box pager and holds the single song.
        ListView songs = showTab(home, R.id.music, 2, 1);
        assertEquals("song.mp3", name(songs, 0));
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        Intent song = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), song.getComponent().getClassName());
        // PLAY_INDEX picks the item in the shared MediaPlayerManager playlist. Its data is an HTTP
        // URL on the box, where /mnt/sda/sda1 maps to the media folder.
        PlayListItemInfo playing = MediaPlayerManager.getInstance().getPlayListItemByIndex(
                song.getIntExtra("PLAY_INDEX", -1));
        assertEquals("http://" + BOX_IP + "/mnt/sda/sda1/music/song.mp3", playing.getItemNode().getData());
        // Built from the same intent home started; the check waits until the player's window shows
        // the file name.
        final MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, song).setup().get();
        assertTrue("the player shows the song", await(5000, new Condition() {
            public boolean holds() {
                return TestPhone.texts(player.getWindow().getDecorView()).contains("song.mp3");
            }
        }));

        // Videos are page 1, and their names show without the extension, so clip.mp4 reads "clip".
        ListView videos = showTab(home, R.id.vedio, 1, 1);
        assertEquals("clip", name(videos, 0));
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        Intent video = shadowOf(home).getNextStartedActivity();
        String clip = "http://" + BOX_IP + "/mnt/sda/sda1/videos/clip.mp4";
        assertEquals(clip, video.getDataString());
        // The video goes out as an intent with the URL as its data. resolveActivity shows that the
        // manifest routes it to NativePlayerActivity.
        assertEquals(NativePlayerActivity.class.getName(),
                home.getPackageManager().resolveActivity(video, 0).activityInfo.name);
        Robolectric.buildActivity(NativePlayerActivity.class, video).setup();
        final String clipUrl = clip;
        // Opening the player leaves exactly one item, the clip's URL, in the shared playlist.
        assertTrue("the video player holds the clip", await(5000, new Condition() {
            public boolean holds() {
                List<PlayListItemInfo> list = MediaPlayerManager.getInstance().getPlaylist();
                return list != null && list.size() == 1 && clipUrl.equals(list.get(0).getItemNode().getData());
            }
        }));

        // Files are page 3; report.pdf is newer, so it is row 0.
        ListView files = showTab(home, R.id.file, 3, 2);
        assertEquals(Arrays.asList("report.pdf", "notes.txt"), Arrays.asList(name(files, 0), name(files, 1)));
        TestPhone.show(home, "box-files");
    }

    @Test
    public void theMusicSpinnerGoesWhenTheBoxIsLostBeforeTheFirstPage() throws Exception {
        MainHomeActivity home = openBox();
        ((View) home.findViewById(R.id.pager_magicbox).getParent()).findViewById(R.id.music).performClick();
        ListView songs = (ListView) page(home, 2).getView().findViewById(R.id.fragment_list);
        final View spinner = page(home, 2).getView().findViewById(R.id.fragment_loading);
        // The spinner shows as soon as the tab opens, before the box has answered.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The box answers the count; the first page is asked for when the main looper runs next, so wait without it.
        for (long end = System.currentTimeMillis() + 10000;
                songs.getAdapter().getCount() == 0 && System.currentTimeMillis() < end;) {
            // Sleeps in real time only and never idles the looper, so the box's reply on its own
            // thread can land while the page request stays queued.
            Thread.sleep(20);
        }
        // One song on the box gives a count of 1, so the adapter has a row whose content has not
        // been fetched yet.
        assertEquals("the count is in, one row waits for its page", 1, songs.getAdapter().getCount());
        box.stop(); // switched off right after answering
        // The finally restarts the box even when the wait fails, because every later test in the
        // class needs it and its media folder is unchanged.
        try {
            // The page request fails on the dead connection at once, or after the app's 30-40 s command timeout.
            assertTrue("the spinner goes", await(45000, new Condition() {
                public boolean holds() {
                    return spinner.getVisibility() != View.VISIBLE;
                }
            }));
        } finally {
            box.start();
        }
    }

    @Test
    public void deletingAVideoRemovesItFromTheBox() throws Exception {
        // Dated 2012, so it lists after clip (2013) at row 1, giving two videos.
        file("videos/old.mp4", "2012-01-01", 100);
        MainHomeActivity home = openBox();
        final ListView videos = showTab(home, R.id.vedio, 1, 2);
        assertEquals("old", name(videos, 1));
        // Leaves the videos page in choosing mode with the row for old.mp4 ticked.
        select(page(home, 1), videos, 1);
        page(home, 1).getView().findViewById(R.id.fragment_op_delete_rl).performClick();
        // rigntBtn on the latest dialog is the confirm button; every delete in this class confirms
        // with it.
        ShadowDialog.getLatestDialog().findViewById(R.id.rigntBtn).performClick();
        // Waits on the box's folder and on the list together, so a list that updates before the
        // box does cannot pass.
        assertTrue(await(10000, new Condition() {
            public boolean holds() {
                return !new File(media.getRoot(), "videos/old.mp4").exists() && videos.getAdapter().getCount() == 1;
            }
        }));
        assertEquals("clip", name(videos, 0));
        // The other video must survive, which shows that only the chosen row was sent.
        assertTrue(new File(media.getRoot(), "videos/clip.mp4").exists());
    }

    @Test
    public void deletingPhotosTwiceAndFilesKeepsEachListInStepWithTheBox() throws Exception {
        // Two more photos on c's date make row 1 (2012/11) hold three and row 0 (2013/05) hold
        // two, five in all.
        photo("photos/d.jpg", "2012-11-02", 0xff00ffff);
        photo("photos/e.jpg", "2012-11-02", 0xffffff00);
        MainHomeActivity home = openBox();
        final ListView dates = (ListView) page(home, 0).getView().findViewById(R.id.fragment_list_photo);
        assertTrue(await(10000, new Condition() {
            public boolean holds() {
                return photosIn(dates, 0) == 2 && photosIn(dates, 1) == 3
                        && shows(dates, 0, R.id.imgdetail1, 0xffff0000) && shows(dates, 0, R.id.imgdetail2, 0xff00ff00)
                        && shows(dates, 1, R.id.imgdetail1, 0xff0000ff);
            }
        }));
        final View editBar = page(home, 0).getView().findViewById(R.id.fragment_op_layout);
        // Each round deletes the first two photos of the top row. Round 1 removes a and b, leaving
        // c, d and e in one row (3); round 2 removes two of those, leaving 1.
        for (final int left : new int[] {3, 1}) {
            // The long-click starts choosing with that cell's photo and the tap adds the second
            // cell, so two photos go per round.
            dates.getChildAt(0).findViewById(R.id.imgdetail1).performLongClick();
            dates.getChildAt(0).findViewById(R.id.imgdetail2).performClick();
            confirmDelete(page(home, 0));
            assertTrue("the rows follow the box and the page leaves edit mode",
                    TestPhone.waitInStep(dates, 10000, new TestPhone.Condition() {
                        public boolean holds() {
                            // Counts files in the box's folder, so the check follows the box and
                            // not only the list; the hidden edit bar shows that edit mode has
                            // ended.
                            return new File(media.getRoot(), "photos").list().length == left
                                    && dates.getChildCount() == 1 && photosIn(dates, 0) == left
                                    && editBar.getVisibility() == View.GONE;
                        }
                    }));
        }
        // The last one goes from the box behind the app: the box answers its delete with an error, which ends it too.
        assertTrue(new File(media.getRoot(), "photos/e.jpg").delete());
        // After round 2 the row's only photo is e.jpg, already removed on the box; the long-click
        // chooses just that one.
        dates.getChildAt(0).findViewById(R.id.imgdetail1).performLongClick();
        confirmDelete(page(home, 0));
        // The progress dialog the delete opens is captured now, so the check can see it close.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue("the progress closes and the page leaves edit mode", TestPhone.waitInStep(dates, 10000,
                new TestPhone.Condition() {
                    public boolean holds() {
                        return !progress.isShowing() && editBar.getVisibility() == View.GONE;
                    }
                }));

        // Both files are chosen: select ticks row 0 and the following tap ticks row 1.
        final ListView files = showTab(home, R.id.file, 3, 2);
        select(page(home, 3), files, 0);
        files.performItemClick(files.getChildAt(1), 1, 1);
        confirmDelete(page(home, 3));
        assertTrue(TestPhone.waitInStep(files, 10000, new TestPhone.Condition() {
            public boolean holds() {
                // Both the box folder and the list must be empty.
                return new File(media.getRoot(), "files").list().length == 0 && files.getAdapter().getCount() == 0;
            }
        }));
    }

    /**
     * Needs the page to be in choosing mode with at least one item ticked. It taps the page's
     * delete button, then confirms the dialog that opens.
     */
    private static void confirmDelete(Fragment page) {
        page.getView().findViewById(R.id.fragment_op_delete_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rigntBtn).performClick();
    }

    @Test
    public void downloadingTwoFilesPutsThemInTheDownloadFolderAndTheRecords() throws Exception {
        // Leaves home on the box tab, with both fixture files queued for download.
        MainHomeActivity home = downloadBothFiles();
        // Saved files keep the box's names, in the folder given by
        // FusionField.getM_sDOWNLOAD_PATH_SD.
        final File report = new File(FusionField.getM_sDOWNLOAD_PATH_SD(), "report.pdf");
        final File notes = new File(FusionField.getM_sDOWNLOAD_PATH_SD(), "notes.txt");
        // The lengths match the fixture sizes, so the check waits for both downloads to finish and
        // not just to start.
        assertTrue(await(20000, new Condition() {
            public boolean holds() {
                return report.length() == 90000 && notes.length() == 700;
            }
        }));
        // Fixture bytes depend on each byte's index and the path length, so comparing bytes
        // catches a file saved under the other's name.
        assertArrayEquals(bytes(new File(media.getRoot(), "files/report.pdf")), bytes(report));
        assertArrayEquals(bytes(new File(media.getRoot(), "files/notes.txt")), bytes(notes));

        // Page 1 is downloads. Its first text is a summary, and each record shows the name and
        // then the size formatted by Util.humanReadableFilesize.
        List<String> records = records(home, 1);
        assertTrue(records.toString(), records.get(0).startsWith("Downloading: 0 Done:") && records.containsAll(
                Arrays.asList("notes.txt", Util.humanReadableFilesize(700), "report.pdf",
                        Util.humanReadableFilesize(90000))));
    }

    @Test
    public void aFileGoneFromTheBoxIsRecordedAsFailedWhileTheOtherDownloads() throws Exception {
        // Both files are dated 2014, so they list above the fixture files; gone.doc is a day newer
        // and comes first, and the tab holds four files.
        file("files/memo.txt", "2014-01-01", 300);
        File gone = file("files/gone.doc", "2014-01-02", 400);
        MainHomeActivity home = openBox();
        ListView files = showTab(home, R.id.file, 3, 4);
        assertEquals(Arrays.asList("gone.doc", "memo.txt"), Arrays.asList(name(files, 0), name(files, 1)));
        // gone.doc goes from the box after the list is shown, so the app still offers it.
        assertTrue(gone.delete());
        select(page(home, 3), files, 0);
        files.performItemClick(files.getChildAt(1), 1, 1);
        page(home, 3).getView().findViewById(R.id.fragment_op_download_rl).performClick();
        final File memo = new File(FusionField.getM_sDOWNLOAD_PATH_SD(), "memo.txt");
        assertTrue(await(20000, new Condition() {
            public boolean holds() {
                return memo.length() == 300;
            }
        }));
        // A fixed three-second wait, since the condition never holds, gives the failed download
        // time to be recorded. Its result is ignored.
        await(3000, new Condition() {
            public boolean holds() {
                return false;
            }
        });
        List<String> records = records(home, 1);
        assertTrue(records.toString(), records.get(0).startsWith("Downloading: 0 Done:") && records.containsAll(
                Arrays.asList("memo.txt", Util.humanReadableFilesize(300))));
        // Each record lists its name followed by its status, so the text after "gone.doc" must be
        // the fail string.
        int goneRow = records.indexOf("gone.doc");
        assertEquals(home.getString(R.string.download_fail), records.get(goneRow + 1));
        // A failed download must leave no file behind in the download folder.
        assertFalse(new File(FusionField.getM_sDOWNLOAD_PATH_SD(), "gone.doc").exists());

        // Deleting it too: the box answers the delete with an error, and the delete still comes to an end.
        select(page(home, 3), files, 0);
        // The row chosen is gone.doc, which the box no longer has.
        confirmDelete(page(home, 3));
        final Dialog progress = ShadowDialog.getLatestDialog();
        final View editBar = page(home, 3).getView().findViewById(R.id.fragment_op_layout);
        assertTrue("the progress closes and the page leaves edit mode", await(10000, new Condition() {
            public boolean holds() {
                return !progress.isShowing() && editBar.getVisibility() == View.GONE;
            }
        }));
        // The toast must be delete_file_info formatted with 0 and 1.
        assertEquals(home.getString(R.string.delete_file_info, 0, 1), ShadowToast.getTextOfLatestToast());
        // After a failed delete the delete button stays usable, and the row for gone.doc stays in
        // the list.
        assertTrue(page(home, 3).getView().findViewById(R.id.fragment_op_delete_rl).isEnabled());
        assertEquals("gone.doc", name(files, 0));
    }

    @Test
    public void retryingAFailedDownloadKeepsTheDownloadedFileOfTheSameName() throws Exception {
        // Two files named a.txt, the newer at the top and the older in files/old. Both list above
        // the fixture files, newest first, for a count of four.
        file("files/a.txt", "2014-01-02", 300);
        File older = file("files/old/a.txt", "2014-01-01", 400);
        MainHomeActivity home = openBox();
        ListView files = showTab(home, R.id.file, 3, 4);
        assertEquals(Arrays.asList("a.txt", "a.txt"), Arrays.asList(name(files, 0), name(files, 1)));
        select(page(home, 3), files, 0);
        // Row 0 is the newer a.txt, 300 bytes, which is saved as a.txt.
        page(home, 3).getView().findViewById(R.id.fragment_op_download_rl).performClick();
        final File a = new File(FusionField.getM_sDOWNLOAD_PATH_SD(), "a.txt");
        assertTrue(await(20000, new Condition() {
            public boolean holds() {
                return a.length() == 300;
            }
        }));
        // The other a.txt goes from the box before the user downloads it: it fails, and the user tries again.
        assertTrue(older.delete());
        // Without the pause, the next tap would fall inside home's half-second click guard and be
        // dropped.
        pause();
        select(page(home, 3), files, 1);
        // Row 1 is the older a.txt, now gone from the box, with the same name as the file already
        // saved.
        page(home, 3).getView().findViewById(R.id.fragment_op_download_rl).performClick();
        final View downloads = recordsPage(home, 1);
        assertTrue("the failed download is recorded", await(10000, new Condition() {
            public boolean holds() {
                return TestPhone.texts(downloads).contains(downloads.getContext().getString(R.string.download_fail));
            }
        }));
        // The user tries the same row again, against the same missing file.
        select(page(home, 3), files, 1);
        page(home, 3).getView().findViewById(R.id.fragment_op_download_rl).performClick();
        // Returns early only if the saved a.txt disappears; otherwise it waits the full three
        // seconds before the checks below.
        await(3000, new Condition() {
            public boolean holds() {
                return !a.exists();
            }
        });
        assertTrue("the downloaded a.txt is kept", a.exists());
        // The kept file must still hold the newer a.txt's bytes, so the failed retry has not
        // overwritten it.
        assertArrayEquals(bytes(new File(media.getRoot(), "files/a.txt")), bytes(a));
    }

    @Test
    public void aDownloadRecordDeletedWithTheBoxUntickedKeepsTheFileAfterATickedDelete() throws Exception {
        MainHomeActivity home = downloadBothFiles();
        final File[] saved = {new File(FusionField.getM_sDOWNLOAD_PATH_SD(), "report.pdf"),
                new File(FusionField.getM_sDOWNLOAD_PATH_SD(), "notes.txt")};
        assertTrue(await(20000, new Condition() {
            public boolean holds() {
                return saved[0].length() == 90000 && saved[1].length() == 700;
            }
        }));
        // Called to open the transfer records so that DownloadFragment.getInstance has a view; the
        // texts are not used.
        records(home, 1);
        View downloads = DownloadFragment.getInstance().getView();
        final ListView list = (ListView) downloads.findViewById(R.id.lv_download_content);
        // Round one ticks the dialog's checkbox and expects the saved file to go with its record.
        // Round two leaves it unticked and expects the file to stay, with no rows left.
        for (final boolean tick : new boolean[] {true, false}) {
            // rl_delete_parent switches the download list into delete mode.
            downloads.findViewById(R.id.rl_delete_parent).performClick();
            pause();
            // The name is read from row 0 before ticking it, so each round checks the file behind
            // the record it removes.
            final File file = new File(FusionField.getM_sDOWNLOAD_PATH_SD(),
                    ((TextView) list.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
            list.getChildAt(0).findViewById(R.id.checkbox_image).performClick();
            downloads.findViewById(R.id.rl_delete_child).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (tick) {
                dialog.findViewById(R.id.transferrecord_dialog_delete_checkbox).performClick();
            }
            dialog.findViewById(R.id.transferrecord_dialog_delete_bt).performClick();
            // One record remains after the first round and none after the second.
            final int left = tick ? 1 : 0;
            assertTrue(file.getName(), await(5000, new Condition() {
                public boolean holds() {
                    return list.getAdapter().getCount() == left && file.exists() != tick;
                }
            }));
            // After a pause the file is checked again, so a deletion that came late would still
            // fail the check.
            pause();
            assertEquals(file.getName(), !tick, file.exists());
        }
    }

    @Test
    public void uploadingTwoPhonePhotosPutsThemOnTheBoxAndASecondUploadOffersToSkipThem() throws Exception {
        // Registers PhoneMediaStore under the media authority, so the phone's photo grid lists the
        // files made by phonePhoto.
        Robolectric.buildContentProvider(PhoneMediaStore.class).create(MediaStore.AUTHORITY);
        File p1 = phonePhoto("DCIM/Camera/p1.png");
        File p2 = phonePhoto("DCIM/Camera/p2.png");
        // Another user's file with the same name as p1; alice's upload must go to her own folder
        // and leave this one at 50 bytes.
        File bobs = file("public/bob/photos/p1.png", "2013-01-01", 50); // another user's backup
        MainHomeActivity home = loginHome();
        Fragment photos = uploadPhonePhotos(home);
        final File onBox1 = new File(media.getRoot(), "public/alice/photos/p1.png");
        final File onBox2 = new File(media.getRoot(), "public/alice/photos/p2.png");
        assertTrue(await(20000, new Condition() {
            public boolean holds() {
                // Uploads land under public/alice/photos, and waiting on both lengths covers both
                // uploads.
                return onBox1.length() == p1.length() && onBox2.length() == p2.length();
            }
        }));
        assertArrayEquals(bytes(p1), bytes(onBox1));
        assertArrayEquals(bytes(p2), bytes(onBox2));
        assertEquals(50, bobs.length());
        List<String> records = records(home, 0);
        // Page 0 is uploads; both names appear there.
        assertTrue(records.toString(), records.containsAll(Arrays.asList("p1.png", "p2.png")));

        // Chooses and uploads the same two photos again.
        uploadPhonePhotos(home);
        assertTrue(await(20000, new Condition() {
            public boolean holds() {
                // Waits for a dialog that has upload_dialog_right_bt, which tells the skip prompt
                // apart from other dialogs.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.upload_dialog_right_bt) != null;
            }
        }));
        Dialog skip = ShadowDialog.getLatestDialog();
        // The prompt's title and body are both formatted with 2, the number of photos already on
        // the box.
        assertEquals(Arrays.asList(home.getString(R.string.dialog_upload_title, 2),
                home.getString(R.string.dialog_upload_content, 2)),
                TestPhone.texts(skip.getWindow().getDecorView()).subList(0, 2));
        // After the right button, each name must appear once in the upload records, so nothing is
        // queued again.
        skip.findViewById(R.id.upload_dialog_right_bt).performClick();
        records = records(home, 0);
        assertEquals("skipped, nothing queued again", 1, Collections.frequency(records, "p1.png"));
        assertEquals(1, Collections.frequency(records, "p2.png"));

        // Opens the box tab and switches it, through the user title, to alice's own view.
        home.findViewById(R.id.rl_magicbox).performClick();
        home.findViewById(R.id.toolbar_title_magicbox_user).performClick();
        final ListView dates = (ListView) page(home, 0).getView().findViewById(R.id.fragment_list_photo);
        // The uploaded photos carry today's date on the box, so her view should show one row
        // labelled with today's day and year/month, holding two photos.
        final List<String> today = Arrays.asList(new SimpleDateFormat("dd").format(new java.util.Date()),
                new SimpleDateFormat("yyyy/MM").format(new java.util.Date()));
        assertTrue("alice's own view: her two photos only", await(10000, new Condition() {
            public boolean holds() {
                return TestPhone.texts(dates).equals(today) && photosIn(dates, 0) == 2;
            }
        }));
        home.findViewById(R.id.toolbar_title_magicbox).performClick(); // back to the shared view, kept app-wide
    }

    @Test
    public void theUploadAccountChosenInSettingsGetsTheBackup() throws Exception {
        // Switched on only for this test; the finally switches it off again.
        box.setSelectMenu(true);
        TestPhone.appOnTop(); // for the toast
        try {
            Robolectric.buildContentProvider(PhoneMediaStore.class).create(MediaStore.AUTHORITY);
            File p1 = phonePhoto("DCIM/Camera/forbob.png");
            MainHomeActivity home = loginHome();
            // bob is added after alice has logged in, so the account list fetched in settings
            // holds two users.
            box.addUser("bob");
            pause();
            home.findViewById(R.id.iv_setting).performClick();
            // The first backup records the box's serial number and goes ahead; with another box's
            // serial on record the choice is cleared.
            ServiceController<BackupService> service = null;
            for (int attempt = 1; attempt <= 2; attempt++) {
                if (attempt == 2) {
                    // Before the second pass, a different serial number is put on record.
                    SharedPreferenceManager.getInstance().putString("device_sn", "ANOTHERBOX");
                }
                assertEquals(View.VISIBLE, home.findViewById(R.id.rl_upload_user).getVisibility());
                home.findViewById(R.id.rl_upload_user).performClick();
                assertTrue("the box's users to choose from", await(10000, new Condition() {
                    public boolean holds() {
                        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
                        return pick != null && pick.isShowing() && pick.getListView() != null
                                && pick.getListView().getAdapter().getCount() == 2;
                    }
                }));
                // Item 1 of the two-user list is bob, and choosing it stores his name under
                // backup_appoint_account.
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
                assertEquals("bob", SharedPreferenceManager.getInstance().getString("backup_appoint_account", ""));
                home.findViewById(R.id.rl_upload_now).performClick();
                // leftBtn on the dialog opened by upload now is the button that starts the backup.
                ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
                Intent start = null;
                // Robolectric only records started services; the loop drains them and keeps the
                // last start intent.
                for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
                    start = i;
                }
                // One service instance serves both passes; each start command passes the pass
                // number as its start id.
                service = service == null ? Robolectric.buildService(BackupService.class, start).create() : service;
                service.withIntent(start).startCommand(0, attempt);
                if (attempt == 1) {
                    // Only the first pass uploads: the photo must reach bob's folder and not
                    // alice's.
                    final File onBox = new File(media.getRoot(), "public/bob/photos/forbob.png");
                    assertTrue("backed up to bob", await(30000, new Condition() {
                        public boolean holds() {
                            return onBox.length() == p1.length();
                        }
                    }));
                    assertArrayEquals(bytes(p1), bytes(onBox));
                    assertFalse(new File(media.getRoot(), "public/alice/photos/forbob.png").exists());
                }
            }
            assertTrue("another box: the choice is cleared", await(10000, new Condition() {
                public boolean holds() {
                    // The default "x" tells a missing key apart from one cleared to the empty
                    // string.
                    return "".equals(SharedPreferenceManager.getInstance().getString("backup_appoint_account", "x"));
                }
            }));
            assertEquals(home.getString(R.string.appoint_file_upload_account), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the box for the later tests: no select menu, and alice as the only user.
            box.setSelectMenu(false);
            box.deleteUser("bob", false);
        }
    }

    @Test
    public void withAutoBackupOnAPhoneFileUploadedWithNoUploadAccountChosenGoesToTheUsersFilesFolder()
            throws Exception {
        // An 8-byte text file ("the plan" in UTF-8) on the phone's external storage, to be
        // uploaded from My Phone.
        File plan = new File(Environment.getExternalStorageDirectory(), "Documents/plan.txt");
        plan.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(plan);
        out.write("the plan".getBytes("UTF-8"));
        out.close();
        MainHomeActivity home = loginHome();
        pause();
        home.findViewById(R.id.iv_setting).performClick();
        View autoPhotos = home.findViewById(R.id.sb_upload_photo);
        long now = SystemClock.uptimeMillis();
        // The switch is toggled with a down and an up touch event, and the preference must flip to
        // true.
        autoPhotos.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        autoPhotos.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(SharedPreferenceManager.getInstance().getBoolean("wifi_upload_photo", false));
        // No upload account is chosen, which is the case this test is about.
        assertEquals("", SharedPreferenceManager.getInstance().getString("backup_appoint_account", ""));

        // The app opened again logs alice in by itself; with an automatic backup on, home does not fetch the
        // box's backup folders, so the upload asks the box for its folder itself.
        home = loginHome();
        // Lets the click guard pass after the second login.
        pause();
        // rl_ishare opens My Phone, whose page 3 lists local files.
        home.findViewById(R.id.rl_ishare).performClick();
        ViewPager pages = (ViewPager) home.findViewById(R.id.pager);
        pages.setCurrentItem(3);
        Fragment files = (Fragment) pages.getAdapter().instantiateItem(pages, 3);
        ListView list = (ListView) files.getView().findViewById(R.id.fragment_list);
        // Walks from internal storage into Documents, waiting for each row to appear before
        // tapping it.
        tap(list, home.getString(R.string.localfile_internal));
        tap(list, "Documents");
        select(files, list, row(list, "plan.txt"));
        files.getView().findViewById(R.id.fragment_op_upload_rl).performClick();
        final File onBox = new File(media.getRoot(), "public/alice/files/plan.txt");
        final File stray = new File(media.getRoot(), "public/files/plan.txt");
        // Either target ends the wait, so an upload to the wrong folder fails quickly rather than
        // timing out.
        assertTrue("uploaded", await(20000, new Condition() {
            public boolean holds() {
                return onBox.length() == 8 || stray.exists();
            }
        }));
        assertFalse("uploaded to public/files, no user's folder", stray.exists());
        assertArrayEquals(bytes(plan), bytes(onBox));
    }

    @Test
    public void uploadNowBacksUpNewPhonePhotosAndTheRedDotGoes() throws Exception {
        Robolectric.buildContentProvider(PhoneMediaStore.class).create(MediaStore.AUTHORITY);
        File p1 = phonePhoto("DCIM/Camera/new1.png");
        File p2 = phonePhoto("DCIM/Camera/new2.png");
        // The lengths are copied into finals because the anonymous conditions need them.
        final long p1Length = p1.length();
        final long p2Length = p2.length();
        MainHomeActivity home = loginHome();
        final ImageView settings = (ImageView) home.findViewById(R.id.iv_setting);
        assertTrue("red dot while photos wait", await(10000, new Condition() {
            public boolean holds() {
                // The settings icon shows icon_setting_auto while there are phone photos not yet
                // on the box.
                return shadowOf(settings.getDrawable()).getCreatedFromResId() == R.drawable.icon_setting_auto;
            }
        }));
        final View uploads = recordsPage(home, 0); // stays open while the backup runs
        // Before the backup, the upload page shows only the no_upload text.
        assertEquals(Arrays.asList(home.getString(R.string.no_upload)), TestPhone.texts(uploads));
        pause();
        settings.performClick();
        home.findViewById(R.id.rl_upload_now).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
        Intent start = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            start = i;
        }
        // The start intent carries backup_key 1.
        assertEquals(1, start.getIntExtra("backup_key", 0));
        // The service is built and started by hand, because Robolectric does not run services an
        // activity starts.
        Robolectric.buildService(BackupService.class, start).create().startCommand(0, 1);
        final File onBox1 = new File(media.getRoot(), "public/alice/photos/new1.png");
        final File onBox2 = new File(media.getRoot(), "public/alice/photos/new2.png");
        assertTrue(await(30000, new Condition() {
            public boolean holds() {
                return onBox1.length() == p1Length && onBox2.length() == p2Length;
            }
        }));
        assertArrayEquals(bytes(p1), bytes(onBox1));
        assertArrayEquals(bytes(p2), bytes(onBox2));
        // Once the backup is done, the open page must show upload_info formatted with 0 and 2 and
        // the backup's label.
        final List<String> done = Arrays.asList(home.getString(R.string.upload_info, 0, 2),
                home.getString(R.string.backup_translate_uiname));
        assertTrue("the open page shows the backup, done", await(10000, new Condition() {
            public boolean holds() {
                return TestPhone.texts(uploads).containsAll(done);
            }
        }));

        // Pausing and resuming home makes it check the phone's photos again, after which the icon
        // must go back to icon_setting.
        homeController.pause().resume();
        assertTrue("no red dot once they are on the box", await(10000, new Condition() {
            public boolean holds() {
                return shadowOf(settings.getDrawable()).getCreatedFromResId() == R.drawable.icon_setting;
            }
        }));
    }

    /** Opens My Phone, chooses the two photos there and taps upload. */
    private static Fragment uploadPhonePhotos(MainHomeActivity home) throws Exception {
        // Keeps this tap clear of home's half-second click guard.
        pause();
        home.findViewById(R.id.rl_ishare).performClick();
        ViewPager pages = (ViewPager) home.findViewById(R.id.pager);
        final Fragment photos = (Fragment) pages.getAdapter().instantiateItem(pages, 0);
        final AdapterView<?> grid = (AdapterView<?>) photos.getView().findViewById(R.id.fragment_grid);
        // Waits until the provider's two photos are counted and both cells are laid out, because
        // getChildAt is used next.
        assertTrue(await(10000, new Condition() {
            public boolean holds() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2;
            }
        }));
        // Calls the long-click listener directly to enter choosing mode, and then taps cells 0 and
        // 1 to choose both.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        photos.getView().findViewById(R.id.fragment_op_upload_rl).performClick();
        return photos;
    }

    /** Opens the box's files tab, chooses both files and taps download. */
    private MainHomeActivity downloadBothFiles() throws Exception {
        // Depends on the files tab holding exactly the two fixture files, since showTab waits for
        // a count of two.
        MainHomeActivity home = openBox();
        ListView files = showTab(home, R.id.file, 3, 2);
        select(page(home, 3), files, 0);
        files.performItemClick(files.getChildAt(1), 1, 1);
        page(home, 3).getView().findViewById(R.id.fragment_op_download_rl).performClick();
        return home;
    }

    /** Opens the transfer records from home's menu and returns the texts of a page (0 upload, 1 download). */
    private static List<String> records(MainHomeActivity home, int page) throws Exception {
        return TestPhone.texts(recordsPage(home, page));
    }

    /** Opens the transfer records from home's menu and returns a page's view (0 upload, 1 download). */
    private static View recordsPage(MainHomeActivity home, int page) throws Exception {
        // Both pauses keep taps clear of the click guard; the second also gives the pager's
        // fragments time to make their views.
        pause();
        home.findViewById(R.id.rl_transferrecord).performClick();
        TransferRecordActivity records = Robolectric.buildActivity(TransferRecordActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pages = (ViewPager) records.findViewById(R.id.pager_transferrecord);
        pause();
        // Page 0 is uploads and page 1 is downloads.
        return ((Fragment) pages.getAdapter().instantiateItem(pages, page)).getView();
    }

    /** Lets more than home's half-second click guard pass. */
    private static void pause() throws Exception {
        // The condition never holds, so this always waits the full 600 ms while idling the looper.
        await(600, new Condition() {
            public boolean holds() {
                return false;
            }
        });
    }

    /** Polls like TestPhone.waitFor, running the main looper's clock along so delayed posts come due. */
    private static boolean await(long millis, Condition condition) throws Exception {
        // Each round runs the main looper 50 ms ahead on its clock and then checks, then sleeps 50
        // ms of real time for the box's threads. A 600 ms wait makes about six rounds, and the
        // check after the loop covers a condition that comes true on the last sleep.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.holds();
    }

    /**
     * Anything holds throws goes straight out of await and fails the test.
     */
    private interface Condition {
        boolean holds() throws Exception;
    }

    /** True when a photo cell of a date row shows a bitmap of about the given colour. */
    private static boolean shows(ListView dates, int row, int cell, int color) {
        // Returns false while the row is not laid out or the cell has no bitmap yet, so await can
        // keep polling.
        View item = dates.getChildAt(row);
        if (item == null || !(((ImageView) item.findViewById(cell)).getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) item.findViewById(cell)).getDrawable()).getBitmap();
        // Only the centre pixel is read.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Shifts 0, 8 and 16 compare the blue, green and red bytes, and alpha is skipped. Each may
        // differ by up to 40, which allows for JPEG loss: an expected byte of 255 accepts 240 but
        // not 200.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((pixel >> shift) & 0xff) - ((color >> shift) & 0xff)) > 40) {
                return false;
            }
        }
        return true;
    }

    /** Logs in, then opens the box tab from home's menu. */
    private MainHomeActivity openBox() throws Exception {
        // Leaves home on the box tab with its pager made.
        MainHomeActivity home = loginHome();
        home.findViewById(R.id.rl_magicbox).performClick();
        return home;
    }

    private static Fragment page(MainHomeActivity home, int index) {
        // instantiateItem returns the fragment the adapter already made for that index. The tests
        // use 0 for photos, 1 for videos, 2 for music and 3 for files.
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager_magicbox);
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    /** Taps a tab of the box and waits until its list holds the given number of items. */
    private static ListView showTab(MainHomeActivity home, int tab, int index, final int count) throws Exception {
        ((View) home.findViewById(R.id.pager_magicbox).getParent()).findViewById(tab).performClick();
        // The tab buttons are siblings of the box pager inside its parent view.
        final ListView list = (ListView) page(home, index).getView().findViewById(R.id.fragment_list);
        assertTrue("tab " + index + " lists " + count, await(10000, new Condition() {
            public boolean holds() {
                // Beyond the count, it waits until the rows are laid out and the last one has a
                // name, so reading names right after is safe.
                return list.getAdapter() != null && list.getAdapter().getCount() == count
                        && list.getChildCount() >= count && name(list, count - 1).length() > 0;
            }
        }));
        return list;
    }

    /** Long-taps a row to start choosing, then taps it to choose it. */
    private static void select(Fragment page, ListView list, int row) {
        // row is a child index and is also used as the position, which holds only while the list
        // is scrolled to its top.
        View item = list.getChildAt(row);
        list.getOnItemLongClickListener().onItemLongClick(list, item, row, row);
        list.performItemClick(item, row, row);
    }

    /** Waits until the list shows a row of that name and returns its position. */
    private static int row(final ListView list, final String name) throws Exception {
        // An array, so the anonymous condition can set it; it stays -1 only if the assertion has
        // already failed.
        final int[] found = {-1};
        assertTrue(name + " listed", await(10000, new Condition() {
            public boolean holds() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (name.equals(name(list, i))) {
                        found[0] = i;
                        return true;
                    }
                }
                return false;
            }
        }));
        return found[0];
    }

    /** Taps the row of that name. */
    private static void tap(ListView list, String name) throws Exception {
        // The row found is tapped right away, while it is still laid out at that index.
        int row = row(list, name);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private static String name(ListView list, int row) {
        // Reads the filename view of a row that is laid out; a row that is not would throw.
        return ((TextView) list.getChildAt(row).findViewById(R.id.fragment_list_item_filename)).getText().toString();
    }

    /** The photos shown in a row of the date list. */
    private static int photosIn(ListView dates, int row) {
        View item = dates.getChildAt(row);
        int n = 0;
        if (item != null) {
            // A date row has three cells, and only the visible ones hold a photo, so the result is
            // 0 to 3. A row that is not laid out counts 0.
            for (int id : new int[] {R.id.imgdetail1, R.id.imgdetail2, R.id.imgdetail3}) {
                n += item.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
            }
        }
        return n;
    }

    private static byte[] bytes(File f) throws Exception {
        // Reads the whole file into memory, which is fine at the fixture sizes.
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    /** Logs in to the stand-in box as alice through the login screen and opens home. */
    private MainHomeActivity loginHome() throws Exception {
        // The login screen can go on to home by itself, as it does on the second login in one
        // test, or it shows the box's user list. The first wait accepts either.
        final MagicLoginActivity login = Robolectric.buildActivity(MagicLoginActivity.class).setup().get();
        final ListView users = (ListView) login.findViewById(R.id.username_list);
        assertTrue(await(20000, new Condition() {
            public boolean holds() {
                return users.getAdapter().getCount() == 1 || shadowOf(login).peekNextStartedActivity() != null;
            }
        }));
        if (shadowOf(login).peekNextStartedActivity() == null) {
            // Taps the only user only when the screen has not already moved on.
            users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        }
        assertTrue(await(20000, new Condition() {
            public boolean holds() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        }));
        // Home is built from the intent the login screen started, and its controller is kept for
        // later lifecycle calls.
        homeController = Robolectric.buildActivity(MainHomeActivity.class, shadowOf(login).getNextStartedActivity());
        return homeController.setup().get();
    }

    private static File file(String path, String day, int size) throws Exception {
        // Paths are relative to the box's media folder, and missing parent folders are made.
        File f = new File(media.getRoot(), path);
        f.getParentFile().mkdirs();
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Byte i is (i * 31 + path length) kept to its low 8 bits, so files of the same size
            // on different paths still differ. For "files/notes.txt" (15 characters) the bytes
            // begin 15, 46, 77.
            data[i] = (byte) (i * 31 + path.length());
        }
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        // Sets the modification time to noon, in the default time zone, on the given day; that
        // date is what the box reports for the file.
        f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 12:00").getTime());
        return f;
    }

    private static File photo(String path, String day, int color) throws Exception {
        // file() makes the folders, and its 1-byte content is overwritten at once by a
        // single-colour 16 by 16 JPEG at quality 100.
        File f = file(path, day, 1);
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(f);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // The modification time is set again because writing the JPEG changed it.
        f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 12:00").getTime());
        return f;
    }
}
