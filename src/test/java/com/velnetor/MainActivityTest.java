/*
 * Robolectric tests of MainActivity's pager: it holds three pages and can move to the second,
 * FadePageTransformer sets alpha and translation from the page position, and the pager's scroller
 * doubles each scroll duration. Each test reads the fields of its own freshly set-up activity.
 */
package com.velnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ui.pager.DurationScaleScroller;
import ui.pager.FadePageTransformer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new test instance for each test method, so every test gets its own activity,
     * already taken through create, start and resume by setup().
     */
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void pagerShowsThePagesAndMovesToTheNext() {
        assertEquals(3, activity.pager.getAdapter().getCount());
        assertEquals("Welcome", ((TextView) activity.pager.findViewById(R.id.title)).getText().toString());
        assertEquals("Swipe to see the next page.", ((TextView) activity.pager.findViewById(R.id.text)).getText().toString());
        activity.pager.setCurrentItem(1);
        assertEquals(1, activity.pager.getCurrentItem());
        boolean secondShown = false;
        // The pager's child order need not follow page order, so the loop checks every child for
        // the second page's title rather than relying on one index.
        for (int i = 0; i < activity.pager.getChildCount(); i++) {
            View page = activity.pager.getChildAt(i);
            secondShown |= ((TextView) page.findViewById(R.id.title)).getText().toString().equals("Your provider");
        }
        assertTrue(secondShown);
    }

    @Test
    public void fadePageTransformerFadesSlidesAndHides() {
        View page = activity.getLayoutInflater().inflate(R.layout.page, (ViewGroup) activity.pager, false);
        // The 100 by 200 size fixes the translations expected at position 0.25 below: Y 50 is 0.25
        // × 200, and X -25 is -0.25 × 100.
        page.layout(0, 0, 100, 200);
        FadePageTransformer transformer = new FadePageTransformer();
        transformer.transformPage(page, 0);
        assertEquals(1f, page.getAlpha(), 0f);
        assertEquals(1f, page.findViewById(R.id.title).getAlpha(), 0f);
        transformer.transformPage(page, 0.25f);
        for (int id : new int[] {R.id.image, R.id.title, R.id.text}) {
            assertEquals(0.5f, page.findViewById(id).getAlpha(), 0f);
        }
        assertEquals(50f, page.getTranslationY(), 0f);
        assertEquals(-25f, page.getTranslationX(), 0f);
        transformer.transformPage(page, -1.5f);
        assertEquals(0f, page.getAlpha(), 0f);
        // Alpha is set back to 1 so that the NaN case shows the transformer itself hides the page,
        // rather than leaving the 0 set at -1.5.
        page.setAlpha(1);
        transformer.transformPage(page, Float.NaN);
        assertEquals(0f, page.getAlpha(), 0f);
    }

    @Test
    public void pagerScrollsTwiceAsSlow() throws Exception {
        // ViewPager keeps its scroller in the private field mScroller, which is read by
        // reflection. If that field is renamed, getDeclaredField throws NoSuchFieldException.
        Field field = androidx.viewpager.widget.ViewPager.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        Scroller scroller = (Scroller) field.get(activity.pager);
        assertTrue(scroller instanceof DurationScaleScroller);
        // A scroll of 250 ms is asked for and 500 is expected, which is the doubling this test
        // checks.
        scroller.startScroll(0, 0, 100, 0, 250);
        assertEquals(500, scroller.getDuration());
    }
}
