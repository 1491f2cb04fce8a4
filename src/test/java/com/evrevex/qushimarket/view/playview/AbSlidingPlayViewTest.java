/*
 * Drives AbSlidingPlayView by advancing the clock of Robolectric's main looper and reading the
 * inner ViewPager's current item. It checks that sequential auto-play moves one page per sleep
 * period and wraps past the last page, and that page clicks report their index. It also checks
 * that removeAllViews followed by addViews rebuilds the pager from index 0 with the new pages.
 */
package com.evrevex.qushimarket.view.playview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AbSlidingPlayViewTest {

    /**
     * Written by the click listener; stays -1 until a page click arrives.
     */
    private int clicked = -1;

    private ArrayList<View> pages(int n) {
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < n; i++) {
            views.add(new View(RuntimeEnvironment.getApplication()));
        }
        return views;
    }

    @Test
    public void sequentialPlayWrapsAroundAndRemoveAllViewsStartsAFreshSetOfPages() {
        AbSlidingPlayView play = new AbSlidingPlayView(RuntimeEnvironment.getApplication(), null);
        // Relies on the pager being the play view's first child; any other child type throws
        // ClassCastException here.
        ViewPager pager = (ViewPager) play.getChildAt(0);
        play.setPlayType(1);
        play.setSleepTime(1000);
        ArrayList<View> first = pages(3);
        play.addViews(first);
        play.startPlay();
        play.setOnItemClickListener(new AbOnItemClickListener() {
            @Override
            public void onClick(int position) {
                clicked = position;
            }
        });

        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            order.append(pager.getCurrentItem());
        }
        // Starting on page 0 of 3, four 1000 ms periods give 1, 2, then 0 (wrap) and 1.
        assertEquals("1201", order.toString());
        first.get(2).performClick();
        assertEquals(2, clicked);

        // 界面恢复时：清空旧页面，换上新的一组
        play.removeAllViews();
        ArrayList<View> second = pages(2);
        play.addViews(second);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        second.get(1).performClick();
        assertEquals(1, clicked);
        play.startPlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Play restarts on the new two-page set, so one period moves page 0 to page 1.
        assertEquals(1, pager.getCurrentItem());
    }
}
