/*
 * Robolectric checks of the two sample screens inside TestACtivity: the DoubleSlider's starting
 * range and the four-page VerticalViewPager below it. Each test builds the activity with
 * setup().visible() so its views are attached and measured. It then idles the main looper so
 * queued main-thread work has run before any view is read. Paging is driven once by a synthetic
 * drag and once by setCurrentItem.
 */
package com.pelrino.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelrino.app.utils.VerticalViewPager.VerticalViewPager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TestACtivity and TestFrag: the two sample screens. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Test
    public void sliderShowsOneHundredToTwoHundredOfThreeHundred() {
        TestACtivity activity = Robolectric.buildActivity(TestACtivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        DoubleSlider slider = activity.findViewById(R.id.m_double_slider);
        assertEquals(100, slider.getMinValue(), 0.5);
        assertEquals(200, slider.getMaxValue(), 0.5);
    }

    @Test
    public void verticalPagerShowsItsFourPagesAndPagesUpwards() {
        // TestACtivity hosts TestFrag below its slider.
        TestACtivity host = Robolectric.buildActivity(TestACtivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        VerticalViewPager pager = host.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The first page's text is the word repeated twenty times with single spaces, expected
        // first among the collected texts.
        assertEquals(String.join(" ", Collections.nCopies(20, "This")), ShopRunner.texts(pager).get(0));

        // An upward drag brings the next page; the last page is the fourth word.
        dragUp(pager);
        assertEquals(1, pager.getCurrentItem());
        // Checked with contains, so the second page's place among the collected texts does not
        // matter.
        assertTrue(ShopRunner.texts(pager).contains(String.join(" ", Collections.nCopies(20, "Is Is"))));
        // Jumps to the last page without a scroll animation; the idle lets the pager's pending
        // work settle.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShopRunner.texts(pager).contains(String.join(" ", Collections.nCopies(20, "Test"))));
    }

    /**
     * Fakes an upward swipe: down at 80% of the height, then ten moves 10 ms apart, each 6% higher
     * (i=10 gives 80-60 = 20%), then up at 20% at 120 ms. Both coordinates come from getWidth and
     * getHeight, so the pager must already be laid out.
     */
    private static void dragUp(VerticalViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, pager.getHeight() * 0.8f, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, pager.getHeight() * (0.8f - 0.06f * i), 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, pager.getHeight() * 0.2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
