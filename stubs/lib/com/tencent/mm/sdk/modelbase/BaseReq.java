package com.tencent.mm.sdk.modelbase;

/* Stand-in for the WeChat SDK's request base class (see modelpay.PayReq). */
public abstract class BaseReq {
}
