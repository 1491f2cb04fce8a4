/*
 * Drives MainActivity under Robolectric to check the tab bar, the title-bar buttons each tab puts
 * up, back-key handling, and the service that turns server notices into notifications. Each test
 * builds its own MainActivity into the field main. The helpers bar, tab and back all act on main,
 * so they may only be called after a test has set it. Cart and notice state is read back from the
 * inherited server to confirm what a click did. Any click that sends a request is followed by
 * settle() before its result is asserted.
 */
package com.evrevex.qushimarket.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevex.qushimarket.AppTestBase;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.broadcast.MessageService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** 标签页与标题栏按钮、返回键；通知服务 */
public class ShellTest extends AppTestBase {

    /**
     * Application context, used to reach the shadow NotificationManager where the service's
     * notifications land.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Null until a test builds the activity. Every helper dereferences it.
     */
    private MainActivity main;

    private View bar() {
        // Walks two parents up from the title text to reach the whole title bar. Tests compare
        // that container's visibility, so this depends on the title sitting exactly two levels
        // deep in the layout.
        return (View) main.findViewById(R.id.ab_title_bar_title).getParent().getParent();
    }

    private View tab(int layoutId) {
        // Clicks a tab's layout and settles, then returns the shared right-hand title-bar slot.
        // The slot has the same id on every tab, so the caller looks up the tab's button inside it
        // only after the switch.
        main.findViewById(layoutId).performClick();
        settle();
        return main.findViewById(R.id.ab_title_bar_right);
    }

    /** 四个标签；点过首页后其它标签仍有标题栏按钮；清空购物车先要登录（启动后才登录的也算） */
    @Test
    public void tabsShowTheirTitleBarButtons() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The home tab starts with the title bar hidden.
        assertEquals(View.GONE, bar().getVisibility());

        tab(R.id.class_layout).findViewById(R.id.btnSearch).performClick();
        assertEquals("分类", ((TextView) main.findViewById(R.id.ab_title_bar_title)).getText().toString());
        // The search button is checked by the intent it started, since the started activity is not
        // run.
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tab(R.id.home_layout);
        assertEquals(View.GONE, bar().getVisibility());

        // This view is kept and clicked again after logging in. That shows the clear-cart button
        // checks login when it is clicked, not when the tab was shown.
        View right = tab(R.id.cart_layout);
        assertEquals(View.VISIBLE, bar().getVisibility());
        assertEquals("购物车", ((TextView) main.findViewById(R.id.ab_title_bar_title)).getText().toString());
        right.findViewById(R.id.btnDel).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        logIn();
        addToCart(2);
        addToCart(4);
        // Two distinct article ids give two cart rows for user 1.
        assertEquals(2, server.cart(1).size());
        right.findViewById(R.id.btnDel).performClick();
        settle();
        assertEquals("清空购物车成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.cart(1).size());

        // Passing through home, which hides the bar, checks that the user tab shows the bar again.
        tab(R.id.home_layout);
        tab(R.id.user_layout).findViewById(R.id.settingBtn).performClick();
        assertEquals(View.VISIBLE, bar().getVisibility());
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** 清空购物车的回答不是 JSON（网关的网页）：同请求失败，提示删除失败，购物车不变 */
    @Test
    public void clearCartGatewayPageActsLikeFailure() {
        // Login and a cart row are set up before the activity exists, so the cart tab opens
        // already logged in.
        logIn();
        addToCart(2);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Only the next cart_del_all answer is replaced with an HTML page. The failure toast and
        // the unchanged cart show that a non-JSON reply is handled like a failed request.
        server.answerNextWith("cart_del_all", "<html>登录 Wi-Fi</html>");
        tab(R.id.cart_layout).findViewById(R.id.btnDel).performClick();
        settle();
        assertEquals("删除购物车失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.cart(1).size());
    }

    /** 分类面板打开时页面重建（如旋转屏幕）：只显示一个标签页，不把新的首页叠在恢复出来的旧页上；返回键照常提示退出 */
    @Test
    public void recreatedMainShowsOneTab() {
        // The controller is kept so that recreate() can be driven on this same activity.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        settle();
        tab(R.id.class_layout);
        ListView first = main.findViewById(R.id.first_list);
        // Opening the category panel on the second top-level row gives the recreation state to
        // survive.
        first.performItemClick(first.getChildAt(1), 1, 1);
        // Recreation restores the saved fragments. Exactly one fragment afterwards means no fresh
        // home fragment was added on top.
        main = c.recreate().get();
        settle();
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        // The first back press goes straight to the exit prompt, so the recreated activity does
        // not treat the panel as still open.
        back();
        assertEquals(main.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
    }

    private void addToCart(int articleId) {
        // Adds one unit of an article to user 1's cart directly over HTTP, without the UI. The
        // callbacks are empty because callers check the server's cart instead.
        new HttpUtils().send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/cart.ashx?action=cart_add&goods_id=0&quantity=1&user_id=1&article_id=" + articleId,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
        // Callers read server.cart right after, so this settle() must follow the send.
        settle();
    }

    private void back() {
        // Only an ACTION_DOWN event is dispatched; the activity's back handling is expected to
        // react to it alone.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** 返回键先收起分类面板；再按一次提示，3 秒内再按退出 */
    @Test
    public void backClosesCategoryPanelThenExitsOnSecondPress() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        tab(R.id.class_layout);
        ListView first = main.findViewById(R.id.first_list);
        // Three top-level categories are expected in the first list.
        assertEquals(3, first.getAdapter().getCount());
        first.performItemClick(first.getChildAt(1), 1, 1);
        View panel = main.findViewById(R.id.layout_right);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The first press only closes the panel and clears the static isShow flag; the activity
        // keeps running.
        back();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(MainActivity.isShow);
        assertFalse(main.isFinishing());

        // The second press shows the exit toast. The third comes with no clock advance, so it
        // falls inside the exit window and finishes the activity.
        back();
        assertEquals(main.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    /** 服务启动后才登录也轮询；回答是网关的网页时跳过；每条通知一个通知，点开余额页或收益页；退出后不再轮询 */
    @Test
    public void noticesBecomeNotificationsWhileLoggedIn() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // MainActivity starts the service itself. The test builds the service from that exact
        // intent, because Robolectric records started services without running them.
        Intent start = shadowOf(main).getNextStartedService();
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, start).create().startCommand(0, 1);
        try {
            // Logging in after the service has started checks that polling picks up a later login.
            logIn();
            // The first poll gets an HTML page; the service must skip it and still deliver the
            // notices on a later poll.
            server.answerNextWith("notice", "<html><body>502 Bad Gateway</body></html>");   // 不是 JSON：跳过，下次照常
            server.addNotice(1, 1, "充值成功，当前余额300元");
            server.addNotice(1, 3, "您邀请的好友已注册成为会员");
            ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            // Waits up to 300 rounds of 50 ms (about 15 s), stopping as soon as two notifications
            // exist. Each round idles the main looper and lets real time pass for the polling.
            for (int i = 0; i < 300 && shown.size() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(2, shown.size());
            // The two notices are expected under ids 1000 and 1001, in the order they were added.
            Notification balance = shown.getNotification(1000), member = shown.getNotification(1001);
            assertEquals("余额变动提醒", shadowOf(balance).getContentTitle());
            assertEquals("充值成功，当前余额300元", shadowOf(balance).getContentText());
            assertEquals("新会员注册提醒", shadowOf(member).getContentTitle());
            // Firing each content intent checks the target by notice type: type 1 opens the
            // balance page and type 3 opens the earnings page.
            balance.contentIntent.send();
            assertEquals(UcMyAmountActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            member.contentIntent.send();
            assertEquals(UcProfitActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            // Delivered notices are removed from the server.
            assertEquals(0, server.notices(1).size());

            Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.logout).performClick();
            server.addNotice(1, 2, "收益 5元");
            // A fixed wait of about 3.5 s with no early exit, because here the test expects
            // nothing to arrive.
            for (int i = 0; i < 70; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(2, shown.size());
            // The notice is still on the server, so no poll took it after logout.
            assertEquals(1, server.notices(1).size());
        } finally {
            // Destroyed in finally so the service stops even when an assertion fails.
            service.destroy();
        }
    }
}
