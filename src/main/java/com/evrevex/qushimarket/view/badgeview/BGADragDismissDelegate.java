/*
 * Callback told which badgeable view was dismissed by dragging its badge.
 */
package com.evrevex.qushimarket.view.badgeview;

public interface BGADragDismissDelegate {
    void onDismiss(BGABadgeable badgeable);
}
