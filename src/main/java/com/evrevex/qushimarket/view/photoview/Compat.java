package com.evrevex.qushimarket.view.photoview;

import android.view.View;

public class Compat {

    /**
     * Integer division: 1000 / 60 gives 16 ms, not 16.67.
     */
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    /**
     * Runs the runnable after roughly one frame at 60 fps.
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }
}
