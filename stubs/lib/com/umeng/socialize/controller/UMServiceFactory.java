package com.umeng.socialize.controller;

/*
 * Stand-in for the Umeng social SDK's service factory (a sign-in/share service): hands out a
 * UMSocialService stand-in so that the app's code runs.
 */
public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
