/*
 * Runs the app's home screen. View setup binds the widgets, builds a fixed shortcut grid, starts
 * network location and asks the server once for the current app version. Each onResume reloads one
 * home JSON payload, which fills the search hint, the banner carousel, the theme grid, four ad
 * tiles and the goods grid; taps on these open WebActivity or other screens. A version mismatch
 * posts message 11 to mhandler, and accepting the dialog starts a five-thread DownLoadTask. The
 * update, downLoadFinish and downLoadError callbacks report its progress, and the APK is installed
 * only when all threads succeed and its signatures match the installed app. Location updates keep
 * the city label current until onPause stops them.
 */
package com.evrevex.qushimarket.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppConfig;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.HomeColumnAdapter;
import com.evrevex.qushimarket.adapter.HomeGoodsRecommendAdapter;
import com.evrevex.qushimarket.adapter.HomeThemePavilionAdapter;
import com.evrevex.qushimarket.model.AdsModel;
import com.evrevex.qushimarket.model.GoodsModel;
import com.evrevex.qushimarket.model.HomeColumnModel;
import com.evrevex.qushimarket.model.HomeModel;
import com.evrevex.qushimarket.model.ThemePavilionModel;
import com.evrevex.qushimarket.model.VersionModel;
import com.evrevex.qushimarket.ui.GoodsDetailActivity;
import com.evrevex.qushimarket.ui.LoginActivity;
import com.evrevex.qushimarket.ui.SearchActivity;
import com.evrevex.qushimarket.ui.SelectCityActivity;
import com.evrevex.qushimarket.ui.ShakeActivity;
import com.evrevex.qushimarket.ui.UcCollectActivity;
import com.evrevex.qushimarket.ui.UcProfitActivity;
import com.evrevex.qushimarket.ui.UcRebuyActivity;
import com.evrevex.qushimarket.ui.WebActivity;
import com.evrevex.qushimarket.util.AbAppUtil;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.AppUtils;
import com.evrevex.qushimarket.util.DownLoadTask;
import com.evrevex.qushimarket.util.ThreadPoolManager;
import com.evrevex.qushimarket.view.MyCustomDialog;
import com.evrevex.qushimarket.view.MyGridView;
import com.evrevex.qushimarket.view.playview.AbOnItemClickListener;
import com.evrevex.qushimarket.view.playview.AbSlidingPlayView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, DownLoadTask.DownlaodListener, AMapLocationListener {

    /**
     * Captured in getFindViewById and used as the context by every later callback, so those
     * callbacks rely on view setup having already run.
     */
    private Activity mActivity;
    private TextView mCity, mSearch;
    /**
     * Banner page views from the last getAdsBanner call. While it is non-null the carousel still
     * holds those pages, so onResume clears both before reloading and the new pages replace the
     * old ones instead of being added after them.
     */
    private ArrayList<View> allListView;
    /**
     * Lists from the last home load. The theme and goods item listeners index mThemeList and
     * mGoodsList by grid position, which works because each is the same list handed to that grid's
     * adapter.
     */
    private List<AdsModel> mAdsList;
    private List<ThemePavilionModel> mThemeList;
    private List<GoodsModel> mGoodsList;
    private AbSlidingPlayView mViewPagerBanner;
    private MyGridView gv_column, gv_theme, gv_recommend;
    private HomeColumnAdapter mHomeColumnAdapter;
    private ImageView iv_voice, backTopBtn, ads_horizontal, ads_left_one, ads_left_two, ads_right;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * ads is scratch space for the banner loop and its click handler. ads_h, ads_lo, ads_lt and
     * ads_r hold the four tile ads from the last load and are read by onClick.
     */
    private AdsModel ads, ads_h, ads_lo, ads_lt, ads_r;
    private LocationManagerProxy mLocationManagerProxy;
    private String cityName;
    /**
     * Zero means nobody is logged in. It is read at view setup and read again on every resume, so
     * a login made on another screen unlocks the guarded shortcuts when the user comes back.
     */
    private int user_id = 0;

    /**
     * Running sum of the lengths that all download threads report through update; flag stays true
     * until the first report has set the dialog's maximum.
     */
    private int progressVaue;// 进度值
    private boolean flag = true;

    private ProgressDialog mProgressDialog;
    private DownLoadTask downLoadTask;
    /**
     * Target of the APK download, set by downApk and read again by the signature check and the
     * installer.
     */
    private File file;
    /**
     * The installed app's version name; loadVersion compares it with mVersion, the server's value.
     */
    private String clientVersion;
    private ThreadPoolManager mThreadPoolManager;
    private VersionModel version;
    private String mVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_home;
    }

    @Override
    protected void getFindViewById(View view) {
        // mActivity must be set first because the user id, version name and every adapter below
        // need it as context.
        mActivity = getActivity();
        user_id = AbSharedUtil.getUserId(mActivity);
        clientVersion = AppUtils.getVersionName(mActivity);
        mViewPagerBanner = (AbSlidingPlayView) view.findViewById(R.id.viewPagerBanner);
        // 设置播放方式为顺序播放
        mViewPagerBanner.setPlayType(1);
        // 设置间隔时间6s
        mViewPagerBanner.setSleepTime(6000);

        gv_column = (MyGridView) view.findViewById(R.id.gv_column);
        gv_theme = (MyGridView) view.findViewById(R.id.gv_theme);
        // Item listeners are attached once here, while the adapters are replaced on each home
        // load; the listeners read the current list fields at tap time.
        gv_theme.setOnItemClickListener(new ThemListOnItemListener());
        gv_recommend = (MyGridView) view.findViewById(R.id.gv_recommend);
        gv_recommend.setOnItemClickListener(new GoodsListOnItemListener());

        iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
        iv_voice.setOnClickListener(this);
        mSearch = (TextView) view.findViewById(R.id.search_edit);
        mSearch.setOnClickListener(this);
        mCity = (TextView) view.findViewById(R.id.tv_city);
        mCity.setOnClickListener(this);

        backTopBtn = (ImageView) view.findViewById(R.id.backTopBtn);
        backTopBtn.setOnClickListener(this);

        ads_horizontal = (ImageView) view.findViewById(R.id.ads_horizontal);
        ads_left_one = (ImageView) view.findViewById(R.id.ads_left_one);
        ads_left_two = (ImageView) view.findViewById(R.id.ads_left_two);
        ads_right = (ImageView) view.findViewById(R.id.ads_right);

        // initColumn needs gv_column already found. The version check runs once per view creation,
        // not on every resume.
        initColumn();
        init();
        loadVersion();
    }

    @Override
    protected void initData() {
        // Drops the reference to old banner pages and shows the loading dialog, which both
        // callbacks of LoadData hide again.
        if (allListView != null) {
            allListView.clear();
            allListView = null;
        }
        MyCustomDialog.showProgressDialog(mActivity, "正在加载...");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a download progress dialog that is still showing when the fragment comes back to
        // the front.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (allListView != null) {
            allListView.clear();
            allListView = null;
            mViewPagerBanner.removeAllViews();
        }
        user_id = AbSharedUtil.getUserId(mActivity);
        // The home content is fetched again on every resume, so server changes appear whenever the
        // screen becomes visible again.
        LoadData();
    }

    /**
     * 初始化图标列表(创建适配器)
     */
    private void initColumn() {
        // Declared final because the click listener reads it by position. Entries 0 to 7 match
        // switch cases 0 to 7, so reordering this list means reordering the cases too.
        final List<HomeColumnModel> _list = new ArrayList<HomeColumnModel>();
        _list.add(new HomeColumnModel(R.mipmap.icon_1, "东东商城"));
        _list.add(new HomeColumnModel(R.mipmap.icon_2, "新品速递"));
        _list.add(new HomeColumnModel(R.mipmap.icon_3, "热销榜"));
        _list.add(new HomeColumnModel(R.mipmap.icon_4, "抢红包"));
        _list.add(new HomeColumnModel(R.mipmap.icon_5, "信用购"));
        _list.add(new HomeColumnModel(R.mipmap.icon_6, "我的收益"));
        _list.add(new HomeColumnModel(R.mipmap.icon_7, "我的收藏"));
        _list.add(new HomeColumnModel(R.mipmap.icon_8, "曾经购买"));
        mHomeColumnAdapter = new HomeColumnAdapter(mActivity, _list);
        // A transparent selector hides the grid's default press highlight.
        gv_column.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv_column.setAdapter(mHomeColumnAdapter);
        gv_column.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeColumnModel model = _list.get(position);
                // Cases 0 to 2 open a web page only when the network is up; otherwise the tap does
                // nothing. Case 3 has no network check, and case 4 only shows a toast.
                switch (position) {
                    case 0:// 点击"东东商城"
                        if (AbAppUtil.isNetworkAvailable(mActivity)) {
                            Intent intent = new Intent(mActivity, WebActivity.class);
                            intent.putExtra("title", model.getTitle());
                            intent.putExtra("url", "http://203.0.113.10/mobile/shop.aspx");
                            startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                        break;
                    case 1:// 点击"新品速递"
                        if (AbAppUtil.isNetworkAvailable(mActivity)) {
                            Intent intent = new Intent(mActivity, WebActivity.class);
                            intent.putExtra("title", model.getTitle());
                            intent.putExtra("url", "http://203.0.113.10/mobile/new_shop.aspx");
                            startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                        break;
                    case 2:// 点击"热销榜"
                        if (AbAppUtil.isNetworkAvailable(mActivity)) {
                            Intent intent = new Intent(mActivity, WebActivity.class);
                            intent.putExtra("title", model.getTitle());
                            intent.putExtra("url", "http://203.0.113.10/mobile/hot_shop.aspx");
                            startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                        break;
                    case 3:// 点击"抢红包"
                        Intent intent = new Intent(mActivity, ShakeActivity.class);
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        break;
                    case 4:// 点击"信用购"
                        AbToastUtil.showToast(mActivity, "正在开发中");
                        break;
                    case 5:// 点击"我的收益"
                        // Cases 5 to 7 need a login. onActivityResult has no branch for
                        // LOGIN_SUCCESS_CODE, so the new user id is picked up by onResume.
                        if (user_id == 0) {
                            startActivityForResult(new Intent(mActivity, LoginActivity.class), AppConfig.LOGIN_SUCCESS_CODE);
                            mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                        } else {
                            Intent intent1 = new Intent(mActivity, UcProfitActivity.class);
                            startActivity(intent1);
                            mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                        break;
                    case 6:// 点击"我的收藏"
                        if (user_id == 0) {
                            startActivityForResult(new Intent(mActivity, LoginActivity.class), AppConfig.LOGIN_SUCCESS_CODE);
                            mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                        } else {
                            Intent intent2 = new Intent(mActivity, UcCollectActivity.class);
                            startActivity(intent2);
                            mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                        break;
                    case 7:// 点击"曾经购买"
                        if (user_id == 0) {
                            startActivityForResult(new Intent(mActivity, LoginActivity.class), AppConfig.LOGIN_SUCCESS_CODE);
                            mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                        } else {
                            Intent intent3 = new Intent(mActivity, UcRebuyActivity.class);
                            startActivity(intent3);
                            mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Fetches the server's version record once. onFailure is empty, so a failed request, or an
     * answer that is not JSON, means no update prompt.
     */
    private void loadVersion() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/setting.ashx?action=version", new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result)) {
                    onFailure(null, responseInfo.result);
                    return;
                }
                // The response must be a JSON object whose "version" field is itself JSON for
                // VersionModel. Any other answer, or a null model, means no prompt is shown.
                String json = JSONObject.parseObject(responseInfo.result).getString("version");
                version = JSON.parseObject(json, VersionModel.class);
                if (version != null) {
                    mVersion = version.getApp_version();
                    // This is plain string equality, not an ordering, so any difference prompts.
                    // For example, client "1.2.0" against server "1.1.9" still shows the dialog.
                    if (!clientVersion.equals(mVersion)) {
                        // The dialog itself is built in mhandler's case 11, which also checks that
                        // the fragment is still attached.
                        Message.obtain(mhandler, 11).sendToTarget();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * 获取首页数据
     */
    private void LoadData() {
        HttpUtils httpUtils = new HttpUtils();
        // A one-millisecond cache expiry keeps the HTTP library from answering a repeated resume
        // with a stored body for this same GET address.
        httpUtils.configCurrentHttpCacheExpiry(1);
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/home.ashx?action=home", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The loading dialog from initData is hidden before the body is checked, so every
                // path out of this callback ends with it hidden.
                MyCustomDialog.hideProgressDialog();
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result)) {
                    onFailure(null, responseInfo.result);
                    return;
                }
                // The home payload is a JSON string under "home". The search hint, banner, theme
                // grid, four ads and goods grid are all filled from this one model. An answer that
                // is no JSON object (a gateway page, an empty body) is treated like a failure.
                String mJSONObject = JSONObject.parseObject(responseInfo.result).getString("home");
                HomeModel model = JSON.parseObject(mJSONObject, HomeModel.class);
                // 搜索条
                mSearch.setText(model.getTags_item().getTitle());
                // ADS Banner
                mAdsList = model.getAdvert_banner();
                getAdsBanner(mAdsList);
                // 分类专区
                mThemeList = model.getTheme_pavilion();
                getThemePavilion(mThemeList);
                // 宫格广告
                getFourAds(model);
                // 商品推荐
                mGoodsList = model.getGoods_rec();
                getGoodsList(mGoodsList);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MyCustomDialog.hideProgressDialog();
                AbToastUtil.showToast(mActivity, mActivity.getString(R.string.net_error));
            }
        });
    }

    /**
     * 顶部轮播广告
     *
     * @param ads_list
     */
    private void getAdsBanner(final List<AdsModel> ads_list) {
        // A null list leaves the carousel as it is. An empty list builds zero pages and still
        // starts playback and sets the listener.
        if (ads_list != null) {
            allListView = new ArrayList<>();
            int count = ads_list.size();
            for (int i = 0; i < count; i++) {
                // One page is inflated per ad, in list order, so carousel position i shows
                // ads_list.get(i).
                View view = LayoutInflater.from(mActivity).inflate(R.layout.item_ads, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.pic_item);
                ads = ads_list.get(i);
                String _file_path = ads.getFile_path();
                // The server sends a path relative to its host. An empty path gets the local
                // placeholder image, and anything else is prefixed with the host and loaded
                // asynchronously.
                if (TextUtils.isEmpty(_file_path)) {
                    imageView.setImageResource(R.mipmap.default_image_small);
                } else {
                    imageLoader.displayImage("http://203.0.113.10" + _file_path, imageView, AppContext.options);
                }
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                allListView.add(view);
            }
            // Pages are added before playback starts, so the carousel cycles through the complete
            // set at the six-second interval.
            mViewPagerBanner.addViews(allListView);
            mViewPagerBanner.startPlay();
            // The listener captures this call's ads_list, not the mAdsList field, so a tap
            // resolves against the pages that are actually shown.
            mViewPagerBanner.setOnItemClickListener(new AbOnItemClickListener() {
                @Override
                public void onClick(int position) {
                    ads = ads_list.get(position);
                    Intent intent = new Intent(mActivity, WebActivity.class);
                    intent.putExtra("title", ads.getTitle());
                    intent.putExtra("url", ads.getLink_url());
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            });
        }
    }

    /**
     * 分类专区
     *
     * @param _theme_list
     */
    private void getThemePavilion(List<ThemePavilionModel> _theme_list) {
        // The theme grid is visible only while the server sends a list; a reload without one hides it
        // again, so no tap reaches the old items.
        if (_theme_list != null) {
            gv_theme.setVisibility(View.VISIBLE);
            // Each load builds a new adapter over the new list instead of updating the old one.
            HomeThemePavilionAdapter pavilionAdapter = new HomeThemePavilionAdapter(mActivity, _theme_list);
            gv_theme.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv_theme.setAdapter(pavilionAdapter);
        } else {
            gv_theme.setVisibility(View.GONE);
        }
    }

    /**
     * 宫格广告(四个)
     *
     * @param _model
     */
    private void getFourAds(HomeModel _model) {
        ads_h = _model.getAds_horizontal();
        // The click listener is attached only while this ad exists (a reload without it drops the
        // listener). That is what lets onClick read ads_h without a null check. The same rule holds
        // for the other three ads below.
        if (ads_h != null) {
            ads_horizontal.setOnClickListener(this);
            // The same image rule as the banner applies: an empty path gets the placeholder, and
            // anything else is loaded from the host.
            String _ads_h = ads_h.getFile_path();
            if (TextUtils.isEmpty(_ads_h)) {
                ads_horizontal.setImageResource(R.mipmap.default_image_small);
            } else {
                imageLoader.displayImage("http://203.0.113.10" + _ads_h, ads_horizontal, AppContext.options);
            }
        } else {
            ads_horizontal.setOnClickListener(null);
        }
        ads_lo = _model.getAds_left_one();
        if (ads_lo != null) {
            ads_left_one.setOnClickListener(this);
            String _ads_lo = ads_lo.getFile_path();
            if (TextUtils.isEmpty(_ads_lo)) {
                ads_left_one.setImageResource(R.mipmap.default_image_small);
            } else {
                imageLoader.displayImage("http://203.0.113.10" + _ads_lo, ads_left_one, AppContext.options);
            }
        } else {
            ads_left_one.setOnClickListener(null);
        }
        ads_lt = _model.getAds_left_two();
        if (ads_lt != null) {
            ads_left_two.setOnClickListener(this);
            String _ads_lt = ads_lt.getFile_path();
            if (TextUtils.isEmpty(_ads_lt)) {
                ads_left_two.setImageResource(R.mipmap.default_image_small);
            } else {
                imageLoader.displayImage("http://203.0.113.10" + _ads_lt, ads_left_two, AppContext.options);
            }
        } else {
            ads_left_two.setOnClickListener(null);
        }
        ads_r = _model.getAds_right();
        if (ads_r != null) {
            ads_right.setOnClickListener(this);
            String _ads_r = ads_r.getFile_path();
            if (TextUtils.isEmpty(_ads_r)) {
                ads_right.setImageResource(R.mipmap.default_image_small);
            } else {
                imageLoader.displayImage("http://203.0.113.10" + _ads_r, ads_right, AppContext.options);
            }
        } else {
            ads_right.setOnClickListener(null);
        }
    }

    /**
     * 商品推荐
     *
     * @param _goods_list
     */
    private void getGoodsList(List<GoodsModel> _goods_list) {
        // The goods grid is visible only while the server sends a list; a reload without one hides it
        // again, so no tap reaches the old items.
        if (_goods_list != null) {
            gv_recommend.setVisibility(View.VISIBLE);
            // The adapter wraps the same list that GoodsListOnItemListener later reads from
            // mGoodsList.
            HomeGoodsRecommendAdapter goodsRecommendAdapter = new HomeGoodsRecommendAdapter(mActivity, _goods_list);
            gv_recommend.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv_recommend.setAdapter(goodsRecommendAdapter);
        } else {
            gv_recommend.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the view id. The search bar and the voice icon both open SearchActivity.
        switch (v.getId()) {
            case R.id.iv_voice:
                intent = new Intent(mActivity, SearchActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.tv_city:
                intent = new Intent(mActivity, SelectCityActivity.class);
                // Request code 101 is the one case handled in onActivityResult, which takes the
                // chosen city from the result.
                startActivityForResult(intent, 101);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.search_edit:
                intent = new Intent(mActivity, SearchActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.backTopBtn:
                ((ScrollView) getView().findViewById(R.id.home_scroll)).scrollTo(0, 0);
                break;
            // Reached only while getFourAds keeps this listener attached, which it does only while
            // ads_h is non-null.
            case R.id.ads_horizontal:
                intent = new Intent(mActivity, WebActivity.class);
                intent.putExtra("title", ads_h.getTitle());
                intent.putExtra("url", ads_h.getLink_url());
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.ads_left_one:
                intent = new Intent(mActivity, WebActivity.class);
                intent.putExtra("title", ads_lo.getTitle());
                intent.putExtra("url", ads_lo.getLink_url());
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.ads_left_two:
                intent = new Intent(mActivity, WebActivity.class);
                intent.putExtra("title", ads_lt.getTitle());
                intent.putExtra("url", ads_lt.getLink_url());
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.ads_right:
                intent = new Intent(mActivity, WebActivity.class);
                intent.putExtra("title", ads_r.getTitle());
                intent.putExtra("url", ads_r.getLink_url());
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    //用于显示下载进度
    private void initProgressDialog() {
        // Not cancellable, so the download cannot be hidden by a back press. The horizontal style
        // shows a bar whose maximum update sets from the first report.
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage(getString(R.string.downning));
        mProgressDialog.show();
    }

    /**
     * 下载apk
     */
    private void downApk() {
        // The dialog is created before the task is queued, so mProgressDialog already exists when
        // the first update arrives.
        initProgressDialog();
        String _local_path = AppContext.getCacheDirPath(); // 本地缓存目录
        String _remote_path = version.getApp_path(); // apk下载地址
        // Only the last path part of app_name is kept; for example "dir/app.apk" becomes
        // "app.apk", so the file lands directly in the cache directory.
        file = new File(_local_path, new File(version.getApp_name()).getName());
        // The task uses five threads. downLoadFinish compares totalSucess with 5, so the two
        // numbers must change together.
        downLoadTask = new DownLoadTask(_remote_path, file.getAbsolutePath(), 5);
        downLoadTask.setListener(this);
        ThreadPoolManager.getInstance().addTask(downLoadTask);
    }

    /**
     * 安装apk
     */
    private void installApk() {
        // An ACTION_VIEW intent with the package-archive MIME type hands the file to the system
        // installer; the host activity is then finished.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
        mActivity.finish();
    }

    /**
     * 校验下载的apk与当前应用的包名及签名一致
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        // Returns true only when the file exists and parses as a package, carries signatures, has
        // this app's package name, and has exactly the installed app's signature set.
        if (apk == null || !apk.isFile()) {
            return false;
        }
        PackageManager pm = mActivity.getPackageManager();
        String packageName = mActivity.getPackageName();
        // GET_SIGNATURES asks PackageManager to fill in the archive's signature array, which the
        // set comparison below needs.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing sets ignores order and duplicates. An archive with one extra or one
            // missing signer gives unequal sets, so the method returns false.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void update(int total, int len, int threadid) {
        // total is taken only from the first report; later reports only add to the progress.
        if (flag) {
            mProgressDialog.setMax(total);
            flag = false;
        }
        // 累加每个线程完成的进度
        progressVaue += len;
        // The bar shows the sum over all threads. For example, with total 1000, reports of 200 and
        // 300 from two threads show 500.
        mProgressDialog.setProgress(progressVaue);
    }

    @Override
    public void downLoadFinish(int totalSucess) {
        mProgressDialog.dismiss();
        // Installation needs both conditions. A partial download or a mismatched package goes to
        // message 12, which shows the download-error toast.
        if (totalSucess == 5 && isSignedLikeInstalledApp(file)) {
            installApk();
        } else {
            Message.obtain(mhandler, 12).sendToTarget();
        }
    }

    @Override
    public void downLoadError(int type) {
        // Only a toast is shown here; the progress dialog stays as it is.
        AbToastUtil.showToast(mActivity, "下载出错了");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the city picker's request code is handled; other results, including the login
        // screen's, fall through.
        switch (requestCode) {
            case 101:
                if (Activity.RESULT_OK == resultCode) {
                    // The chosen city is shown in the label and stored in shared preferences.
                    String _city = data.getStringExtra("City");
                    mCity.setText(_city);
                    AbSharedUtil.putCityName(getActivity(), _city);
                }
                break;
        }
    }

    /**
     * 初始化定位
     */
    private void init() {
        mLocationManagerProxy = LocationManagerProxy.getInstance(mActivity);
        //每隔60秒发起一次网络定位请求
        mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, this);
        // GPS is turned off, so positions come from the network provider only.
        mLocationManagerProxy.setGpsEnable(false);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 marks a successful fix. Any other result leaves the label and the stored
        // city unchanged.
        if (amapLocation != null
                && amapLocation.getAMapException().getErrorCode() == 0) {
            cityName = amapLocation.getCity();
            // An empty city name shows the pick-a-city prompt and leaves the stored city
            // unchanged.
            if (TextUtils.isEmpty(cityName)) {
                mCity.setText("选择城市");
            } else {
                mCity.setText(cityName);
                AbSharedUtil.putCityName(getActivity(), cityName);
            }
        }
    }

    /**
     * This and the three callbacks below belong to Android's LocationListener, which the location
     * listener interface includes; only the AMapLocation overload does any work.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Unregisters this listener before destroying the proxy. Nulling the field makes a second
        // call a no-op.
        if (null != mLocationManagerProxy) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates stop whenever the fragment leaves the foreground.
        stopLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a running download and closes its dialog so neither outlives the fragment.
        if (downLoadTask != null) {
            downLoadTask.cancel();
        }
        downLoadTask = null;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        file = null;
        mThreadPoolManager = null;
    }

    /**
     * Handles the update-check message 11 and the download-failure message 12.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                // The dialog cannot be cancelled, so the user must choose. "Yes" starts the
                // download, and "no" just closes the dialog. No prompt once the fragment has left
                // its activity (the next start asks again).
                case 11:// 有新版本，提示更新
                    if (!isAdded()) {
                        break;
                    }
                    // Uses the VersionModel stored by loadVersion for the remark text, and the
                    // positive button starts downApk.
                    new AlertDialog.Builder(mActivity)
                            .setTitle(getString(R.string.update_tip))
                            .setMessage(version.getApp_remark())
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downApk();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                    break;
                case 12://下载出错
                    // Closes the progress dialog and shows the download-error string.
                    mProgressDialog.dismiss();
                    AbToastUtil.showToast(mActivity, getString(R.string.down_error));
                    break;
            }
        }
    };

    /**
     * Opens the tapped theme's link in WebActivity, looking it up by position in mThemeList.
     */
    private class ThemListOnItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ThemePavilionModel pavilionModel = mThemeList.get(position);
            Intent themeIntent = new Intent(mActivity, WebActivity.class);
            themeIntent.putExtra("title", pavilionModel.getTitle());
            themeIntent.putExtra("url", pavilionModel.getLink_url());
            startActivity(themeIntent);
            mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Opens the detail screen for the tapped goods item, passing its id as the "goods_id" extra.
     */
    private class GoodsListOnItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GoodsModel goodsModel = mGoodsList.get(position);
            Intent goodsIntent = new Intent(mActivity, GoodsDetailActivity.class);
            goodsIntent.putExtra("goods_id", goodsModel.getId());
            startActivity(goodsIntent);
            mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
