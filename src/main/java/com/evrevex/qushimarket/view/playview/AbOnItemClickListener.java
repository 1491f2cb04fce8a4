package com.evrevex.qushimarket.view.playview;

/**
 * 
 * 项目点击事件监听.
 * 
 */
public interface AbOnItemClickListener {
	/**
	 * 项目点击事件监听.
	 */
	public void onClick(int position);
}
