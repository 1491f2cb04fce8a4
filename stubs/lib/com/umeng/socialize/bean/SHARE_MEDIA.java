package com.umeng.socialize.bean;

/* Stand-in for the Umeng social SDK's platform list (sign-in/share service): the app's one platform, WeChat. */
public enum SHARE_MEDIA {
    WEIXIN
}
