package com.huawei.android.ttshare.ui.fragment;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.util.notification.NotificationMgr;
import com.huawei.multiscreen.TestPhone;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytimeapp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The host's side of My Phone: media files on the phone's storage, their MediaStore rows, and the opened tabs. */
final class LocalMedia {
    /**
     * A DATE_ADDED counter shared by every row helper: each row takes the next value, so rows made
     * later count as newer. Being static, it keeps rising across tests in the same JVM.
     */
    private static long added = 1000;

    private LocalMedia() {
    }

    /**
     * The phone as each test starts it: Wi-Fi up, the media store provider in place, and a fresh process. The JVM
     * runs all tests in one, so the player manager and notification singletons of an earlier test's application
     * are dropped and the player service is bound again, as the application does at its start.
     */
    static void freshPhone() throws Exception {
        // Registered first, because the media helpers below insert through the resolver and need a
        // provider under the media authority.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        TestPhone.connectWifi("127.0.0.20");
        // Both fields are cleared before the player manager is used, so the instances from an
        // earlier test's application are not reused.
        drop(NotificationMgr.class, "instance");
        drop(MediaPlayerManager.class, "gMediaPlayerManager");
        MediaPlayerManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The wait's result is not checked; a player service that never starts surfaces later in
        // the test that needs it.
        TestPhone.waitFor(5000, new TestPhone.Condition() {
            public boolean holds() {
                return MediaPlayerManager.getInstance().isPlayerServiceStarted();
            }
        });
    }

    private static void drop(Class<?> owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null as the target works only for static fields; setAccessible lets private ones
        // be written.
        field.set(null, null);
    }

    /** The system's task list: the app on top, as while the user works in it (the app's toasts need it). */
    static void appOnTop() {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(RuntimeEnvironment.getApplication(),
                MainHomeActivity.class);
        android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // The shadow reports this one task, so the app finds MainHomeActivity on top.
        org.robolectric.Shadows.shadowOf(am).setTasks(java.util.Collections.singletonList(task));
    }

    static File storage(String relative) {
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        // Parent folders are created so a file can be written at any relative path at once.
        file.getParentFile().mkdirs();
        return file;
    }

    static File photo(String relative) throws Exception {
        // Mid grey for callers that do not check the colour.
        return photo(relative, 0xff808080);
    }

    /**
     * A PNG, its top half in the given colour, its bottom half noise (so it is well over the 2 KB the photo list
     * asks for), and its Images row; newer rows come first.
     */
    static File photo(String relative, int color) throws Exception {
        File file = storage(relative);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        Random random = new Random(relative.hashCode());
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // Rows 0 to 23 take the colour and rows 24 to 47 take seeded noise. Noise
                // compresses poorly in PNG, which keeps the file large, and the seed makes a given
                // path give the same bytes each time.
                bitmap.setPixel(x, y, y < 24 ? color : 0xff000000 | random.nextInt(0xffffff));
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues row = row(file, "image/png");
        // Width and height match the bitmap written above.
        row.put(MediaStore.Images.Media.WIDTH, 64);
        row.put(MediaStore.Images.Media.HEIGHT, 48);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** True when the view shows a bitmap whose top half (see photo) is the given colour. */
    static boolean shows(ImageView image, int color) {
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The sample is the centre of the top half, for example (32, 12) on 64×48, inside the
        // coloured band even if the view's bitmap was scaled.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 4);
        for (int shift = 0; shift < 24; shift += 8) {
            // Shifts 0, 8 and 16 compare blue, green and red; alpha is ignored. Each channel may
            // drift by up to 24, so 0x8a7f80 still matches 0x808080, since the largest difference
            // is 0x8a − 0x80 = 10.
            if (Math.abs(((pixel >> shift) & 0xff) - ((color >> shift) & 0xff)) > 24) {
                return false;
            }
        }
        return true;
    }

    static File video(String relative, int durationMs) throws Exception {
        // 4096 zero bytes give the file a real size; the duration exists only in the row.
        File file = bytes(relative, 4096);
        ContentValues row = row(file, "video/mp4");
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** A song; a null duration leaves the column empty, as for files the scanner could not measure. */
    static File song(String relative, String artist, Integer durationMs) throws Exception {
        File file = bytes(relative, 4096);
        ContentValues row = row(file, "audio/mpeg");
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        // The title key is the full file name, while TITLE drops the extension.
        row.put(MediaStore.Audio.Media.TITLE_KEY, file.getName());
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // Leaving the key out of the ContentValues makes the provider store no duration for this
        // row.
        if (durationMs != null) {
            row.put(MediaStore.Audio.Media.DURATION, durationMs);
        }
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    static File bytes(String relative, int size) throws Exception {
        File file = storage(relative);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /** A bare row for the file: no duration, its real size. */
    static void row(Uri uri, File file, String mime) {
        insert(uri, row(file, mime));
    }

    private static ContentValues row(File file, String mime) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // The pattern removes everything from the first dot on, so "clip.mp4" becomes "clip" and
        // "a.b.mp3" becomes "a".
        row.put(MediaStore.MediaColumns.TITLE, file.getName().replaceAll("\\..*", ""));
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // Post-increment: the first row gets 1000, the next 1001, and so on.
        row.put(MediaStore.MediaColumns.DATE_ADDED, added++);
        return row;
    }

    private static void insert(Uri uri, ContentValues row) {
        // The row reaches whatever provider holds the uri's authority, which freshPhone sets up.
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, row);
    }

    static int rows(Uri uri, File file) {
        // The path is passed as a bound argument, so characters in it need no quoting.
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null,
                MediaStore.MediaColumns.DATA + " = ?", new String[] { file.getPath() }, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The app's home, opened on My Phone as the user does: tapping "My Phone" in the menu. */
    static MainHomeActivity openMyPhone() throws Exception {
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // The tap starts the menu's slide; the activity is returned only after the looper has run
        // past it.
        home.findViewById(R.id.rl_ishare).performClick();
        // the menu slides away over a second
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return home;
    }

    static Fragment tab(HomeActivity home, int index) {
        // mViewPager is read directly, which works because this helper sits in HomeActivity's
        // package.
        return (Fragment) home.mViewPager.getAdapter().instantiateItem(home.mViewPager, index);
    }

    /** The tab's list or grid once its loader has delivered (non-empty). */
    static AdapterView<?> list(HomeActivity home, int index, final int expected) throws Exception {
        final Fragment tab = tab(home, index);
        // Tab 0 draws a grid and every other tab a list, so the view id depends on the index.
        final int id = index == 0 ? R.id.fragment_grid : R.id.fragment_list;
        // The wait's result is ignored: the view is returned either way, and callers detect a
        // wrong count from the adapter themselves.
        TestPhone.waitFor(10000, new TestPhone.Condition() {
            public boolean holds() {
                AdapterView<?> list = (AdapterView<?>) tab.getView().findViewById(id);
                return list.getAdapter() != null && list.getAdapter().getCount() == expected;
            }
        });
        return (AdapterView<?>) tab.getView().findViewById(id);
    }

    /** The texts each row of the list shows, in order. */
    static List<String> rowTexts(AdapterView<?> list, int textId) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is drawn fresh through getView, so the text is what the adapter would show
            // now.
            out.add(((android.widget.TextView) row.findViewById(textId)).getText().toString());
        }
        return out;
    }
}
