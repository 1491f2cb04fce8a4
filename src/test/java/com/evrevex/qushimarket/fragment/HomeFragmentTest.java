/*
 * Drives MainActivity's home screen against the ShopServer seed data. Each test launches the
 * activity and settles its requests, then taps views and checks the next Intent to be started,
 * toasts, dialogs and the saved city. Geocoder is replaced by CityGeocoder, so the location tests
 * choose the resolved city through a static field. Update tests change the server's version before
 * launch so the home screen offers an update.
 */
package com.evrevex.qushimarket.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.AppTestBase;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.ui.GoodsDetailActivity;
import com.evrevex.qushimarket.ui.LoginActivity;
import com.evrevex.qushimarket.ui.MainActivity;
import com.evrevex.qushimarket.ui.SelectCityActivity;
import com.evrevex.qushimarket.ui.ShakeActivity;
import com.evrevex.qushimarket.ui.UcCollectActivity;
import com.evrevex.qushimarket.ui.UcProfitActivity;
import com.evrevex.qushimarket.ui.UcRebuyActivity;
import com.evrevex.qushimarket.ui.WebActivity;
import com.evrevex.qushimarket.util.AbSharedUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** 首页内容、快捷入口、城市、首页的版本更新 */
@Config(shadows = HomeFragmentTest.CityGeocoder.class)
public class HomeFragmentTest extends AppTestBase {

    /** 地址解析：给出 city 这个城市；city 为 null 时解析失败 */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static, so a test can set it before the activity asks for an address.
         */
        static String city;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (city == null) {
                throw new IOException("没有网络");
            }
            // Returns one address whose locality is the city, whatever the coordinates or
            // maxResults.
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            return Collections.singletonList(address);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> controller;

    private MainActivity main;

    /**
     * Keeps the controller, so tests can pause and resume the same activity to make the home
     * screen reload.
     */
    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        settle();
        return main;
    }

    private Intent next() {
        // Each call takes one started Intent off the queue, so checks must follow the taps in
        // order; null means nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertWeb(String title, String url) {
        Intent web = next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(title, web.getStringExtra("title"));
        assertEquals(url, web.getStringExtra("url"));
    }

    private void tapItem(int gridId, int position) {
        AdapterView<?> grid = main.findViewById(gridId);
        // Builds the item view from the adapter and clicks it at that position, which reaches the
        // item click listener without a layout pass.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static Location at(double latitude, double longitude) {
        // A network-provider fix, matching the provider used for setLastKnownLocation.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** 搜索条、轮播、主题馆、宫格广告、推荐商品来自 home；点开网页或商品详情 */
    @Test
    public void homeContentOpensWebPagesAndGoods() {
        launch();
        assertEquals("每日坚果", ((TextView) main.findViewById(R.id.search_edit)).getText().toString());

        // The banner widget's first child is its ViewPager; its second child view is tapped.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.viewPagerBanner)).getChildAt(0);
        banner.getChildAt(1).performClick();
        assertWeb("热销好物", "http://203.0.113.10/mobile/hot_shop.aspx");

        AdapterView<?> themes = main.findViewById(R.id.gv_theme);
        assertEquals(4, themes.getAdapter().getCount());
        tapItem(R.id.gv_theme, 1);
        assertWeb("数码馆", "http://203.0.113.10/mobile/store/2.aspx");

        main.findViewById(R.id.ads_horizontal).performClick();
        assertWeb("数码优选", "http://203.0.113.10/mobile/store/2.aspx");
        main.findViewById(R.id.ads_right).performClick();
        assertWeb("手机", "http://203.0.113.10/mobile/goods_contents/5.aspx");

        tapItem(R.id.gv_recommend, 2);
        Intent goods = next();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(5, goods.getIntExtra("goods_id", 0));

        // Scrolls 300 px down, then checks that the back-to-top button brings scrollY back to 0.
        ScrollView page = main.findViewById(R.id.home_scroll);
        page.scrollTo(0, 300);
        assertEquals(300, page.getScrollY());
        main.findViewById(R.id.backTopBtn).performClick();                // 顶部
        assertEquals(0, page.getScrollY());
    }

    /**
     * 再次加载时没有主题馆、宫格广告与推荐商品：两个格子藏起，点广告什么也不打开（不闪退）；
     * 首页与版本的回答是网关的网页或空正文时不闪退，首页提示网络错误
     */
    @Test
    public void homeReloadWithoutSectionsOrJson() {
        // An empty version answer on first launch; the home answer for the reload holds only the
        // search title, so every other section is missing.
        server.answerNextWith("version", "");
        launch();
        server.answerNextWith("home", "{\"home\":{\"tags_item\":{\"title\":\"每日坚果\"}}}");
        controller.pause().resume();
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.gv_theme).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.gv_recommend).getVisibility());
        // Every ad is clicked; none may crash, and the null Intent below shows that none opened
        // anything.
        for (int ad : new int[]{R.id.ads_horizontal, R.id.ads_left_one, R.id.ads_left_two, R.id.ads_right}) {
            main.findViewById(ad).performClick();
        }
        assertNull(next());
        // A gateway HTML page and an empty body must each end in the net_error toast; the toast is
        // cleared first so that each case is checked on its own.
        for (String page : new String[]{"<html><body>502 Bad Gateway</body></html>", ""}) {
            ShadowToast.reset();
            server.answerNextWith("home", page);
            controller.pause().resume();
            settle();
            assertEquals(main.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        }
    }

    /** 首页与版本的请求还没回答就退出了应用：之后才到的回答（新版本、失败）不提示，也不闪退 */
    @Test
    public void answersAfterLeavingHomeAreDropped() {
        server.setAppVersion("1.1");
        // In the first round the server answers after the activity is gone; the server is then
        // stopped, so the second round's request fails.
        for (int i = 0; i < 2; i++) {                                  // 服务器回答；服务器不通
            // Destroyed before settle, so the answers arrive only after the activity has been torn
            // down.
            controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();   // 请求已发出
            controller.pause().stop().destroy();
            settle();
            server.stop();
        }
        // Had an update prompt appeared, it would be the latest dialog instead of the loading
        // ProgressDialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);   // 只有“正在加载”，没有更新提示
    }

    /** 三个网页、摇红包、“正在开发中”；收益、收藏、曾经购买未登录时先去登录，登录后打开 */
    @Test
    public void shortcutGridOpensPagesAndAsksForLogin() {
        launch();
        // Positions 0 to 2 open web pages, 3 opens shake, 4 only shows a toast, and 5 to 7 need a
        // login.
        tapItem(R.id.gv_column, 0);
        assertWeb("东东商城", "http://203.0.113.10/mobile/shop.aspx");
        tapItem(R.id.gv_column, 1);
        assertWeb("新品速递", "http://203.0.113.10/mobile/new_shop.aspx");
        tapItem(R.id.gv_column, 2);
        assertWeb("热销榜", "http://203.0.113.10/mobile/hot_shop.aspx");
        tapItem(R.id.gv_column, 3);
        assertEquals(ShakeActivity.class.getName(), next().getComponent().getClassName());
        tapItem(R.id.gv_column, 4);
        assertEquals("正在开发中", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        for (int i = 5; i <= 7; i++) {
            tapItem(R.id.gv_column, i);
            // Without a login, these taps start the login page for a result, so they are read from
            // the for-result queue instead of through next().
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }

        logIn();
        // Resumed after logging in, so the home screen sees the new login state before the taps.
        controller.pause().resume();
        settle();
        Class<?>[] opened = {UcProfitActivity.class, UcCollectActivity.class, UcRebuyActivity.class};
        for (int i = 5; i <= 7; i++) {
            tapItem(R.id.gv_column, i);
            // opened[i - 5] maps position 5 to profit, 6 to collect and 7 to rebuy.
            assertEquals(opened[i - 5].getName(), next().getComponent().getClassName());
        }
    }

    /** 定位到的城市显示并保存；在选择城市页选的城市也一样 */
    @Test
    public void locatedOrPickedCityIsShownAndSaved() {
        CityGeocoder.city = "深圳市";
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A last known network location lets the city resolve during launch.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(22.54, 114.06));
        launch();
        TextView city = main.findViewById(R.id.tv_city);
        assertEquals("深圳市", city.getText().toString());
        assertEquals("深圳市", AbSharedUtil.getCityName(app));

        city.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, pick.intent).setup().get();
        AdapterView<?> provinces = select.findViewById(R.id.first_list);
        // Index 3 of the province list is checked, and the city at index 1 under it is expected to
        // be picked.
        assertEquals("浙江省", provinces.getAdapter().getItem(3));
        provinces.performItemClick(null, 3, 3);
        AdapterView<?> cities = select.findViewById(R.id.second_list);
        assertEquals(2, cities.getAdapter().getCount());
        cities.performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());
        // The picker's result code and data are delivered to main through its shadow, completing
        // the round trip by hand.
        shadowOf(main).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("宁波市", city.getText().toString());
        assertEquals("宁波市", AbSharedUtil.getCityName(app));
    }

    /** 城市的规则：没有定位、解析失败时不变；城市为空时提示“选择城市”且不保存；取消选择不变 */
    @Test
    public void locationWithoutCityIsNeitherShownNorSaved() {
        CityGeocoder.city = "";
        launch();
        TextView city = main.findViewById(R.id.tv_city);
        // The label is cleared first, so the check sees only what the location update writes.
        city.setText("");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation sends the fix to the registered listener; idling the main looper then
        // runs the callback.
        shadowOf(lm).simulateLocation(at(30.27, 120.15));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("选择城市", city.getText().toString());
        assertEquals("", AbSharedUtil.getCityName(app));

        // null makes the geocoder throw, and the cleared label must stay empty.
        CityGeocoder.city = null;
        city.setText("");
        shadowOf(lm).simulateLocation(at(22.54, 114.06));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", city.getText().toString());

        city.performClick();
        // A cancel with null data must leave both the label and the saved city untouched.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("", city.getText().toString());
        assertEquals("", AbSharedUtil.getCityName(app));
    }

    /** 下载线程不计入 HttpUtils.inFlight()：运行主线程直到出现 text 这条提示 */
    private void waitForToast(String text) throws InterruptedException {
        // Polls up to 400 times with a 25 ms sleep, about 10 s, and pumps the main looper each
        // time so that posted progress and toast calls run.
        for (int i = 0; i < 400 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * 版本更新（首页）：服务器版本较新时提示；“是”分 5 段下载更新包。Robolectric 下载到的文件不是本应用的安装包，
     * 所以校验走的是不一致的分支：提示下载失败，不打开安装程序。
     */
    @Test
    public void updateDownloadsPackageInPartsThenRejectsForeignPackage() throws Exception {
        // A server version newer than the app's makes the launch show the update dialog.
        server.setAppVersion("1.1");
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.update_tip), shadowOf(dialog).getTitle().toString());
        assertEquals("1. 修复已知问题\n2. 优化购物体验", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work, so the progress dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitForToast(main.getString(R.string.down_error));
        byte[] expected = server.appPackage();
        // The whole package must arrive intact even though it comes in parts, and both the
        // progress maximum and the final progress equal its byte length.
        assertArrayEquals(expected, Files.readAllBytes(new File(AppContext.getCacheDirPath(), "qushimarket_1.1.apk").toPath()));
        assertEquals(expected.length, progress.getMax());
        assertEquals(expected.length, progress.getProgress());
        assertFalse(progress.isShowing());
        // No install Intent is started, and the activity stays open.
        assertNull(next());
        assertFalse(main.isFinishing());
    }

    /** 版本更新的分支：“否”不下载；更新包已不在服务器上时提示下载出错 */
    @Test
    public void updateDeclinedOrPackageGone() throws Exception {
        server.setAppVersion("1.1");
        File apk = new File(AppContext.getCacheDirPath(), "qushimarket_1.1.apk");
        // Any leftover file is removed first, so its absence later proves that declining
        // downloaded nothing.
        apk.delete();
        launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(apk.exists());

        launch();
        // Changed after launch showed the 1.1 prompt, so the 1.1 package is no longer on the
        // server when the download starts.
        server.setAppVersion("1.2");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(main.getString(R.string.down_error));
        // Also checks the literal text, which ties down_error to this wording.
        assertTrue(ShadowToast.showedToast("下载出错了"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
