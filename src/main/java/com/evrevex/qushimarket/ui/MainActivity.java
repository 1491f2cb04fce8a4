/*
 * Hosts the four bottom tabs (home, category, cart, user) in one container and switches between
 * them by hiding and showing fragments instead of replacing them. A tab click reaches onClick,
 * which sets up the shared title bar and calls setTabSelection. That method resets every tab icon
 * and label through clearSelection, hides every fragment already created through hideFragments,
 * and adds or shows the chosen one in a single transaction. Each fragment is created the first
 * time its tab is picked and kept in a field. The cart tab's title-bar button clears the cart on
 * the server, and the back key either folds the category panel or needs a second press within
 * three seconds to quit.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evrevex.qushimarket.AppManager;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.broadcast.MessageService;
import com.evrevex.qushimarket.fragment.CartFragment;
import com.evrevex.qushimarket.fragment.CategoryFragment;
import com.evrevex.qushimarket.fragment.HomeFragment;
import com.evrevex.qushimarket.fragment.UserFragment;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    private AbTitleBar mAbTitleBar;

    private View homeLayout;

    private View classLayout;

    private View cartLayout;

    private View userLayout;

    private ImageView homeImage;

    private ImageView classImage;

    private ImageView cartImage;

    private ImageView userImage;

    private TextView homeText;

    private TextView classText;

    private TextView cartText;

    private TextView userText;

    /**
     * Public and static, so it is shared across instances and reachable from other classes;
     * onCreate resets it to false and onKeyDown reads it to decide what back does.
     */
    public static boolean isShow = false;  //商品分类页面是否展开

    /**
     * Milliseconds of the last back press that showed the exit prompt; starting at 0 means the
     * first press always shows the prompt, since the current time minus 0 exceeds 3000.
     */
    private long exitTime = 0;  //用于判断多久后按下返回键才会退出应用

    private FragmentManager fragmentManager;

    /**
     * Holds the transaction begun in setTabSelection; it is committed before that method returns
     * and a new one is begun on every call.
     */
    private FragmentTransaction transaction;

    /**
     * Tab fragments are created on first use; null means the tab was never opened, and
     * setTabSelection and hideFragments use that null to choose between add and show or to skip
     * hiding.
     */
    private HomeFragment mHomeFragment;

    private CategoryFragment mClassFragment;

    private CartFragment mCartFragment;

    private UserFragment mUserFragment;

    /**
     * 0 means no logged-in user; cart_all_del reloads it from AbSharedUtil on every call.
     */
    private int user_id = 0;  //用户ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);  //重建时不恢复旧的标签页fragment（字段管不到它们）：下面重新添加首页
        setAbContentView(R.layout.acty_main);

        findViewById();

        fragmentManager = getSupportFragmentManager();

        isShow = false;  //新建的页面上分类面板是收起的（旧页面打开过的不算）
        // Because onCreate passed null to super and the fragment fields start null, this always
        // takes the add branch and creates HomeFragment.
        setTabSelection(0);  //默认显示主页面

        initData();
    }

    /**
     * Binds each tab's container, icon and label and routes all four container clicks to onClick;
     * it must run before setTabSelection, which uses the icon and text fields.
     */
    @Override
    protected void findViewById() {

        homeLayout = findViewById(R.id.home_layout);

        homeImage = (ImageView)findViewById(R.id.home_image);

        homeText = (TextView)findViewById(R.id.home_text);

        homeLayout.setOnClickListener(this);


        classLayout = findViewById(R.id.class_layout);

        classImage = (ImageView)findViewById(R.id.class_image);

        classText = (TextView)findViewById(R.id.class_text);

        classLayout.setOnClickListener(this);


        cartLayout = findViewById(R.id.cart_layout);

        cartImage = (ImageView)findViewById(R.id.cart_image);

        cartText = (TextView)findViewById(R.id.cart_text);

        cartLayout.setOnClickListener(this);


        userLayout = findViewById(R.id.user_layout);

        userImage = (ImageView)findViewById(R.id.user_image);

        userText = (TextView)findViewById(R.id.user_text);

        userLayout.setOnClickListener(this);

    }

    @Override
    protected void initData() {

    }

    /**
     * Starts the message service on every resume; a start request to a service that is already
     * running goes to that same instance instead of creating a second one.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //开启广播接收服务
        if(Build.VERSION.SDK_INT<21) {
            //Android 5.0以下版本使用此方法
            Intent intent = new Intent();
            intent.setAction("com.evrevex.qushimarket.action.MY_SERVICE"); //你定义的service的action
            startService(intent);
        }else{
            //Android 5.0以上版本使用此方法
            Intent intent = new Intent(mContext, MessageService.class);
            intent.setAction("com.evrevex.qushimarket.action.MY_SERVICE"); //你定义的service的action
            intent.setPackage("com.evrevex.qushimarket"); //这里你需要设置你应用的包名
            startService(intent);
        }

    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     * @param index
     *            每个tab页对应的下标。0表示主页，1表示分类，2表示购物车，3表示我的。
     */
    private void setTabSelection(int index){
        //每次选中之前先清楚掉上次的选中状态
        clearSelection();

        //开启一个Fragment事务
        transaction = fragmentManager.beginTransaction();

        //先隐藏所有fragment
        hideFragments(transaction);

        // Index 0 to 3 picks home, category, cart or user; any other value hits default, so all
        // tabs stay cleared and all fragments hidden, yet the transaction is still committed.
        switch(index){
            case 0:
                //主页
                //点击后改变控件的颜色
                homeImage.setImageResource(R.mipmap.main_tab_home_press);
                homeText.setTextColor(getResources().getColor(R.color.tab_color_press));
                // The first visit adds the fragment to main_content; later visits only show it, so
                // its view and state survive tab switches.
                if(mHomeFragment == null){
                    mHomeFragment = new HomeFragment();
                    transaction.add(R.id.main_content, mHomeFragment); //添加到Fragment管理器中
                }else{
                    transaction.show(mHomeFragment); //如果已经添加过，直接显示出来就好了
                }
                break;
            case 1:
                //分类
                classImage.setImageResource(R.mipmap.main_tab_category_press);
                classText.setTextColor(getResources().getColor(R.color.tab_color_press));
                if(mClassFragment == null){
                    mClassFragment = new CategoryFragment();
                    transaction.add(R.id.main_content, mClassFragment); //添加到Fragment管理器中
                }else{
                    transaction.show(mClassFragment); //如果已经添加过，直接显示出来就好了
                }
                break;
            case 2:
                //购物车
                cartImage.setImageResource(R.mipmap.main_tab_cart_press);
                cartText.setTextColor(getResources().getColor(R.color.tab_color_press));
                if(mCartFragment == null){
                    mCartFragment = new CartFragment();
                    transaction.add(R.id.main_content, mCartFragment); //添加到Fragment管理器中
                }else{
                    transaction.show(mCartFragment); //如果已经添加过，直接显示出来就好了
                }
                break;
            case 3:
                //我的
                userImage.setImageResource(R.mipmap.main_tab_user_press);
                userText.setTextColor(getResources().getColor(R.color.tab_color_press));
                if(mUserFragment == null){
                    mUserFragment = new UserFragment();
                    transaction.add(R.id.main_content, mUserFragment); //添加到Fragment管理器中
                }else{
                    transaction.show(mUserFragment); //如果已经添加过，直接显示出来就好了
                }
                break;
            default:
                break;
        }
        transaction.commit(); //提交，不提交将不会改变UI
    }

    /**
     * 先将所有的控件颜色恢复成默认的灰色
     */
    private void clearSelection(){
        homeImage.setImageResource(R.mipmap.main_tab_home_normal);
        homeText.setTextColor(getResources().getColor(R.color.tab_color_normal));

        classImage.setImageResource(R.mipmap.main_tab_category_normal);
        classText.setTextColor(getResources().getColor(R.color.tab_color_normal));

        cartImage.setImageResource(R.mipmap.main_tab_cart_normal);
        cartText.setTextColor(getResources().getColor(R.color.tab_color_normal));

        userImage.setImageResource(R.mipmap.main_tab_user_normal);
        userText.setTextColor(getResources().getColor(R.color.tab_color_normal));
    }

    /**
     * 将所有的fragment都隐藏起来
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction){
        // The null checks skip tabs never opened, since only a fragment that was already added can
        // be hidden.
        if(mHomeFragment != null){
            transaction.hide(mHomeFragment);
        }
        if(mClassFragment != null){
            transaction.hide(mClassFragment);
        }
        if(mCartFragment != null){
            transaction.hide(mCartFragment);
        }
        if(mUserFragment != null){
            transaction.hide(mUserFragment);
        }
    }

    /**
     * On every tab click the logo, background, centring and margins of the shared title bar are
     * applied again before the branch for that tab runs.
     */
    @Override
    public void onClick(View v) {
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setLogo(R.mipmap.menu_n);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER); //设置标题栏的布局
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);

        switch(v.getId()){
            case R.id.home_layout:
                //切换主页
                mAbTitleBar.setVisibility(View.GONE);  //隐藏标题栏
                setTabSelection(0);
                break;
            case R.id.class_layout:
                //切换分类
                mAbTitleBar.setTitleText(R.string.tab_text_class);
                mAbTitleBar.clearRightView();  //清空右侧自定义View，防止叠加

                setTabSelection(1);

                //添加右侧自定义View，分类界面为搜索
                View rightViewSearch = mInflater.inflate(R.layout.btn_search, null);
                mAbTitleBar.addRightView(rightViewSearch);

                ImageView IvSearch = (ImageView)rightViewSearch.findViewById(R.id.btnSearch);
                // The search icon opens SearchActivity with the slide animation.
                IvSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this,SearchActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);  //从右到左，从左到右
                    }
                });
                break;
            case R.id.cart_layout:
                //切换购物车
                mAbTitleBar.setTitleText(R.string.tab_text_cart);
                mAbTitleBar.clearRightView();  //清空右侧自定义View，防止叠加

                setTabSelection(2);

                //添加右侧自定义View，购物车界面为删除
                View rightViewDel = mInflater.inflate(R.layout.btn_cart_delall, null);
                mAbTitleBar.addRightView(rightViewDel);

                Button btnDel = (Button)rightViewDel.findViewById(R.id.btnDel);
                // The delete-all button calls cart_all_del, which sends the request and then
                // reloads mCartFragment on success.
                btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cart_all_del();
                    }
                });
                break;
            case R.id.user_layout:
                //切换我的
                mAbTitleBar.setTitleText(R.string.tab_text_user);

                mAbTitleBar.clearRightView();  //清空右侧自定义View，防止叠加

                setTabSelection(3);

                //添加自定义视图，我的界面为设置按钮
                View rightViewSetting = mInflater.inflate(R.layout.btn_setting, null);
                mAbTitleBar.addRightView(rightViewSetting);

                Button settingBtn = (Button)rightViewSetting.findViewById(R.id.settingBtn);
                // The settings button opens SettingActivity with the same slide animation.
                settingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this,SettingActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);  //从右到左，从左到右
                    }
                });
                break;
        }
    }

    /**
     * 清空购物车
     */
    private void cart_all_del(){

        user_id = AbSharedUtil.getUserId(mContext);  //每次都读取当前登录的用户，登录或退出后才对
        // A zero id means nobody is logged in, so only a toast is shown and no request is sent.
        if(user_id==0){
            AbToastUtil.showToast(mContext, "请先登录！");
        }else {
            RequestParams params = new RequestParams(); //封装请求参数
            // user_id travels as a query string parameter of the GET request.
            params.addQueryStringParameter("user_id", user_id + "");

            HttpUtils httpUtils = new HttpUtils(); //创建HttpUtils对象
            httpUtils.configDefaultHttpCacheExpiry(0); //设置缓存超时为0，0s相当于取消缓存

            String getUrl = "http://203.0.113.10/api/app/cart.ashx?action=cart_del_all";  //设置请求地址

            // send is asynchronous: cart_all_del returns at once and the result arrives later in
            // onSuccess or onFailure.
            httpUtils.send(HttpRequest.HttpMethod.GET, getUrl, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // 回答不是 JSON（网关的网页、空正文）：同请求失败
                    if (!JSON.isValidObject(responseInfo.result)) {
                        onFailure(null, responseInfo.result);
                        return;
                    }
                    // The body must be a JSON object whose success field holds another JSON
                    // document with the status; for example {"success":{"status":1}} reloads the
                    // cart and shows the success toast.
                    String json = JSONObject.parseObject(responseInfo.result).getString("success");
                    StatusModel statusModel = JSON.parseObject(json, StatusModel.class);

                    // Only status 1 is handled; any other status gives no toast and no reload.
                    switch (statusModel.getStatus()) {
                        case 1:
                            mCartFragment.loadData();  //重新加载购物车列表数据
                            AbToastUtil.showToast(mContext, "清空购物车成功");
                            break;
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    AbToastUtil.showToast(mContext, "删除购物车失败");
                }
            });
        }
    }

    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        // Only the down event of the back key is handled here; every other key goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(isShow){ //如果商品分类展开，则收起
                // Folding the category panel uses up the press without touching exitTime, so it
                // does not count toward the double press.
                mClassFragment.closeContent();
            }else{ //如果未展开，则两次返回操作退出程序
                // For example, a press at 10000 ms shows the prompt and stores 10000; a press at
                // 12500 ms gives 2500, not above 3000, so AppExit runs; a press at 13500 ms
                // instead gives 3500 and only shows the prompt again.
                if ((System.currentTimeMillis() - exitTime) > 3000) {
                    AbToastUtil.showToast(mContext, R.string.app_exit);
                    exitTime = System.currentTimeMillis();
                } else {
                    AppManager.getAppManager().AppExit(mContext);
                }
            }
            // Returning true stops the default back handling from finishing the activity.
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
