/*
 * Callback receiving the clicked tag together with its position index.
 */
package com.evrevex.qushimarket.view.tagview;

public interface OnTagClickListener {
    void onTagClick(Tag tag, int position);
}
