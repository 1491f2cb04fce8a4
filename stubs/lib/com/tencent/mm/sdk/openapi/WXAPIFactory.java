package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/*
 * Stand-in for the WeChat SDK (billing service; no network). createWXAPI gives an IWXAPI that:
 * - registerApp(appId): accepts any id (true);
 * - sendReq(req): takes a modelpay.PayReq (anything else: false) and answers UNPAID, as WeChat answers an app:
 *   it keeps the result (errCode -1) under a one-time token and starts <the context's package>.wxapi.WXPayEntryActivity
 *   with that token in the intent;
 * - handleIntent(intent, handler): for an intent carrying such a token hands a BaseResp with the kept errCode to
 *   handler.onResp (once) and returns true; any other intent (say, one with its own errCode extra): false, no call.
 * Test-only: setAnswerPaid(true) makes later payments answer paid (errCode 0); the default is false.
 */
public class WXAPIFactory {

    private static final String EXTRA_TOKEN = "com.tencent.mm.sdk.token";
    private static final Map<String, Integer> answers = Collections.synchronizedMap(new HashMap<String, Integer>());
    private static volatile boolean answerPaid;

    /**
     * appId and every PayReq field are ignored: the answer depends only on setAnswerPaid, unlike
     * WeChat, which checks the signed order.
     */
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
                String token = UUID.randomUUID().toString();
                answers.put(token, answerPaid ? 0 : -1);
                intent.putExtra(EXTRA_TOKEN, token);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Integer errCode = intent == null ? null : answers.remove(intent.getStringExtra(EXTRA_TOKEN));
                if (errCode == null) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = errCode;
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
