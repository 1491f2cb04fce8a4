/*
 * Callback receiving a deleted tag together with the position it held.
 */
package com.evrevex.qushimarket.view.tagview;

public interface OnTagDeleteListener {
    void onTagDeleted(Tag tag, int position);
}
