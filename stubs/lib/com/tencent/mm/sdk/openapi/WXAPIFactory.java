package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/*
 * Stand-in for the WeChat SDK (billing service, not rebuilt; no network). createWXAPI gives an IWXAPI that:
 * - registerApp(appId): accepts any id (true);
 * - sendReq(req): takes a modelpay.PayReq (anything else: false) and answers UNPAID, as WeChat answers an app:
 *   it starts <the context's package>.wxapi.WXPayEntryActivity with the result (errCode -1) in the intent;
 * - handleIntent(intent, handler): for such an intent hands a BaseResp with that errCode to handler.onResp and
 *   returns true; any other intent: false, no call.
 * Test-only: setAnswerPaid(true) makes later payments answer paid (errCode 0); the default is false.
 */
public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.errCode";
    private static volatile boolean answerPaid;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                Intent intent = new Intent().setClassName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, answerPaid ? 0 : -1);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** Test-only: true makes the stand-in answer later payments as paid (errCode 0); default false (unpaid, -1). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }
}
