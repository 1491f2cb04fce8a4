package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SocializeEntity;

/* Stand-in for the Umeng social SDK's listener holder (sign-in/share service): the one listener the app uses. */
public class SocializeListeners {

    public interface SocializeClientListener {

        void onStart();

        /** status 200: done */
        void onComplete(int status, SocializeEntity entity);
    }
}
