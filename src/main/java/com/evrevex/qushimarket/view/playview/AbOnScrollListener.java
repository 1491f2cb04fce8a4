package com.evrevex.qushimarket.view.playview;

/**
 * 滑动监听.
 */
public interface AbOnScrollListener {
	/**
	 * 滚动结束.
	 */
	public void onScrollStoped();
	
	/**
	 * 滚动到最左边了（第0个）非循环模式可以使用.
	 */
	public void onScrollToLeft();
	
	/**
	 * 滚动到最右边了（最后一个）非循环模式可以使用.
	 */
	public void onScrollToRight();

	/**
	 * 滚动中.
	 */
	public void onScroll(int scrollX);
	
}
