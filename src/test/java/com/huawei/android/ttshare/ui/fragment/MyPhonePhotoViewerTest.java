/*
 * Checks that tapping the middle photo of three opens ImagePlayerActivity on that photo and that a
 * left swipe moves to the next one. Each photo is made in a solid colour so the shown bitmap can
 * be matched by colour. shows() finds the pager child tagged with the wanted position and compares
 * its image, while swipeLeft feeds the pager a drag made of raw touch events.
 */
package com.huawei.android.ttshare.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.multiscreen.TestPhone;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytimeapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Tapping a photo in My Phone opens it full screen; a swipe shows the next one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPhonePhotoViewerTest {
    /**
     * Opaque ARGB colours, used both to paint the photos and to recognise them on screen.
     */
    private static final int RED = 0xffff0000;
    private static final int GREEN = 0xff00ff00;
    private static final int BLUE = 0xff0000ff;

    @Before
    public void setUp() throws Exception {
        LocalMedia.freshPhone();
    }

    @Test
    public void theTappedPhotoIsShownAndASwipeShowsTheNext() throws Exception {
        LocalMedia.photo("DCIM/blue.png", BLUE);
        LocalMedia.photo("DCIM/green.png", GREEN);
        LocalMedia.photo("DCIM/red.png", RED);
        MainHomeActivity home = LocalMedia.openMyPhone();
        // The grid lists the photos in reverse of the order they were made: red, green, blue.
        AdapterView<?> grid = LocalMedia.list(home, 0, 3);

        // Cell 1 is green, so the viewer opens at 2/3.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        final ImagePlayerActivity viewer = Robolectric.buildActivity(ImagePlayerActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        final TextView index = (TextView) viewer.findViewById(R.id.imagePlayer_fileIndex);
        assertEquals("2/3", index.getText().toString());
        assertTrue("the tapped (green) photo is shown", shows(viewer, 1, GREEN));

        ViewPager pager = (ViewPager) viewer.findViewById(R.id.imagePlayer_viewPager);
        // A drag to the left is expected to move the pager to position 2, the blue photo, and the
        // counter to 3/3.
        swipeLeft(pager);
        assertTrue(TestPhone.waitFor(3000, new TestPhone.Condition() {
            public boolean holds() {
                return "3/3".equals(index.getText().toString());
            }
        }));
        assertTrue("the next (blue) photo is shown", shows(viewer, 2, BLUE));
        TestPhone.show(viewer, "myphone-photo-viewer");
    }

    /** Waits until the pager's page for the position shows a bitmap whose top half has the colour. */
    private static boolean shows(final ImagePlayerActivity viewer, final int position, final int color)
            throws Exception {
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.imagePlayer_viewPager);
        return TestPhone.waitFor(10000, new TestPhone.Condition() {
            public boolean holds() {
                // Pager children are not in position order, so the page is found by its position
                // tag rather than by child index.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.imageView);
                    // Boxing position and calling equals on it also covers an image that has no
                    // tag yet, which simply does not match.
                    if (Integer.valueOf(position).equals(image.getTag(R.string.imageplayer_position_tag_key))) {
                        return LocalMedia.shows(image, color);
                    }
                }
                // No page holds the position yet, so this check of the condition fails.
                return false;
            }
        });
    }

    /** A finger drag from the right edge to the left across the pager. */
    private static void swipeLeft(View pager) {
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The finger starts at 90% of the width and moves 8% of the width in each of ten steps, 10
        // apart in time. For a pager 1000 pixels wide that is 900 down to 100, released at 100 at
        // time 110.
        float from = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    from - i * pager.getWidth() * 0.08f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP,
                from - pager.getWidth() * 0.8f, y, 0));
    }
}
