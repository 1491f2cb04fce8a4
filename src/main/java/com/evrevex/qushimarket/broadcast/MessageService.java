/*
 * Runs a background service that polls the server every three seconds for a notice meant for the
 * signed-in user, and posts a system notification for it. onCreate sets up the notification
 * manager and one shared builder, then starts MessageThread. On each pass the thread sleeps,
 * rereads the stored user id into user_id, and calls getServerMessage only when that id is
 * positive. The HTTP callback reads the "success" object as a StatusModel and uses its status to
 * pick the title and the screen to open. onDestroy clears the thread's isRunning flag, so the loop
 * ends after its current pass.
 */
package com.evrevex.qushimarket.broadcast;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.ui.UcMyAmountActivity;
import com.evrevex.qushimarket.ui.UcProfitActivity;
import com.evrevex.qushimarket.util.AbSharedUtil;

/**
 * 消息通知服务
 */
public class MessageService extends Service {

    /**
     * Created and started in onCreate. onDestroy stops it through isRunning, so it depends on
     * onCreate having run first.
     */
    private MessageThread messageThread = null;

    /**
     * Incremented after each notify call, so every notice gets its own id (1000, then 1001, and so
     * on) and earlier ones stay in the tray.
     */
    private int messageNotificationID = 1000;

    //个人中心通知
    private NotificationManager messageNotificatioManager = null;

    /**
     * One builder is reused for every notice. Each case sets the same fields before build, so the
     * values from the previous notice are overwritten.
     */
    private NotificationCompat.Builder mBuilder = null;

    /**
     * Written by the polling thread just before it calls getServerMessage, which reads it on the
     * same thread, so each request carries the id read on that pass.
     */
    private int user_id = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; nothing can bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //消息通知
        messageNotificatioManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);

        //开启线程
        messageThread = new MessageThread();
        messageThread.isRunning = true;
        messageThread.start();
    }

    @Override
    public void onDestroy() {
        // The thread checks the flag only at the top of its loop. A sleep already under way still
        // finishes, and the poll that follows it still runs.
        messageThread.isRunning = false;
    }

    /**
     * 获取消息通知
     */
    public void getServerMessage()
    {
        //请求参数
        RequestParams params = new RequestParams();
        // The id is sent as decimal text, e.g. 42 becomes user_id=42.
        params.addQueryStringParameter("user_id", ""+user_id);
        HttpUtils httpUtils = new HttpUtils();
        // Cache expiry is zero for both the current and the default setting, so each poll reaches
        // the server instead of reusing an earlier reply.
        httpUtils.configCurrentHttpCacheExpiry(0L);
        httpUtils.configDefaultHttpCacheExpiry(0L);
        // The send is asynchronous: this method returns at once and the callback runs later, so a
        // reply slower than the three-second sleep can overlap the next poll.
        httpUtils.send(
                HttpRequest.HttpMethod.GET,
                "http://203.0.113.1/api/app/notice.ashx?action=notice",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 回答不是 JSON（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)) {
                            // onFailure is empty here, so a non-JSON reply is simply dropped.
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        JSONObject messageJson = JSONObject.parseObject(responseInfo.result);
                        String mJson = messageJson.getString("success");
                        // The notice is nested under the "success" key and is mapped to
                        // StatusModel. When no model comes out, the null check below skips the
                        // reply.
                        StatusModel s_model = JSON.parseObject(mJson, StatusModel.class);
                        if (s_model != null)
                        {
                            String _text = s_model.getText();
                            // Status 1 is a balance change and opens the amount screen. Statuses 2
                            // and 3 both open the profit screen, with different titles. Any other
                            // status, including 0, posts nothing.
                            switch (s_model.getStatus())
                            {
                                case 1:
                                    // Empty or null text posts nothing. Otherwise the builder gets
                                    // auto-cancel, the default sound and a vibrate pattern of off
                                    // and on times in milliseconds: wait 500, buzz 200, wait 500,
                                    // buzz 200.
                                    if (!TextUtils.isEmpty(_text))
                                    {
                                        //余额变动
                                        mBuilder.setAutoCancel(true)
                                                .setContentTitle("余额变动提醒")
                                                .setDefaults(android.app.Notification.DEFAULT_SOUND)
                                                .setVibrate(new long[] { 500, 200, 500, 200})
                                                .setContentText(_text)
                                                .setTicker("提醒")
                                                .setSmallIcon(R.mipmap.logo);
                                        Intent resultIntent = new Intent(MessageService.this, UcMyAmountActivity.class);
                                        // SINGLE_TOP reuses the target screen if it is already on
                                        // top instead of stacking a copy.
                                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        // Request code 0 with FLAG_UPDATE_CURRENT reuses the
                                        // existing PendingIntent for this screen instead of making
                                        // a new one for each notice.
                                        PendingIntent resultPendingIntent = PendingIntent.getActivity(MessageService.this, 0 , resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        mBuilder.setContentIntent(resultPendingIntent);
                                        // Post-increment posts with the current id and then
                                        // advances it, so the next notice does not replace this
                                        // one.
                                        messageNotificatioManager.notify(messageNotificationID++, mBuilder.build());
                                    }
                                    break;
                                case 2:
                                    if (!TextUtils.isEmpty(_text))
                                    {
                                        //收益变动
                                        mBuilder.setAutoCancel(true)
                                                .setContentTitle("收益变动提醒")
                                                .setDefaults(android.app.Notification.DEFAULT_SOUND)
                                                .setVibrate(new long[] { 500, 200, 500, 200})
                                                .setContentText(_text)
                                                .setTicker("提醒")
                                                .setSmallIcon(R.mipmap.logo);
                                        // A profit change opens the profit screen; everything else
                                        // matches case 1.
                                        Intent resultIntent = new Intent(MessageService.this, UcProfitActivity.class);
                                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        PendingIntent resultPendingIntent = PendingIntent.getActivity(MessageService.this, 0 , resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        mBuilder.setContentIntent(resultPendingIntent);
                                        messageNotificatioManager.notify(messageNotificationID++, mBuilder.build());
                                    }
                                    break;
                                case 3:
                                    if (!TextUtils.isEmpty(_text))
                                    {
                                        //新会员注册
                                        mBuilder.setAutoCancel(true)
                                                .setContentTitle("新会员注册提醒")
                                                .setDefaults(android.app.Notification.DEFAULT_SOUND)
                                                .setVibrate(new long[] { 500, 200, 500, 200})
                                                .setContentText(_text)
                                                .setTicker("提醒")
                                                .setSmallIcon(R.mipmap.logo);
                                        // A new-member notice also opens the profit screen, as in
                                        // case 2.
                                        Intent resultIntent = new Intent(MessageService.this, UcProfitActivity.class);
                                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        PendingIntent resultPendingIntent = PendingIntent.getActivity(MessageService.this, 0 , resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        mBuilder.setContentIntent(resultPendingIntent);
                                        messageNotificatioManager.notify(messageNotificationID++, mBuilder.build());
                                    }
                                    break;
                            }
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                }
        );
    }

    /**
     * Polling loop. Its only state is the running flag, and on each pass it writes the service's
     * user_id.
     */
    class MessageThread extends Thread
    {
        public boolean isRunning = true;
        @Override
        public void run() {
            while (isRunning)
            {
                try {
                    // The sleep comes first, so the first poll happens about three seconds after
                    // the service is created.
                    Thread.sleep(3000);
                    user_id = AbSharedUtil.getUserId(MessageService.this);  //每次轮询都读取当前登录的用户
                    // Zero or below means nobody is signed in, so no request is sent on that pass.
                    if (user_id > 0) {
                        getServerMessage();
                    }
                } catch (InterruptedException e) {
                    // An interrupt only ends the current sleep early; the loop goes on while
                    // isRunning is true.
                    e.printStackTrace();
                }
            }
        }
    }
}
