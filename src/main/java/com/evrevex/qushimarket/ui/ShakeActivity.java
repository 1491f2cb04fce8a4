/*
 * Runs a shake-to-win screen, where a phone shake reported by ShakeListener, a tap on the shake
 * button or the "next" button all go through onShake. onShake sends a user with no stored id to
 * login. Otherwise it plays a sound, vibrates, animates the hand and pauses shake detection for
 * two seconds, then requests a prize and slides in the result panel. A first request on creation
 * decides whether the user may choose between points and cash. That reply and every prize reply
 * set is_free and red_type, which are sent as the type of the next request.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppConfig;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.RedTextModel;
import com.evrevex.qushimarket.model.ShakeModel;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.ShakeListener;

public class ShakeActivity extends BaseActivity implements View.OnClickListener,ShakeListener.OnShakeListener {
    private Vibrator mVibrator; // 手机震动
    private ShakeListener mShakeListener = null; // 晃动
    private TextView close_btn;
    private TextView title;//摇一摇结果
    private TextView back;
    private RadioGroup shake_group;
    private RadioButton shake_point;
    private RadioButton shake_amount;

    private ImageView ShakeButton;// 摇一摇按钮
    private ImageView ivShakeHand; // 手
    private ImageView img_url;
    private ImageView iv_bg;//摇一摇按钮背景

    private RelativeLayout shake_result;

    private LinearLayout shake_info_layout;
    private TextView shake_info;
    private Button btnHistory;
    private Button btnNext;
    private Button btn_history;
    /**
     * 0 means no logged-in user; every entry point checks it before doing anything, and onResume
     * rereads it so a return from LoginActivity picks up the new id.
     */
    private int user_id = 0;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Set true only when a prize panel is shown and cleared whenever the panel is hidden, so
     * close_btn acts only while the panel is open.
     */
    private boolean isShowTop=false;//是否显示摇一摇的
    /**
     * Sent as type_id with each prize request; set to 0 when the server turns the free choice off.
     */
    private int red_type = 0;//1为积分，2为红包
    /**
     * When 1, onShake rereads the radio buttons before each request, so the selector decides the
     * prize type instead of the last server reply.
     */
    private int is_free=0;//是否显示积分，金额信息布局

    /**
     * Message code 1 plays the hand animation once; any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Animation animation = AnimationUtils.loadAnimation(
                            mContext, R.anim.shake_hand);
                    ivShakeHand.startAnimation(animation);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user_id = AbSharedUtil.getUserId(mContext);
        setAbContentView(R.layout.acty_shake);
        // Taken from the application context; startVibrato starts it and the delayed runnable in
        // onShake cancels it.
        mVibrator = (Vibrator) getApplication().getSystemService(
                VIBRATOR_SERVICE);
        findViewById();
        // 启动摇一摇监听
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(this);
        // Asks the server for the free-choice state straight away; initData has no body.
        loadShare();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Two seconds after every onStart, including returns from other screens, message 1 plays
        // the hand animation once.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = "";
                mHandler.sendMessage(msg);
            }
        }, 2000);
    }

    @Override
    protected void findViewById() {
            ivShakeHand = (ImageView) findViewById(R.id.ivShakeHand);
            iv_bg = (ImageView) findViewById(R.id.iv_bg);
            shake_result=(RelativeLayout)findViewById(R.id.shake_result);
            back = (TextView) findViewById(R.id.back);
            back.setOnClickListener(this);
            close_btn=(TextView)findViewById(R.id.close_btn);
            close_btn.setOnClickListener(this);
            ShakeButton = (ImageView) findViewById(R.id.ivShakeButton);
            ShakeButton.setOnClickListener(this);
            img_url=(ImageView)findViewById(R.id.iv_img_url);
            title=(TextView)findViewById(R.id.tv_title);
            btn_history=(Button)findViewById(R.id.btn_history);
            btn_history.setOnClickListener(this);
            btnHistory=(Button)findViewById(R.id.btnHistory);
            btnHistory.setOnClickListener(this);

            btnNext=(Button)findViewById(R.id.btnNext);
            btnNext.setOnClickListener(this);


            shake_info=(TextView)findViewById(R.id.shake_info);
            shake_info_layout=(LinearLayout)findViewById(R.id.shake_info_layout);
            shake_group=(RadioGroup)findViewById(R.id.shake_group);
            shake_point=(RadioButton)findViewById(R.id.shake_point);
            shake_amount=(RadioButton)findViewById(R.id.shake_amount);
            // Only updates red_type for the two known buttons; when is_free is 1, onShake derives
            // red_type from shake_point again anyway.
            shake_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if (R.id.shake_point == checkedId) {
                        red_type = 1;
                    }
                    if (R.id.shake_amount == checkedId) {
                        red_type = 2;
                    }

                }
            });


    }

    @Override
    protected void initData() {


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed here because LoginActivity is started for a result and the stored id may have
        // changed while away.
        user_id = AbSharedUtil.getUserId(mContext);
    }

    /**
     * Reads the "success" object of the reply and always shows its text in shake_info. Only status
     * 1 turns on the free choice, with points (red_type 1) as the default, and reveals the
     * selector layout.
     */
    private void loadShare() {

        RequestParams param = new RequestParams();
        // A logged-out user is sent as "0".
        param.addQueryStringParameter("user_id", "" + user_id);
        HttpUtils httpUtils = new HttpUtils();
        // Expiry 0 on both settings so every call reaches the server instead of reusing a cached
        // reply.
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://203.0.113.10/api/app/red.ashx?action=login_red", param,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 回答不是 JSON（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)) {
                            // A non-JSON body takes the failure path and only shows the
                            // network-error toast.
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        String Json = JSONObject.parseObject(responseInfo.result).getString("success");
                        StatusModel statusModel= JSON.parseObject(Json, StatusModel.class);
                        shake_info.setText(statusModel.getText());
                        // Any other status leaves is_free, red_type and the layout's visibility as
                        // they were.
                        if(statusModel.getStatus()==1){
                            is_free=1;
                            red_type=1;
                            shake_info_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        AbToastUtil.showToast(mContext,getString(R.string.net_error));
                    }

                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                // Finishes after a two-second delay, the same as the back key in onKeyDown.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 2000);
                break;
            case R.id.ivShakeButton:
                onShake();
                break;
            case R.id.btn_history:
                // The panel is hidden before navigating, so it is closed when the user comes back.
                shake_result.setVisibility(View.GONE);
                isShowTop=false;
                if (user_id == 0) {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivityForResult(mIntent, AppConfig.LOGIN_SUCCESS_CODE);
                    overridePendingTransition(R.anim.push_buttom_in,
                            R.anim.push_buttom_out);
                }else{

                    Intent intent =new Intent(this, ShakeLogActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);

                }
                break;
            // A tap while no panel is open does nothing.
            case R.id.close_btn:
                if(isShowTop) {
                    isShowTop = false;
                    shake_result.setVisibility(View.GONE);
                }
                break;
            // Runs the full shake path, including the login check and the two-second pause.
            case R.id.btnNext://下次再摇
                onShake();
                break;
            // Same steps as btn_history; both buttons lead to login or to ShakeLogActivity.
            case R.id.btnHistory:
                shake_result.setVisibility(View.GONE);
                isShowTop=false;
                if (user_id == 0) {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivityForResult(mIntent, AppConfig.LOGIN_SUCCESS_CODE);
                    overridePendingTransition(R.anim.push_buttom_in,
                            R.anim.push_buttom_out);
                }else{

                    Intent intent =new Intent(this, ShakeLogActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onShake() {
        // With no user, the shake only opens login; no sound, vibration or request follows.
        if (user_id == 0) {
            Intent mIntent = new Intent(mContext, LoginActivity.class);
            startActivityForResult(mIntent, AppConfig.LOGIN_SUCCESS_CODE);
            overridePendingTransition(R.anim.push_buttom_in,
                    R.anim.push_buttom_out);
        } else {
            // With the free choice on, the checked radio button wins, for example shake_amount
            // checked gives red_type 2 even if the last reply reset it to 1.
            if(is_free==1){
                if(shake_point.isChecked()){
                    red_type=1;
                }else{
                    red_type=2;
                }
            }
            loadAnimation();
            // Any earlier prize panel is closed before the new round starts.
            isShowTop=false;
            shake_result.setVisibility(View.GONE);
            // Detection is stopped so that shaking during the two-second sound and vibration
            // cannot start a second round; the delayed runnable restarts it.
            mShakeListener.stop();
            startVibrato();
            // After two seconds the vibration is cut, shake detection resumes and the prize
            // request is sent, in that order.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mVibrator.cancel();
                    mShakeListener.start();
                    getShareResult();
                }
            }, 2000);
        }
    }

    /**
     * 使手动画
     * 
     * @return void
     */
    private void loadAnimation() {
        Animation animation = AnimationUtils.loadAnimation(mContext,
                R.anim.shake_hand);
        ivShakeHand.startAnimation(animation);
    }

    /**
     * 获取摇一摇结果
     */

    private void getShareResult() {

        RequestParams param = new RequestParams();
        param.addQueryStringParameter("user_id", "" + user_id);
        param.addQueryStringParameter("type_id", "" + red_type);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://203.0.113.10/api/app/red.ashx?action=grab_red", param,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 回答不是 JSON（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)) {
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        String mJson = JSONObject.parseObject(responseInfo.result).getString("red");
                        ShakeModel model = JSON.parseObject(mJson,
                                ShakeModel.class);

                        String Json = JSONObject.parseObject(responseInfo.result).getString("success");
                        StatusModel statusModel= JSON.parseObject(Json, StatusModel.class);

                        String _JsonText = JSONObject.parseObject(responseInfo.result).getString("red_text");
                        RedTextModel redTextModel= JSON.parseObject(_JsonText, RedTextModel.class);

                        // The red_text part resets the choice for the next round: isfree 1 shows
                        // its text and defaults to points; anything else sets red_type 0 and hides
                        // the selector.
                        if(redTextModel.getIsfree()==1){
                            is_free=1;
                            red_type=1;
                            shake_info.setText(redTextModel.getFree_text());
                            shake_info_layout.setVisibility(View.VISIBLE);
                        }else{
                            is_free=0;
                            red_type=0;
                            shake_info_layout.setVisibility(View.GONE);
                        }
                        int status=statusModel.getStatus();


                        // Status 1 or 2 only shows the server's text as a toast; any other status
                        // opens the panel when a prize object was returned.
                        if(status==1){

                            AbToastUtil.showToast(mContext,statusModel.getText());


                        }else if(status==2){

                            AbToastUtil.showToast(mContext,statusModel.getText());


                        }else{
                            if(model!=null) {
                                isShowTop=true;
                                shake_result.setVisibility(View.VISIBLE);
                                Animation animation=AnimationUtils.loadAnimation(mContext,R.anim.push_top_in);
                                shake_result.startAnimation(animation);
                                // The image address is the server host followed by the path taken
                                // from the prize model.
                                imageLoader.displayImage("http://203.0.113.10"+model.getImg_url(), img_url, AppContext.options);
                                title.setText(model.getContent());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        AbToastUtil.showToast(mContext,getString(R.string.net_error));
                    }

                });
    }

    public void startVibrato() {
        // A new player is created on every call and released by its own completion listener, so no
        // player is kept in a field.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.shake_match);
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();//放完就释放
            }
        });
        mediaPlayer.start();
        // The pattern waits 500 ms, vibrates 200 ms, waits 500 ms and vibrates 200 ms, 1400 ms in
        // all, and -1 means it does not repeat. This finishes before the cancel that comes two
        // seconds later.
        mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null-checked because the listener is created in onCreate.
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The back key is consumed, and the activity finishes two seconds later; other keys keep
        // their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 2000);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
