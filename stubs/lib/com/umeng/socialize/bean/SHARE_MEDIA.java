package com.umeng.socialize.bean;

/* Stand-in for the Umeng social SDK's platform list (sign-in/share service, not rebuilt): the app's one platform, WeChat. */
public enum SHARE_MEDIA {
    WEIXIN
}
