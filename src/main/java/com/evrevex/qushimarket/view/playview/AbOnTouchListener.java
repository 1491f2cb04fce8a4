package com.evrevex.qushimarket.view.playview;

import android.view.MotionEvent;

/**
 * 手指触控监听.
 */
public interface AbOnTouchListener {
	/**
	 * 手指触控监听.
	 */
	public void onTouch(MotionEvent event);
	
}
