/*
 * Runs the points, earnings, balance and shake-for-red-packet screens end to end against the test
 * server. A screen is opened in one of two ways. Either a click starts it from the "My" tab and
 * nextC rebuilds it from the started intent, or build() creates it directly from a hand-made
 * Intent whose extras stand in for what the calling page would pass. Lists are read through
 * helpers that find ViewPager pages and unwrap the header/footer adapter. Shaking is driven by
 * synthetic accelerometer events sent through the shadow SensorManager, so accelerometer() must
 * run before a shake screen is built. Failure cases replace the next answer for an action or stop
 * the server, then check toasts, error layouts and that balances are unchanged.
 */
package com.evrevex.qushimarket.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrevex.qushimarket.AppTestBase;
import com.evrevex.qushimarket.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;


/** 积分、收益、余额、摇红包 */
public class WalletShakeTest extends AppTestBase {

    /** 主页，切到“我的”页 */
    private MainActivity myPage() {
        // Builds a fresh MainActivity and switches to the user tab, settling after each step so
        // the page has loaded before a caller clicks on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.user_layout).performClick();
        settle();
        return main;
    }

    /** from 刚启动的下一个页面（须是 cls），按它的 Intent 建起来 */
    private <T extends Activity> ActivityController<T> nextC(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each click can be followed by
        // only one nextC. Building from that intent carries its extras into the new screen.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("没有启动页面", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return build(cls, i);
    }

    private <T extends Activity> T next(Activity from, Class<T> cls) {
        // Returns only the activity; the controller is dropped, so its lifecycle cannot be driven
        // later.
        return nextC(from, cls).get();
    }

    private static String text(Activity a, int id) {
        // Assumes the id is a TextView on that activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 点“加载更多”的脚，等过延时，再等请求回来 */
    private void loadMore(ListView list) {
        // The footer click starts a delayed load. wait2s covers the delay and the reply before
        // rows are counted.
        footer(list).performClick();
        wait2s();
    }

    @Test
    public void pointsSummaryAndHistory() {
        logIn();
        MainActivity main = myPage();
        main.findViewById(R.id.layout_score).performClick();
        UcPointActivity point = next(main, UcPointActivity.class);
        // The summary adds up: 120 earlier points plus 30 current points gives the 150 total.
        assertEquals("120", text(point, R.id.tv_pre_point));
        assertEquals("30", text(point, R.id.user_point));
        assertEquals("150", text(point, R.id.total_point));

        point.findViewById(R.id.tv_point_detail).performClick();
        UcPointLogActivity log = next(point, UcPointLogActivity.class);
        ListView list = log.findViewById(R.id.list_view);
        assertEquals(3, rows(list));
        assertEquals("积分兑换", rowText(list, 0, R.id.remark));
        assertEquals("您获得 100 积分", rowText(list, 2, R.id.value));
        loadMore(list);
        // A load-more that adds no rows switches the footer to its no-more text.
        assertEquals(3, rows(list));
        assertEquals("没有更多了", footerText(list));
    }

    @Test
    public void earningsSummaryHistoryConvertFriendsAndInviteCode() {
        // 第二位好友用用户 1 的邀请码注册
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Registers a second friend with user 1's invite code, so the earnings page later counts
        // two invites.
        type(reg, R.id.username, "13900139000");
        reg.findViewById(R.id.register_get_code).performClick();
        settle();
        // The SMS code is read back from the server instead of typed from a message.
        type(reg, R.id.mobile_code, server.smsCode("13900139000"));
        type(reg, R.id.password, "123456");
        type(reg, R.id.suer_password, "123456");
        type(reg, R.id.salt_edit, "QS0001");
        reg.findViewById(R.id.register).performClick();
        settle();
        // A successful registration finishes the screen. The next logIn() makes user 1 the session
        // again.
        assertTrue(reg.isFinishing());
        logIn();

        MainActivity main = myPage();
        main.findViewById(R.id.coupon_add_view).performClick();
        ActivityController<UcProfitActivity> profitC = nextC(main, UcProfitActivity.class);
        UcProfitActivity profit = profitC.get();
        // The totals are consistent: 12.5 current earnings plus 3.0 already converted gives 15.5,
        // and the convertible amount equals the current earnings.
        assertEquals("15.5", text(profit, R.id.tv_pre_money));
        assertEquals("12.5", text(profit, R.id.tv_money));
        assertEquals("3.0", text(profit, R.id.zhuanprofit));
        assertEquals("12.5", text(profit, R.id.tv_to_money));
        assertEquals("共邀请(2) 人", text(profit, R.id.total_friend));

        profit.findViewById(R.id.tv_profit_detail).performClick();
        UcProfitLogActivity log = next(profit, UcProfitLogActivity.class);
        // Page 0 holds the user's own earnings records and page 1 holds invited friends' records.
        ListView own = tabList(log, 0), invited = tabList(log, 1);
        assertEquals(2, rows(own));
        assertEquals("您转换 -3.0 元", rowText(own, 0, R.id.value));
        assertEquals("您获得 10.0 元", rowText(own, 1, R.id.value));
        assertEquals(1, rows(invited));
        assertEquals("qushi02", rowText(invited, 0, R.id.user_name));

        profit.findViewById(R.id.good_friends).performClick();
        UcGoodsFriendActivity friends = next(profit, UcGoodsFriendActivity.class);
        GridView grid = friends.findViewById(R.id.gv_friend);
        assertEquals(2, grid.getAdapter().getCount());

        profit.findViewById(R.id.invite_friends).performClick();
        UcInviteFriendActivity invite = next(profit, UcInviteFriendActivity.class);
        assertEquals("QS0001", text(invite, R.id.tv_salt));

        profit.findViewById(R.id.tv_profit_to_money).performClick();
        UcProfitToAmountActivity toAmount = next(profit, UcProfitToAmountActivity.class);
        assertEquals("当前收益（元）:12.5", text(toAmount, R.id.tv_money));
        toAmount.findViewById(R.id.submit).performClick();
        // An empty amount is refused before any request is sent.
        assertEquals("转成余额不能为空", ShadowToast.getTextOfLatestToast());
        type(toAmount, R.id.ed_amount, "2.5");
        toAmount.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("收益转成余额成功", ShadowToast.getTextOfLatestToast());
        // Converting 2.5 leaves 12.5 - 2.5 = 10.00 on screen, shown with two decimals, and moves
        // the balance from 200 to 202.5.
        assertEquals("当前收益（元）:10.00", text(toAmount, R.id.tv_money));
        assertEquals(202.5, server.balance(1), 0.001);
        // Pause and resume make the earnings page reload: current earnings become 10.0 and the
        // converted amount becomes 3.0 + 2.5 = 5.5.
        profitC.pause().resume();
        settle();
        assertEquals("10.0", text(profit, R.id.tv_money));
        assertEquals("5.5", text(profit, R.id.zhuanprofit));
    }

    @Test // 收益没有加载到（网络错误）：点邀请好友、转成余额什么也不打开
    public void earningsNotLoadedOpenNothing() {
        logIn();
        // The server is stopped before the page is built, so no earnings arrive. Both buttons then
        // start nothing.
        server.stop();
        UcProfitActivity profit = build(UcProfitActivity.class, new Intent()).get();
        profit.findViewById(R.id.invite_friends).performClick();
        profit.findViewById(R.id.tv_profit_to_money).performClick();
        assertNull(shadowOf(profit).getNextStartedActivity());
    }

    @Test
    public void balanceRechargeUnpaidWithdrawAndHistory() {
        logIn();
        MainActivity main = myPage();
        main.findViewById(R.id.query_coupon_card).performClick();
        ActivityController<UcMyAmountActivity> amountC = nextC(main, UcMyAmountActivity.class);
        UcMyAmountActivity amount = amountC.get();
        // User 1 starts with a balance of 200.
        assertEquals("¥200.0", text(amount, R.id.tv_money));

        amount.findViewById(R.id.recharge).performClick();
        UcMyAmountRechargeActivity recharge = next(amount, UcMyAmountRechargeActivity.class);
        assertEquals("当前余额（元）:200.0", text(recharge, R.id.tv_money));
        recharge.findViewById(R.id.submit).performClick();
        assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.ed_amount, "50");
        ((RadioButton) recharge.findViewById(R.id.pay_alipay)).setChecked(true);
        recharge.findViewById(R.id.submit).performClick();
        settle();
        // Submitting finishes the recharge screen and starts the payment screen with the 50
        // amount.
        assertTrue(recharge.isFinishing());
        AliPayRechargeActivity alipay = next(recharge, AliPayRechargeActivity.class);
        assertEquals("¥50.0", text(alipay, R.id.real_price));
        alipay.findViewById(R.id.submit).performClick();
        // Payment fails in this environment, and the balance stays at 200.
        assertEquals("支付失败，请重新支付", text(alipay, R.id.pay_result));
        assertEquals(200.0, server.balance(1), 0.001);

        amount.findViewById(R.id.cash).performClick();
        UcMyAmountCashActivity cash = next(amount, UcMyAmountCashActivity.class);
        type(cash, R.id.ed_amount, "30");
        cash.findViewById(R.id.submit).performClick();
        assertEquals("请先去个人信息绑定银行信息，并通过审核才能提现。", ShadowToast.getTextOfLatestToast());
        // After approving the bank details, the balance page is paused and resumed so it reloads.
        // The cash screen opened next then receives the approved state in its intent.
        server.approveBank(1);
        amountC.pause().resume();
        settle();
        amount.findViewById(R.id.cash).performClick();
        cash = next(amount, UcMyAmountCashActivity.class);
        type(cash, R.id.ed_amount, "30");
        cash.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("申请成功了", ShadowToast.getTextOfLatestToast());
        // Withdrawing 30 from 200 leaves 170.00.
        assertEquals("当前余额（元）:170.00", text(cash, R.id.tv_money));
        assertEquals(170.0, server.balance(1), 0.001);

        amount.findViewById(R.id.amount_log).performClick();
        UcMyAmountLogActivity log = next(amount, UcMyAmountLogActivity.class);
        ListView out = tabList(log, 0), in = tabList(log, 1);
        // Withdrawal records are listed newest first: the pending withdrawal, then the seeded
        // success and purchase.
        assertEquals(3, rows(out));
        assertEquals("提现处理中", rowText(out, 0, R.id.tv_btn_use));
        assertEquals("提现成功", rowText(out, 1, R.id.tv_btn_use));
        assertEquals("购买成功", rowText(out, 2, R.id.tv_btn_use));
        assertEquals(2, rows(in));
        assertEquals("充值失败", rowText(in, 0, R.id.tv_btn_use));
        assertEquals("充值成功", rowText(in, 1, R.id.tv_btn_use));
    }

    @Test
    public void shakeBySensorWinsThenButtonMissesAndHistoryLists() {
        logIn();
        // The sensor is registered before any shake screen is built.
        Sensor accel = accelerometer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        GridView column = main.findViewById(R.id.gv_column);
        // Position 3 of the column grid opens the shake screen.
        column.performItemClick(null, 3, 3);
        ShakeActivity shake = next(main, ShakeActivity.class);
        assertEquals(View.VISIBLE, shake.findViewById(R.id.shake_info_layout).getVisibility());
        assertEquals("您有一次免费摇奖机会，请选择奖励：积分或现金红包", text(shake, R.id.shake_info));
        ((RadioButton) shake.findViewById(R.id.shake_amount)).setChecked(true);

        // The free chance is taken as cash. A shake is followed by a wait for the result delay and
        // a settle before the result panel is checked.
        shakePhone(accel);
        wait2s();
        settle();
        assertEquals(View.VISIBLE, shake.findViewById(R.id.shake_result).getVisibility());
        assertEquals("恭喜您摇到一个现金红包：1.88元", text(shake, R.id.tv_title));
        // The 1.88 prize is added to the 200 balance.
        assertEquals(201.88, server.balance(1), 0.001);
        assertEquals(View.GONE, shake.findViewById(R.id.shake_info_layout).getVisibility());   // 免费机会用过了
        shake.findViewById(R.id.close_btn).performClick();
        assertEquals(View.GONE, shake.findViewById(R.id.shake_result).getVisibility());

        // The on-screen button triggers a shake too. This one misses, so no result panel appears
        // and the balance is unchanged.
        shake.findViewById(R.id.ivShakeButton).performClick();
        wait2s();
        settle();
        assertEquals("很遗憾，没有摇到红包，再接再厉", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shake.findViewById(R.id.shake_result).getVisibility());
        assertEquals(201.88, server.balance(1), 0.001);

        shake.findViewById(R.id.btn_history).performClick();
        ShakeLogActivity log = next(shake, ShakeLogActivity.class);
        ListView list = log.findViewById(R.id.list_view);
        assertEquals(3, rows(list));
        assertEquals("中奖金额：1.88 元", rowText(list, 0, R.id.right_coupon_amount));
        assertEquals("幸运红包", rowText(list, 1, R.id.coupon_activity_name));
        loadMore(list);
        assertEquals(3, rows(list));
        assertEquals("没有更多了", footerText(list));
    }

    @Test // 摇奖记录、收益记录的两个分页（都是两页）：加载更多失败（服务器不通）后再点，取到的是没取到的第二页
    public void shakeAndProfitLogsRetryAFailedLoadMore() {
        logIn();
        // The first history page is replaced with 10 of 12 records, leaving a second page of 2.
        server.answerNextWith("get_red_history", listPage("red_list", 10));
        retryLoadMore(build(ShakeLogActivity.class, new Intent()).get().findViewById(R.id.list_view), "get_red_history", "red_list");
        UcProfitLogActivity profit = build(UcProfitLogActivity.class, new Intent()).get();
        // Each earnings tab is refreshed with a 10-row first page, then the same retry check runs
        // on it.
        for (int t = 0; t < 2; t++) {
            server.answerNextWith("profit_log", listPage("point_log", 10));
            pullToRefresh(tabList(profit, t));
            wait2s();
            retryLoadMore(tabList(profit, t), "profit_log", "point_log");
        }
    }

    /** 第一页已在列表里：服务器不通时加载更多失败；恢复后再加载，接上第二页（2 条） */
    private void retryLoadMore(ListView list, String action, String key) {
        // The stopped server makes load-more fail. After the restart, the next answer is a 2-row
        // page. 10 + 2 = 12 rows shows the failed attempt did not advance the page, and the footer
        // returns to its click-to-load state.
        server.stop();
        loadMore(list);
        setUpServer();
        server.answerNextWith(action, listPage(key, 2));
        loadMore(list);
        assertEquals(12, rows(list));
        assertEquals("点击加载更多", footerText(list));
    }

    @Test // 登录时、摇了之后、摇奖记录的回答是网关的网页（不是 JSON）：同网络错误，页面不崩溃
    public void shakeTakesAGatewayPageAsANetworkError() {
        logIn();
        accelerometer();
        // The shake screen's login_red reply is an HTML page, so the free-chance panel stays
        // hidden.
        ShakeActivity shake = gatewayPage("login_red", () -> build(ShakeActivity.class, new Intent()).get());
        assertEquals(View.GONE, shake.findViewById(R.id.shake_info_layout).getVisibility());
        // performClick returns a boolean, which lets the click fit the Supplier that gatewayPage
        // takes.
        gatewayPage("grab_red", () -> shake.findViewById(R.id.ivShakeButton).performClick());
        assertEquals(View.GONE, shake.findViewById(R.id.shake_result).getVisibility());
        ShakeLogActivity log = gatewayPage("get_red_history", () -> build(ShakeLogActivity.class, new Intent()).get());
        // The history screen shows no rows and the network-error layout.
        assertEquals(0, rows(log.findViewById(R.id.list_view)));
        assertNetworkErrorLayout(log.findViewById(R.id.error_layout));
    }

    @Test // 每次摇的声音放完就释放播放器
    public void shakeSoundPlayersAreReleased() {
        logIn();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        accelerometer();
        // Every MediaPlayer created from here on is collected. The media info provider that
        // accelerometer() set lets these players prepare for any source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShakeActivity shake = build(ShakeActivity.class, new Intent()).get();
        for (int k = 0; k < 2; k++) {
            shake.findViewById(R.id.ivShakeButton).performClick();
            wait2s();
        }
        // Two shakes create two players, and each must have reached END, meaning it was released.
        assertEquals(2, players.size());
        for (ShadowMediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, p.getState());
    }

    /** 共 12 条记录（摇奖、收益）中的一页（rows 条），记录放在 key 下 */
    private static String listPage(String key, int rows) {
        // Builds a JSON page whose totalcount is always 12, holding rows identical records under
        // key. For example, listPage("red_list", 2) gives {"totalcount":12,"red_list":[{…},{…}]},
        // and rows = 0 gives an empty array.
        StringBuilder b = new StringBuilder("{\"totalcount\":12,\"" + key + "\":[");
        for (int k = 0; k < rows; k++) b.append(k == 0 ? "{" : ",{").append("\"title\":\"红包\",\"amount\":1}");
        return b.append("]}").toString();
    }

    @Test // 支出记录分页：每页 10 条，加载更多接上第二页，取完显示没有更多
    public void amountHistoryPagesByTen() {
        logIn();
        server.approveBank(1);
        // The extras stand in for what the balance page passes: is_bank 2 for approved bank
        // details, and the current amount.
        UcMyAmountCashActivity cash = build(UcMyAmountCashActivity.class,
                new Intent().putExtra("is_bank", 2).putExtra("amount", 200.0)).get();
        // Nine withdrawals of 1 take the balance from 200 to 191.
        for (int k = 0; k < 9; k++) {
            type(cash, R.id.ed_amount, "1");
            cash.findViewById(R.id.submit).performClick();
            settle();
        }
        assertEquals(191.0, server.balance(1), 0.001);
        ListView out = tabList(build(UcMyAmountLogActivity.class, new Intent()).get(), 0);
        // Nine new withdrawals plus two seeded records make 11. The first page shows 10, load-more
        // adds the 11th, and the oldest seeded purchase ends up at row 10.
        assertEquals(10, rows(out));
        loadMore(out);
        assertEquals(11, rows(out));
        assertEquals("购买成功", rowText(out, 10, R.id.tv_btn_use));
        loadMore(out);
        assertEquals(11, rows(out));
        assertEquals("没有更多了", footerText(out));
    }

    @Test // 收支记录：第二页加载失败后再点接上第二页；刷新收到的不是列表、离开页面后请求才失败：不崩
    public void amountHistorySurvivesNetworkErrors() {
        logIn();
        // Seeding runs before the screen is built and is repeated after setUpServer, so the
        // retried second page has records to return.
        elevenEachWay();
        ActivityController<UcMyAmountLogActivity> c = build(UcMyAmountLogActivity.class, new Intent());
        ListView[] tabs = {tabList(c.get(), 0), tabList(c.get(), 1)};
        // With the server down, both tabs' load-more fails.
        server.stop();
        for (ListView l : tabs) loadMore(l);
        setUpServer();
        elevenEachWay();
        for (ListView l : tabs) {
            loadMore(l);
            assertEquals(11, rows(l));
            assertEquals("点击加载更多", footerText(l));
        }
        String[] actions = {"amount_log", "income_log"};
        for (int t = 0; t < 2; t++) {                              // 刷新收到网关的网页：与请求失败一样
            server.answerNextWith(actions[t], "<html><body>网关</body></html>");
            pullToRefresh(tabs[t]);
            wait2s();
            assertEquals(c.get().getString(R.string.empty_layout_network_error),
                    ((TextView) tab(c.get(), t).findViewById(R.id.empty_layout_tip)).getText().toString());
        }
        // Refreshes are started with the server down, and the activity is destroyed before they
        // fail. The test passes as long as these late failures do not throw.
        server.stop();
        for (ListView l : tabs) pullToRefresh(l);
        c.pause().stop().destroy();
        wait2s();
    }

    /** 支出、收入记录各 11 条：加上 seed 的，9 次提现、10 张充值单 */
    private void elevenEachWay() {
        // The bank is approved first so the withdrawals are accepted. Nine withdrawals plus two
        // seeded make 11 outgoing records; ten recharges plus one seeded make 11 incoming.
        server.approveBank(1);
        for (int k = 0; k < 10; k++) {
            if (k < 9) post("users", "amount_cash", "user_id=1&amount=1");
            post("users", "amount_recharge", "user_id=1&amount=1&payment_id=3");
        }
    }

    @Test // 转出超过收益、提现超过余额被拒；充值要选支付方式；提现、充值的回答不对时同网络错误：余额都不变
    public void walletRefusalsLeaveTheBalance() {
        logIn();
        // The money extra sets current earnings to 12.5. Asking for 100 is refused, with the limit
        // shown to two decimals.
        UcProfitToAmountActivity toAmount = build(UcProfitToAmountActivity.class, new Intent().putExtra("money", 12.5)).get();
        type(toAmount, R.id.ed_amount, "100");
        toAmount.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("转换金额不能大于当前收益12.50元", ShadowToast.getTextOfLatestToast());
        assertEquals("当前收益（元）:12.5", text(toAmount, R.id.tv_money));

        server.approveBank(1);
        UcMyAmountCashActivity cash = build(UcMyAmountCashActivity.class,
                new Intent().putExtra("is_bank", 2).putExtra("amount", 200.0)).get();
        type(cash, R.id.ed_amount, "500");
        cash.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // An empty object has no success field, and the screen reports a network error.
        server.answerNextWith("amount_cash", "{}");                 // 回答没有 success：同网络错误
        cash.findViewById(R.id.submit).performClick();
        settle();
        assertEquals(cash.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());

        UcMyAmountRechargeActivity recharge = build(UcMyAmountRechargeActivity.class, new Intent().putExtra("amount", 200.0)).get();
        type(recharge, R.id.ed_amount, "50");
        // With no payment method chosen, the screen refuses locally.
        recharge.findViewById(R.id.submit).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        ((RadioButton) recharge.findViewById(R.id.pay_alipay)).setChecked(true);
        server.answerNextWith("amount_recharge", "<html><body>502 Bad Gateway</body></html>");   // 网关的网页
        recharge.findViewById(R.id.submit).performClick();
        settle();
        assertEquals(recharge.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        // After a failed recharge request the screen stays open, unlike the success path that
        // finishes it.
        assertFalse(recharge.isFinishing());
        assertEquals(200.0, server.balance(1), 0.001);
    }

    @Test // 积分、收益、转成余额、好友、两页收益记录、余额的回答是网关的网页（不是 JSON）：同网络错误，页面不崩溃
    public void walletTakesAGatewayPageAsANetworkError() {
        logIn();
        // When the points reply is unreadable, the summary falls back to 0.
        UcPointActivity point = gatewayPage("point", () -> build(UcPointActivity.class, new Intent()).get());
        assertEquals("0", text(point, R.id.tv_pre_point));
        // Only the toast and the absence of a crash are checked, so the controller is returned
        // unused.
        gatewayPage("ProfitModel", () -> build(UcProfitActivity.class, new Intent()));
        gatewayPage("user", () -> build(UcMyAmountActivity.class, new Intent()));
        UcProfitToAmountActivity toAmount = build(UcProfitToAmountActivity.class, new Intent().putExtra("money", 12.5)).get();
        type(toAmount, R.id.ed_amount, "2.5");
        gatewayPage("profit_amount", () -> toAmount.findViewById(R.id.submit).performClick());
        assertEquals("当前收益（元）:12.5", text(toAmount, R.id.tv_money));
        Activity friends = gatewayPage("goods_friend", () -> build(UcGoodsFriendActivity.class, new Intent()).get());
        assertNetworkErrorLayout(friends.findViewById(R.id.error_layout));
        UcProfitLogActivity log = build(UcProfitLogActivity.class, new Intent()).get();
        for (int t = 0; t < 2; t++) {                              // 两页收益记录各自刷新
            ListView list = tabList(log, t);
            // The lambda returns the list so the refresh fits a Supplier.
            gatewayPage("profit_log", () -> { pullToRefresh(list); return list; });
            assertEquals(0, rows(list));
            assertNetworkErrorLayout(tab(log, t).findViewById(R.id.error_layout));
        }
    }

    /** 下一个 action 的回答是网关的网页，act 发出请求：弹出网络错误（不崩）；返回 act 的结果 */
    private <T> T gatewayPage(String action, Supplier<T> act) {
        // The lambda cannot assign a local variable, so act's result is collected in a list. The
        // toast text from toastAfterGatewayPage must equal net_error, and the action name is used
        // as the failure message.
        List<T> result = new ArrayList<>();
        assertEquals(action, RuntimeEnvironment.getApplication().getString(R.string.net_error),
                toastAfterGatewayPage(action, () -> result.add(act.get())));
        return result.get(0);
    }

    private static void assertNetworkErrorLayout(View error) {
        // Checks both that the error layout is showing and that it carries the network-error text,
        // not the empty-data text.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(error.getContext().getString(R.string.empty_layout_network_error),
                ((TextView) error.findViewById(R.id.empty_layout_tip)).getText().toString());
    }

    @Test // 没有记录、没有收益的会员：列表显示无数据，收益转不出
    public void memberWithoutHistoryOrEarnings() {
        // qushi02 has no records and no earnings.
        logIn("qushi02", "123456");
        View empty = build(UcPointLogActivity.class, new Intent()).get().findViewById(R.id.error_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        UcMyAmountLogActivity log = build(UcMyAmountLogActivity.class, new Intent()).get();
        for (int t = 0; t < 2; t++) {
            assertEquals("暂无信息", ((TextView) tab(log, t).findViewById(R.id.empty_layout_tip)).getText().toString());
        }
        UcProfitActivity profit = build(UcProfitActivity.class, new Intent()).get();
        assertEquals("共邀请(0) 人", text(profit, R.id.total_friend));
        profit.findViewById(R.id.tv_profit_to_money).performClick();
        assertEquals("暂无可转成余额的收益", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(profit).getNextStartedActivity());
        // Besides showing the toast, the convert link is made unclickable.
        assertFalse(profit.findViewById(R.id.tv_profit_to_money).isClickable());
    }

    @Test // 未登录摇去登录；轻晃、不到 70 毫秒的晃动不算；等结果时再摇不算；机会用完被拒
    public void shakeNeedsLoginIgnoresSmallOrQuickMovesAndEndsWithTheChances() {
        Sensor accel = accelerometer();
        // Not logged in, so the screen shows a login hint and hides the free-chance panel.
        ActivityController<ShakeActivity> out = build(ShakeActivity.class, new Intent());
        ShakeActivity shake = out.get();
        assertEquals("登录后即可摇红包", text(shake, R.id.shake_info));
        assertEquals(View.GONE, shake.findViewById(R.id.shake_info_layout).getVisibility());
        // SystemClock.sleep spaces the events. Going from 0 to 5 in 80 ms is too small a change.
        // Going from 5 to 40 is large but comes only 30 ms after the last event, under the 70 ms
        // gap. Neither starts login.
        SystemClock.sleep(80);
        sensor(accel, 0, 0, 9.8f);
        SystemClock.sleep(80);
        sensor(accel, 5, 0, 9.8f);      // 轻晃
        SystemClock.sleep(30);
        sensor(accel, 40, 0, 9.8f);     // 离上次不到 70 毫秒
        assertNull(shadowOf(shake).getNextStartedActivity());
        // Going from 0 to 25 over 80 ms counts as a shake and opens login.
        shakePhone(accel);
        assertEquals(LoginActivity.class.getName(), shadowOf(shake).getNextStartedActivity().getComponent().getClassName());
        shake.findViewById(R.id.btnHistory).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(shake).getNextStartedActivity().getComponent().getClassName());
        out.pause().stop().destroy();

        // User 2 starts with three chances today.
        logIn("qushi02", "123456");
        shake = build(ShakeActivity.class, new Intent()).get();
        assertEquals("今天还有3次摇奖机会", text(shake, R.id.shake_info));
        shakePhone(accel);
        // The second shake falls inside the 2 s wait for the first result and is ignored, so
        // chances drop only from 3 to 2.
        shakePhone(accel);              // 等结果的 2 秒里不再听
        wait2s();
        settle();
        assertEquals(View.VISIBLE, shake.findViewById(R.id.shake_result).getVisibility());
        assertEquals(2, server.user(2).getIntValue("red_chances"));
        // The first two taps on btnNext use the remaining chances. The third is refused with the
        // used-up toast, leaving 0.
        for (int k = 0; k < 3; k++) {
            shake.findViewById(R.id.btnNext).performClick();
            wait2s();
            settle();
        }
        assertEquals("今天的摇奖机会已用完，明天再来吧", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.user(2).getIntValue("red_chances"));
        assertEquals(22.54, server.balance(2), 0.001);
    }

    /** 手机的加速度传感器（摇一摇的声音由播放器替身放） */
    private static Sensor accelerometer() {
        // Returns an empty MediaInfo for any data source so that shadow players can prepare the
        // shake sound.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        // The sensor is added to the shadow SensorManager, where the screen looks up the
        // accelerometer.
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).addSensor(accel);
        return accel;
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** 手机静止，80 毫秒后猛地一晃（每秒变化约 300 m/s²） */
    private static void shakePhone(Sensor accel) {
        // An x change of 25 m/s² over 80 ms is about 312 m/s² per second, above the small-move and
        // timing limits used above.
        SystemClock.sleep(80);
        sensor(accel, 0, 0, 9.8f);
        SystemClock.sleep(80);
        sensor(accel, 25, 0, 9.8f);
    }

    private static void sensor(Sensor accel, float x, float y, float z) {
        // Sends the event to every registered listener, without any sensor rate.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accel).setValues(new float[]{x, y, z}).build());
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** 分页标签页里第 tab 页 */
    private static View tab(Activity a, int tab) {
        ViewPager pager = a.findViewById(R.id.pager);
        // Relies on getItem returning the fragment the pager already shows, since its view is read
        // directly.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private static ListView tabList(Activity a, int tab) {
        return tab(a, tab).findViewById(R.id.refresh_lv);
    }

    private <T extends Activity> ActivityController<T> build(Class<T> cls, Intent i) {
        // Sets up and settles, and returns the controller so callers can drive pause, resume or
        // destroy later.
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        settle();
        return c;
    }

    private static String footerText(ListView list) {
        // The footer's tip text tells apart click-to-load, loading and no-more.
        return ((TextView) footer(list).findViewById(R.id.pull_to_refresh_footer_tip)).getText().toString();
    }

    private static String rowText(ListView list, int row, int id) {
        // Unwrapping the header/footer adapter makes row indices count only data rows. getView
        // with a null convertView inflates a fresh row for that position.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return ((TextView) rows.getView(row, null, list).findViewById(id)).getText().toString();
    }
}
