package com.evrevex.qushimarket.view.playview;

/**
 * 切换监听
 */
public interface AbOnChangeListener {
	/**
	 * 监听切换
	 */
	public void onChange(int position);
}
