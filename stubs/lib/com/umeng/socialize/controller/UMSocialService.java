package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/*
 * Stand-in for the Umeng social service (a sign-in/share service). It never holds a third-party
 * authorisation, so deleteOauth has nothing to remove: it reports onStart, then onComplete with status 200 (removed).
 */
public class UMSocialService {

    UMSocialService() {
    }

    /**
     * Both callbacks run at once on the caller's thread with no server call, whereas Umeng removes
     * the authorisation through its service.
     */
    public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        listener.onComplete(200, new SocializeEntity());
    }
}
