/*
 * Exercises PullToRefreshListView's refresh and load-more states through synthetic touch events,
 * footer clicks and scroll-state calls, counting how often each listener fires. The first test
 * shows a running refresh blocks further refreshes and loads, and onLoadRefreshComplete allows a
 * pull to refresh again. It also shows loads resume only after onRefreshComplete. The second shows
 * a running load blocks loads until onLoadMoreComplete, and onLoadFinishComplete stops them until
 * onLoadRefreshComplete.
 */
package com.evrevex.qushimarket.view.pullview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    private PullToRefreshListView list;
    /**
     * Bumped by the listeners; JUnit builds a new instance per test, so both start at 0.
     */
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        list = new PullToRefreshListView(RuntimeEnvironment.getApplication(), null);
        list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });
        list.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });
    }

    /**
     * Sends down, move and up at the same x; distance is the downward drag in pixels, so pull(20)
     * ends at y 30.
     */
    private void pull(float distance) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }

    private void tapFooter() {
        ListAdapter adapter = list.getAdapter();
        // Treats the adapter's last item as the footer; clicking the view it returns is how the
        // test asks for a load.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
    }

    private void setRows(String... rows) {
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, rows));
    }

    @Test
    public void refreshNeedsAFullPullAndRunsOnceUntilTheListIsReset() {
        setRows("a", "b");
        pull(20);
        // A 20 px drag stays below the refresh threshold, while 1000 px passes it.
        assertEquals(0, refreshes);
        pull(1000);
        assertEquals(1, refreshes);
        // 刷新中：再拉不再刷新，也不加载更多
        pull(1000);
        tapFooter();
        assertEquals(1, refreshes);
        assertEquals(0, loads);
        list.onLoadRefreshComplete();
        pull(1000);
        assertEquals(2, refreshes);
        list.onRefreshComplete();
        tapFooter();
        assertEquals(1, loads);
    }

    @Test
    public void loadMoreWaitsForRowsRunsOncePerPageAndStopsAfterTheLastPage() {
        // 下拉头是唯一的头，点击行号减1就是数据的下标
        assertEquals(1, list.getHeaderViewsCount());
        // An empty adapter: a footer tap must not start a load.
        setRows();
        tapFooter();
        assertEquals(0, loads);

        setRows("a", "b", "c");
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // With three rows measured and laid out in a 2000 px tall list, reaching the idle scroll
        // state starts a load by itself, and the tap that follows is ignored while it runs.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads);
        tapFooter();
        assertEquals(1, loads);

        list.onLoadMoreComplete();
        tapFooter();
        assertEquals(2, loads);

        list.onLoadFinishComplete();
        tapFooter();
        assertEquals(2, loads);

        // 重新刷新后从第一页开始，又可以加载更多
        list.onLoadRefreshComplete();
        tapFooter();
        assertEquals(3, loads);
    }
}
