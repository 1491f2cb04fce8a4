/*
 * Ignores the activity and order, unlike Alipay, which takes payment for orderInfo.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/*
 * Stand-in for the Alipay client's pay call (billing; no network, no screen). Own minimal design:
 * new PayTask(activity).pay(orderInfo, showLoading) returns at once PayTask.PAID or PayTask.UNPAID (showLoading
 * is ignored); it may be called on any thread. It answers UNPAID unless a test has called setAnswerPaid(true).
 */
public class PayTask {

    public static final String PAID = "paid";
    public static final String UNPAID = "unpaid";

    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return answerPaid ? PAID : UNPAID;
    }

    /** Test-only: true makes later payments answer PAID; default false (UNPAID). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }
}
