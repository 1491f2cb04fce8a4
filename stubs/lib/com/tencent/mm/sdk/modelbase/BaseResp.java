package com.tencent.mm.sdk.modelbase;

/* Stand-in for the WeChat SDK's result: errCode 0 paid, -1 error (what the stand-in answers unless a test set it to paid), -2 cancelled. */
public class BaseResp {

    public int errCode;
}
