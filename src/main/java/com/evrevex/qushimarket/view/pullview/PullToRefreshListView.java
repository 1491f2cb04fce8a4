/*
 * Wraps a list between a pull header and a load-more footer, each driven by a small state machine.
 * Touch moves at the top of the list become header padding and PULL_TO_REFRESH or
 * RELEASE_TO_REFRESH, and releasing past the header's height sets REFRESHING and calls onRefresh.
 * The footer moves to LOAD_LOADING on a click or when scrolling stops at the end, and calls
 * onLoadMore. Callers end each cycle with the completion methods; until then the busy state blocks
 * further refreshes or loads.
 */
package com.evrevex.qushimarket.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrevex.qushimarket.R;

/**
 * 下拉刷新、上拉(点击)加载更多的ListView。
 * 列表前面有一个下拉头(不可点击)，后面有一个加载更多的脚(点击或滚到底部时加载)。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /** 下拉刷新监听 */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** 加载更多监听 */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    // 下拉头的状态
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    // 加载更多的状态
    private static final int LOAD_IDLE = 0;
    private static final int LOAD_LOADING = 1;
    private static final int LOAD_FINISH = 2;

    /** 手指移动距离与下拉头移动距离之比 */
    private static final int RATIO = 2;

    private View mHeaderView;
    private TextView mHeaderTip;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;

    private View mFooterView;
    private TextView mFooterTip;
    private ProgressBar mFooterProgress;

    private int mHeaderState = DONE;
    private int mLoadState = LOAD_IDLE;

    private boolean mRecording;
    private float mStartY;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
        mHeaderTip = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_header_tip);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_header_progress);
        // Measured up front because the height is needed to hide and track the header before any
        // layout pass.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.pull_to_refresh_footer, this, false);
        mFooterTip = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_footer_tip);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_footer_progress);
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // Like the header, not selectable as a list item; taps reach loadMore only through the
        // click listener above.
        addFooterView(mFooterView, null, false);

        setHeaderState(DONE);
        setLoadState(LOAD_IDLE);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * 换了适配器（新的第一页）：重新允许加载更多，是否还有下一页由加载更多监听判断
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Resets even LOAD_FINISH, so a new adapter can load more again.
        setLoadState(LOAD_IDLE);
    }

    /**
     * 刷新完成：收起下拉头
     */
    public void onRefreshComplete() {
        setHeaderState(DONE);
    }

    /**
     * 重新加载第一页之前：收起下拉头，重新允许加载更多
     */
    public void onLoadRefreshComplete() {
        setHeaderState(DONE);
        // Unlike onRefreshComplete, this also returns the footer to LOAD_IDLE.
        setLoadState(LOAD_IDLE);
    }

    /**
     * 加载更多完成
     */
    public void onLoadMoreComplete() {
        setLoadState(LOAD_IDLE);
    }

    /**
     * 已全部加载，不再加载更多
     */
    public void onLoadFinishComplete() {
        setLoadState(LOAD_FINISH);
    }

    /**
     * 开始加载更多：列表已有数据、不在刷新、也不在加载或已全部加载时才开始
     */
    private void loadMore() {
        // Skips when no listener is set, a load is running or finished, or a refresh is in
        // progress.
        if (mLoadMoreListener == null || mLoadState != LOAD_IDLE || mHeaderState == REFRESHING) {
            return;
        }
        // getCount includes the header and the footer, so a count of 2 or less means there are no
        // data rows; e.g. 10 rows give 12.
        if (getAdapter() == null || getAdapter().getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
            return;
        }
        // LOADING is set before the callback and stays until onLoadMoreComplete or
        // onLoadFinishComplete, which blocks repeat triggers.
        setLoadState(LOAD_LOADING);
        mLoadMoreListener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops with the last position, the footer, in view.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no refresh listener, or while REFRESHING, every touch goes straight to normal list
        // handling.
        if (mRefreshListener != null && mHeaderState != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (getFirstVisiblePosition() == 0) {
                        mRecording = true;
                        mStartY = ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Recording can also start mid-gesture, once scrolling brings the first row
                    // into view; mStartY then marks where the pull begins.
                    if (!mRecording && getFirstVisiblePosition() == 0) {
                        mRecording = true;
                        mStartY = ev.getY();
                    }
                    if (mRecording) {
                        // Half the finger travel; e.g. a 200 px drag gives offset 100, which with
                        // an 80 px header means RELEASE_TO_REFRESH and top padding 20, while a 100
                        // px drag gives 50, PULL_TO_REFRESH and padding -30.
                        int offset = (int) ((ev.getY() - mStartY) / RATIO);
                        if (offset > 0) {
                            setHeaderState(offset >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                            mHeaderView.setPadding(0, offset - mHeaderHeight, 0, 0);
                            // Keeps the list pinned at the top while the header grows, and
                            // returning true stops the list from scrolling with the drag.
                            setSelection(0);
                            return true;
                        } else if (mHeaderState != DONE) {
                            // Dragging back up collapses the header and lets the list scroll
                            // normally.
                            setHeaderState(DONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mRecording = false;
                    if (mHeaderState == RELEASE_TO_REFRESH || mHeaderState == PULL_TO_REFRESH) {
                        boolean refresh = mHeaderState == RELEASE_TO_REFRESH;
                        // A release short of the threshold only collapses the header.
                        setHeaderState(refresh ? REFRESHING : DONE);
                        // 下拉的手势不算点击列表项
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        // super still receives the now-cancelled event, so it ends its own gesture
                        // tracking.
                        super.onTouchEvent(ev);
                        if (refresh) {
                            // The header stays expanded in REFRESHING until onRefreshComplete or
                            // onLoadRefreshComplete is called.
                            mRefreshListener.onRefresh();
                        }
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderState(int state) {
        mHeaderState = state;
        switch (state) {
            case DONE:
                // A negative top padding equal to the header's height hides it above the first
                // row.
                mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderTip.setText(R.string.pull_to_refresh_pull);
                break;
            case PULL_TO_REFRESH:
                // The pull states only change the text; onTouchEvent sets their padding.
                mHeaderTip.setText(R.string.pull_to_refresh_pull);
                break;
            case RELEASE_TO_REFRESH:
                mHeaderTip.setText(R.string.pull_to_refresh_release);
                break;
            case REFRESHING:
                // Zero padding shows the whole header while refreshing.
                mHeaderView.setPadding(0, 0, 0, 0);
                mHeaderProgress.setVisibility(View.VISIBLE);
                mHeaderTip.setText(R.string.pull_to_refresh_refreshing);
                break;
        }
    }

    private void setLoadState(int state) {
        mLoadState = state;
        // The footer spinner shows only while loading.
        mFooterProgress.setVisibility(state == LOAD_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case LOAD_IDLE:
                mFooterTip.setText(R.string.pull_to_refresh_load_more);
                break;
            case LOAD_LOADING:
                mFooterTip.setText(R.string.pull_to_refresh_loading);
                break;
            case LOAD_FINISH:
                mFooterTip.setText(R.string.pull_to_refresh_finish);
                break;
        }
    }
}
