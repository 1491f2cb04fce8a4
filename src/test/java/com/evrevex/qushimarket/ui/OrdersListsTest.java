/*
 * Robolectric tests that drive the order list, order detail, payment choice, invoice, review,
 * coupon, favourites, bought-before and point-log screens against the test server held in
 * `server`. Each test usually logs in, then seeds data through post(...), buy and shipOrder. It
 * builds the screen from an Intent and waits with settle() or wait2s() for requests to finish. It
 * then checks list rows, toasts, started intents and the server's stored orders, cart and
 * comments. The shared helpers at the bottom find a pager tab's ListView and read models at row +
 * 1, because child 0 is the pull-down header. Failure cases stop the server, act, then restart it
 * with setUpServer and re-seed data before retrying.
 */
package com.evrevex.qushimarket.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrevex.qushimarket.AppTestBase;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.AbFragmentPagerAdapter;
import com.evrevex.qushimarket.model.CommentModel;
import com.evrevex.qushimarket.model.GoodsModel;
import com.evrevex.qushimarket.model.OrderListModel;
import com.evrevex.qushimarket.model.PayModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.IntConsumer;


/** 订单列表、订单详情、评价、优惠券、收藏、曾经购买 */
public class OrdersListsTest extends AppTestBase {

    // “我的”页的行打开订单列表的对应分页；五个分页各自的订单；行打开详情；未登录时先去登录
    @Test
    public void orderListTabsFromMyPage() {
        // Before logIn the processing row does not reach the order list; it launches LoginActivity
        // instead.
        assertEquals(LoginActivity.class.getName(), fromMyPage(R.id.order_processing_view).getComponent().getClassName());
        logIn();
        // Both orders start as pending shipment; shipping toReceive moves it to the
        // pending-receipt tab while toShip stays behind.
        int toShip = buy(2), toReceive = buy(6);
        assertTrue(server.shipOrder(toReceive));
        Intent asked = fromMyPage(R.id.order_processing_view);
        // The processing row asks for tab 3, and the pager must honour that extra by opening on
        // page 3.
        assertEquals(3, asked.getIntExtra("tab_index", -1));
        UcOrderListActivity list = Robolectric.buildActivity(UcOrderListActivity.class, asked).setup().get();
        settle();
        assertEquals(3, ((ViewPager) list.findViewById(R.id.pager)).getCurrentItem());
        // Expected ids per tab, newest first: tab 0 lists every order (the two new ones plus
        // seeded orders 2 and 1). Tabs 1 to 4 each hold one: unpaid 2, toShip, toReceive and the
        // completed order 1.
        int[][] ids = {{toReceive, toShip, 2, 1}, {2}, {toShip}, {toReceive}, {1}};
        for (int k = 0; k < 5; k++) {
            ListView l = tab(list, k);
            assertEquals(ids[k].length, rows(l));
            for (int r = 0; r < ids[k].length; r++) assertEquals(ids[k][r], order(l, r).getId());
        }
        ListView take = tab(list, 3);
        // Child 1 is the first order row because child 0 is the pull-down header.
        assertEquals("待收货", ((TextView) take.getChildAt(1).findViewById(R.id.State)).getText().toString());
        // The item click must start the detail screen with the clicked order's id in "order_id".
        take.performItemClick(take.getChildAt(1), 1, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(UcOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(toReceive, detail.getIntExtra("order_id", 0));
    }

    // 订单分页：评价按钮用自己分页的监听（别的分页后建的适配器不抢走它）；从订单回来时分页从第 1 页重新加载
    @Test
    public void orderTabsKeepOwnButtonsAndReloadFromFirstPage() {
        logIn();
        // Each pass buys, lets the server ship, then confirms receipt with order_ship. With seeded
        // order 1 that puts 12 orders in the review tab, more than one 10-row page.
        for (int k = 0; k < 11; k++) {
            int id = buy(2);
            server.shipOrder(id);
            post("orders", "order_ship", "user_id=1&order_id=" + id);
        }
        ActivityController<UcOrderListActivity> c = Robolectric.buildActivity(UcOrderListActivity.class,
                new Intent().putExtra("tab_index", 4)).setup();
        settle();
        ListView review = tab(c.get(), 4);
        assertEquals(10, rows(review));
        ListView pay = tab(c.get(), 1);
        // The pending-payment adapter is kept so the refresh below can be shown to replace it.
        Object built = pay.getAdapter();
        pullToRefresh(pay);
        wait2s();
        assertNotSame("待付款分页没有重新加载", built, pay.getAdapter());
        // The footer loads page two, so the review tab grows from 10 to 10 + 2 = 12 rows.
        footer(review).performClick();
        wait2s();
        assertEquals(12, rows(review));
        // The pending-payment tab built its adapter after the review tab. The button must still
        // use the review tab's listener and open the review tab's first order.
        review.getChildAt(1).findViewById(R.id.btnComment).performClick();
        Intent detail = shadowOf(c.get()).getNextStartedActivity();
        assertNotNull("评价按钮没有打开订单", detail);
        assertEquals(order(review, 0).getId(), detail.getIntExtra("order_id", 0));

        // Pausing and resuming stands for coming back from an order. Every tab reloads from page
        // 1, so the review tab drops from 12 back to 10 rows.
        c.pause().resume();
        settle();
        assertEquals(10, rows(review));
        // The all-orders tab holds far more than 10 orders, so after the reload it also shows
        // exactly one page.
        assertEquals(10, rows(tab(c.get(), 0)));
    }

    // 订单分页：服务器不通时回到页面，清空的列表不留旧行；第二页加载失败后再点接上第二页；刷新收到的不是列表、离开页面后请求才失败：不崩
    @Test
    public void orderTabsSurviveNetworkErrors() {
        logIn();
        // Adds 11 orders of each kind, so every tab has more than one page before the server
        // stops.
        ordersOfEveryKind();
        ActivityController<UcOrderListActivity> c = Robolectric.buildActivity(UcOrderListActivity.class, new Intent()).setup();
        settle();
        // With the server down, the reload on resume fails for every tab.
        server.stop();
        c.pause().resume();
        settle();
        // A count of 2 means the adapter keeps only the header and footer, so no stale rows
        // survive a failed reload.
        for (int k = 0; k < 5; k++) assertEquals(2, tab(c.get(), k).getCount());   // 只剩下拉头与脚
        setUpServer();
        ordersOfEveryKind();
        c.pause().resume();
        settle();
        // Expected rows after the retried load-more: tab 0 holds two full pages (20). The others
        // hold their whole set, 11 or 12, which shows page two was requested again rather than
        // skipped.
        retryFailedLoadMore(c.get(), k -> { if (k == 0) ordersOfEveryKind(); }, 20, 12, 11, 11, 12);
        refreshGetsNoList(c.get(), "orders_list", 5);
        refreshFailsAfterLeaving(c, 5);
    }

    // 按店铺分包裹；已发货的订单不能取消；回答不对时取消、确认收货什么也不做；确认收货；发票、联系商家、查看物流；付款：银联无接口，选支付宝到支付宝页
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)                      // 按真实字宽排版：金额是否折行
    public void orderDetailActions() {
        logIn();
        // Two cart lines from two shops; the empty article_ids in the submit below makes one order
        // from the whole cart.
        post("cart", "cart_add", "user_id=1&article_id=2&goods_id=0&quantity=1");
        post("cart", "cart_add", "user_id=1&article_id=6&goods_id=0&quantity=2");
        post("orders", "order_submit", "user_id=1&article_ids=&address_id=1&payment_id=1&express_id=1&coupon_id=0");
        int id = lastOrder().getIntValue("id");
        // Shipping the order first is what makes the cancel below be refused by the server.
        server.shipOrder(id);
        UcOrderDetailActivity d = detail(id);
        ListView packages = d.findViewById(R.id.package_list);
        // The detail splits one order into one package per shop, so two shops give two packages.
        assertEquals(2, packages.getAdapter().getCount());
        assertEquals("鲜果小铺", text(packages.getChildAt(0), R.id.dispatch_info));
        assertEquals("数码优选", text(packages.getChildAt(1), R.id.dispatch_info));
        assertEquals("x 2", text(packages.getChildAt(1), R.id.buyNum));
        // The scroll view two levels above the package list must start at the top.
        assertEquals(0, ((View) packages.getParent().getParent()).getScrollY());   // 从顶上的订单号看起
        // This line count is only meaningful with native graphics, which measure real text widths.
        assertEquals(1, ((TextView) d.findViewById(R.id.total_price_text)).getLineCount());   // 三个按钮都在时金额仍在一行

        // Both canned answers lack success, so cancel and confirm-receipt are treated as failures
        // and leave the buttons as they were.
        server.answerNextWith("order_cancel", "{}");                // 回答没有 success：同请求失败
        d.findViewById(R.id.btnCanel).performClick();
        server.answerNextWith("order_ship", "{}");
        d.findViewById(R.id.btnShipNow).performClick();
        settle();
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnShipNow).getVisibility());
        // Now the real server answers, and it refuses to cancel an order that has shipped.
        d.findViewById(R.id.btnCanel).performClick();
        settle();
        assertEquals("订单已发货，不能取消", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.btnShipNow).performClick();
        settle();
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        // Confirming receipt sets status_id 3 and hides the ship, pay and cancel buttons.
        assertEquals(3, lastOrder().getIntValue("status_id"));
        assertEquals(View.GONE, d.findViewById(R.id.btnShipNow).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.btnPayNow).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.btnCanel).getVisibility());
        assertEquals("交易完成", text(d.getWindow().getDecorView(), R.id.pay_status));

        d.findViewById(R.id.get_invoice).performClick();
        Intent invoice = shadowOf(d).getNextStartedActivity();
        assertEquals(InvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        assertEquals(id, invoice.getIntExtra("order_id", 0));
        d.findViewById(R.id.btn_contact).performClick();
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The contact button places a call with ACTION_CALL to the shop's tel: URI.
        assertEquals("tel:4000000000", call.getDataString());
        d.findViewById(R.id.look_post).performClick();
        Intent track = shadowOf(d).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), track.getComponent().getClassName());
        // The tracking page URL carries the order's postid from the server as a query parameter.
        assertTrue(track.getStringExtra("url").contains("postid=" + lastOrder().getString("postid")));

        // Order 2 is the seeded unpaid order, so its pay button is shown.
        UcOrderDetailActivity unpaid = detail(2);
        unpaid.findViewById(R.id.btnPayNow).performClick();
        Intent payIntent = shadowOf(unpaid).getNextStartedActivity();
        assertEquals(UcPaymentListActivity.class.getName(), payIntent.getComponent().getClassName());
        UcPaymentListActivity pay = Robolectric.buildActivity(UcPaymentListActivity.class, payIntent).setup().get();
        // This payment option has no interface and only shows a toast; it starts nothing.
        pay.findViewById(R.id.pay_yinlian_layout).performClick();
        assertEquals("暂无支付接口", ShadowToast.getTextOfLatestToast());
        // Choosing this option posts the choice, starts AliPayActivity with a PayModel for order
        // 2, and finishes the list. The server then stores payment_id 3 on user 1's second order.
        pay.findViewById(R.id.pay_zhifu_layout).performClick();
        settle();
        Intent ali = shadowOf(pay).getNextStartedActivity();
        assertEquals(AliPayActivity.class.getName(), ali.getComponent().getClassName());
        assertEquals(2, ((PayModel) ali.getParcelableExtra("pay")).getOrder_id());
        assertTrue(pay.isFinishing());
        assertEquals(3, server.orders(1).getJSONObject(1).getIntValue("payment_id"));
    }

    // 发票：申请提交失败（服务器不通）时提示网络错误
    @Test
    public void invoiceRequestFailureIsShown() {
        logIn();
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, new Intent().putExtra("order_id", 1)).setup().get();
        ((EditText) a.findViewById(R.id.edit_3)).setText("张三");
        // The submit request then fails to connect, which the form must report as a network error.
        server.stop();                                             // 下一个测试开始时会重新启动
        a.findViewById(R.id.confirm).performClick();
        settle();
        assertEquals(a.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    // 订单详情的分支：详情没有加载到时点联系商家什么也不做；未付款的订单取消后按钮隐藏；付款方式：未登录先登录、登录后再点
    // （回答不对时同网络错误）就去付款，
    // 已关闭的订单被拒，货到付款到成功页
    @Test
    public void cancelAndPaymentChoices() {
        // Without login the server withholds the order, so the detail stays empty.
        UcOrderDetailActivity none = detail(2);                    // 未登录：服务器不给这个订单
        none.findViewById(R.id.btn_contact).performClick();
        // With no loaded order there is no number to call, so the contact button starts nothing.
        assertNull(shadowOf(none).getNextStartedActivity());
        UcPaymentListActivity guest = Robolectric.buildActivity(UcPaymentListActivity.class,
                new Intent().putExtra("order_id", 2)).setup().get();
        // A guest picking a payment method is sent to LoginActivity first.
        guest.findViewById(R.id.pay_huodaofu_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        logIn();
        // The first answer lacks success and shows net_error. The second click reaches the real
        // server and opens AliPayActivity.
        server.answerNextWith("order_payment", "{}");              // 回答没有 success：同网络错误
        guest.findViewById(R.id.pay_zhifu_layout).performClick();
        settle();
        assertEquals(guest.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        guest.findViewById(R.id.pay_zhifu_layout).performClick();
        settle();
        assertEquals(AliPayActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        // A fresh unpaid order; cancelling it sets status_id 4 and hides both cancel and pay
        // buttons.
        int id = buy(2);
        UcOrderDetailActivity d = detail(id);
        d.findViewById(R.id.btnCanel).performClick();
        settle();
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(4, lastOrder().getIntValue("status_id"));
        assertEquals(View.GONE, d.findViewById(R.id.btnCanel).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.btnPayNow).getVisibility());

        UcPaymentListActivity closed = Robolectric.buildActivity(UcPaymentListActivity.class,
                new Intent().putExtra("order_id", id)).setup().get();
        // Paying a cancelled order is refused with a toast, and the payment list stays open.
        closed.findViewById(R.id.pay_huodaofu_layout).performClick();
        settle();
        assertEquals("订单已支付或已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(closed.isFinishing());

        UcPaymentListActivity cod = Robolectric.buildActivity(UcPaymentListActivity.class,
                new Intent().putExtra("order_id", 2)).setup().get();
        // Cash on delivery for unpaid order 2 opens SuccessOrderActivity and sets its status_id to
        // 2.
        cod.findViewById(R.id.pay_huodaofu_layout).performClick();
        settle();
        assertEquals(SuccessOrderActivity.class.getName(), shadowOf(cod).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, server.orders(1).getJSONObject(1).getIntValue("status_id"));
    }

    // 详情里商品行的评价按钮打开评价页；空评价被拒；评价提交后出现在商品的评价列表里
    @Test
    public void reviewBoughtItem() {
        logIn();
        UcOrderDetailActivity d = detail(1);
        // The goods row sits two lists deep: the first package in package_list, then the first row
        // of that package's info_list.
        View goodsRow = ((ListView) ((ListView) d.findViewById(R.id.package_list)).getChildAt(0).findViewById(R.id.info_list)).getChildAt(0);
        assertEquals(View.VISIBLE, goodsRow.findViewById(R.id.comment_layout).getVisibility());
        goodsRow.findViewById(R.id.btnComment).performClick();
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertEquals(GoodsAddCommentActivity.class.getName(), intent.getComponent().getClassName());
        GoodsAddCommentActivity add = Robolectric.buildActivity(GoodsAddCommentActivity.class, intent).setup().get();
        add.findViewById(R.id.submit).performClick();
        // An empty remark is rejected locally before any request.
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.ed_remark)).setText("坚果颗粒饱满");
        add.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("评价成功，感谢您的评价", ShadowToast.getTextOfLatestToast());
        // After success the page starts a screen for order 1, and user 1's comments on article 1
        // go from 2 to 3.
        assertEquals(1, shadowOf(add).getNextStartedActivity().getIntExtra("order_id", 0));
        assertEquals(3, server.comments(1).size());

        CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("article_id", 1)).setup().get();
        settle();
        ListView l = comments.findViewById(R.id.list_view);
        assertEquals(3, rows(l));
        // Position 1 is the first row after the header, so the new comment is listed first.
        assertEquals("坚果颗粒饱满", ((CommentModel) l.getItemAtPosition(1)).getRemark());
    }

    // 已评价的商品行不显示评价按钮，即便它的行被后一件可评价商品用过
    @Test
    public void ratedGoodsRowHidesCommentButton() {
        logIn();
        // The id of order 1's first line is sent as good_id, which marks that line as rated.
        int line = server.orders(1).getJSONObject(0).getJSONArray("lines").getJSONObject(0).getIntValue("id");
        post("goods", "goods_add_comment", "user_id=1&order_id=1&article_id=1&remark=ok&point1=5&point2=5&point3=5&good_id=" + line);
        ListView goods = ((ListView) detail(1).findViewById(R.id.package_list)).getChildAt(0).findViewById(R.id.info_list);
        // The rated first row hides its button. The second row must still show it even if its view
        // was reused from a hidden row.
        assertEquals(View.GONE, goods.getChildAt(0).findViewById(R.id.comment_layout).getVisibility());
        assertEquals(View.VISIBLE, goods.getChildAt(1).findViewById(R.id.comment_layout).getVisibility());
    }

    // “我的”页打开优惠券；四个分页各自的券
    @Test
    public void couponTabs() {
        logIn();
        Intent asked = fromMyPage(R.id.query_coupon);
        UcCouponListActivity list = Robolectric.buildActivity(UcCouponListActivity.class, asked).setup().get();
        settle();
        // Expected coupon titles per tab; tab 0 has two coupons and each other tab has one.
        String[][] titles = {{"10元购物券", "新人5元购物券"}, {"20元购物券"}, {"15元购物券"}, {"8元购物券"}};
        for (int k = 0; k < 4; k++) {
            ListView l = tab(list, k);
            assertEquals(titles[k].length, rows(l));
            for (int r = 0; r < titles[k].length; r++) assertEquals(titles[k][r], text(l.getChildAt(r + 1), R.id.coupon_activity_name));
        }
    }

    // 优惠券分页：第二页加载失败后再点接上第二页；刷新收到的不是列表、离开页面后请求才失败：不崩
    @Test
    public void couponTabsSurviveNetworkErrors() {
        logIn();
        ActivityController<UcCouponListActivity> c = Robolectric.buildActivity(UcCouponListActivity.class, new Intent()).setup();
        settle();
        for (int k = 0; k < 4; k++) {                              // 每个分页刷新成两页的券（共 11 张）
            // The canned answer holds 10 empty coupons and totalcount 11, so each tab has exactly
            // one coupon left for a second page.
            server.answerNextWith("coupon_list", coupons(10));
            pullToRefresh(tab(c.get(), k));
            wait2s();
        }
        // Before each tab's retry, the callback queues a one-coupon page, so every tab ends at 10
        // + 1 = 11 rows.
        retryFailedLoadMore(c.get(), k -> server.answerNextWith("coupon_list", coupons(1)), 11, 11, 11, 11);
        refreshGetsNoList(c.get(), "coupon_list", 4);
        refreshFailsAfterLeaving(c, 4);
    }

    // 优惠券查询页：四个分页是四种状态的券（不是订单）
    @Test
    public void couponQueryTabsShowCoupons() {
        logIn();
        CouponQueryActivity q = Robolectric.buildActivity(CouponQueryActivity.class).setup().get();
        settle();
        String[] first = {"10元购物券", "20元购物券", "15元购物券", "8元购物券"};
        // Each tab's first row after the header is a different coupon, which shows the tabs load
        // coupons by state.
        for (int k = 0; k < 4; k++) assertEquals(first[k], text(tab(q, k).getChildAt(1), R.id.coupon_activity_name));
    }

    // 收藏列表；行打开商品详情；行上加入购物车
    @Test
    public void favourites() {
        logIn();
        UcCollectActivity a = Robolectric.buildActivity(UcCollectActivity.class, fromMyPage(R.id.my_collect)).setup().get();
        settle();
        // The favourites list holds goods 5 and 3 by default; checkGoodsList also checks the row
        // label and the two row actions.
        checkGoodsList(a, 5, 3, "商城");
    }

    // 曾经购买（已完成订单 1 的两件商品）；行打开商品详情；行上加入购物车
    @Test
    public void boughtBefore() {
        logIn();
        UcRebuyActivity a = Robolectric.buildActivity(UcRebuyActivity.class, fromMyPage(R.id.once_buy)).setup().get();
        settle();
        checkGoodsList(a, 1, 7, "自营");
        // The bought-before row shows the order's date in date_text.
        assertEquals("2024-05-01 10:00:00", text(((ListView) a.findViewById(R.id.list_view)).getChildAt(1), R.id.date_text));
    }

    // 加入购物车的回答不是 JSON（网关的网页、空正文）时提示失败，页面不崩溃
    @Test
    public void addToCartFromListsFailsOnNonJsonAnswer() {
        logIn();
        for (Class<? extends Activity> c : java.util.List.of(UcCollectActivity.class, UcRebuyActivity.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            settle();
            // One HTML gateway page and one empty body; both must end in the failure toast rather
            // than a parse crash.
            for (String body : new String[]{"<html>登录 Wi-Fi</html>", ""}) {
                server.answerNextWith("cart_add", body);
                ((ListView) a.findViewById(R.id.list_view)).getChildAt(1).findViewById(R.id.add_cart).performClick();
                settle();
                assertEquals("加入购物车失败", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    // 收藏、曾经购买、积分记录：加载更多失败后再点接上第二页（不跳页）；下拉刷新失败后再拉，显示第一页
    @Test
    public void goodsAndPointListsRetryAFailedPageOrRefresh() {
        logIn();
        // Adds nine likes, so with the two seeded favourites the list reaches 11 and needs a
        // second page.
        Runnable liked = () -> { for (int g : new int[]{1, 2, 4, 6, 7, 8, 9, 10, 11}) post("goods", "add_good_like", "user_id=1&good_id=" + g); };
        // Nine completed orders give nine more bought goods (11 with the seeded two) and nine more
        // point entries.
        Runnable received = () -> {                                // 9 单交易完成：9 件商品，9 条积分
            for (int g : new int[]{2, 3, 4, 5, 6, 8, 9, 10, 11}) {
                int id = buy(g);
                server.shipOrder(id);
                post("orders", "order_ship", "user_id=1&order_id=" + id);
            }
        };
        liked.run();
        // Each call stops the server, which wipes the seeded data, so the same Runnable rebuilds
        // it before the retry.
        retryAndRefresh(UcCollectActivity.class, liked, 11);
        received.run();
        retryAndRefresh(UcRebuyActivity.class, received, 11);
        // The point log expects 12 entries in total after the nine completed orders.
        retryAndRefresh(UcPointLogActivity.class, received, 12);
    }

    /** 每页 10 行的列表：停掉服务器后加载更多、下拉刷新都失败；服务器恢复（again 重建数据）后再做都成功 */
    private void retryAndRefresh(Class<? extends Activity> screen, Runnable again, int all) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        settle();
        ListView l = a.findViewById(R.id.list_view);
        // The first page is 10 rows, and more remain.
        assertEquals(10, rows(l));
        for (int k = 0; k < 2; k++) {
            server.stop();
            // Pass 0 retries a failed load-more and pass 1 retries a failed pull-to-refresh.
            if (k == 0) footer(l).performClick(); else pullToRefresh(l);
            wait2s();
            setUpServer();
            again.run();
            if (k == 0) footer(l).performClick(); else pullToRefresh(l);
            wait2s();
            // A retried load-more must add page two (all rows), while a retried refresh shows only
            // page one (10 rows).
            assertEquals(k == 0 ? all : 10, rows(l));
            assertEquals(View.GONE, a.findViewById(R.id.error_layout).getVisibility());
            // After success the error layout is gone and the footer shows its default prompt
            // again.
            assertEquals("点击加载更多", text(footer(l), R.id.pull_to_refresh_footer_tip));
        }
    }

    // 订单详情、发票、评价、收藏、曾经购买、积分记录的回答不是 JSON（网关的网页）时同网络错误，页面不崩溃
    @Test
    @SuppressWarnings("unchecked")
    public void detailFormsAndListsTakeGatewayPageAsNetworkError() {
        logIn();
        // Each row holds the action whose next answer is replaced, the screen, and the text box
        // and submit button. Screens that load on open use 0 for both.
        Object[][] cases = {                                       // 动作、页面、要填的框与提交按钮（打开即加载的页面为 0）
                {"orders_detail", UcOrderDetailActivity.class, 0, 0},
                {"invoice", InvoiceActivity.class, R.id.edit_3, R.id.confirm},
                {"goods_add_comment", GoodsAddCommentActivity.class, R.id.ed_remark, R.id.submit},
                {"good_like_list", UcCollectActivity.class, 0, 0},
                {"good_history_list", UcRebuyActivity.class, 0, 0},
                {"point_log", UcPointLogActivity.class, 0, 0}};
        for (Object[] c : cases) {
            server.answerNextWith((String) c[0], "<html>登录 Wi-Fi</html>");
            // Clearing toasts keeps a toast from an earlier case from satisfying this case's
            // check.
            ShadowToast.reset();
            // Every screen gets order_id 1; screens that load on open fire the faked request as
            // soon as they are built.
            Activity a = Robolectric.buildActivity((Class<Activity>) c[1], new Intent().putExtra("order_id", 1)).setup().get();
            if ((int) c[2] != 0) {
                ((EditText) a.findViewById((int) c[2])).setText("张三");
                a.findViewById((int) c[3]).performClick();
            }
            settle();
            // The action name is the failure message, so a failing case names itself.
            assertEquals((String) c[0], a.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
            View error = a.findViewById(R.id.error_layout);
            // Only screens with an error layout are checked for its network-error tip.
            if (error != null) assertEquals(a.getString(R.string.empty_layout_network_error), text(error, R.id.empty_layout_tip));
        }
    }

    // ---------- 共用 ----------

    /** 服务器不通时点各分页的“加载更多”；服务器恢复后先 again(分页) 再点：各分页接上第二页，共 rows[分页] 行 */
    private void retryFailedLoadMore(Activity a, IntConsumer again, int... rows) {
        server.stop();
        // With the server down, every tab's load-more fails.
        for (int k = 0; k < rows.length; k++) footer(tab(a, k)).performClick();
        wait2s();
        setUpServer();
        for (int k = 0; k < rows.length; k++) {
            // again(k) lets a test queue or seed data for tab k before that tab's retry.
            again.accept(k);
            footer(tab(a, k)).performClick();
            wait2s();
            assertEquals(rows[k], rows(tab(a, k)));
            assertEquals("点击加载更多", text(footer(tab(a, k)), R.id.pull_to_refresh_footer_tip));
        }
    }

    /** 各分页下拉刷新收到的不是列表（网关的网页、空正文）：与请求失败一样显示网络出错 */
    private void refreshGetsNoList(Activity a, String action, int tabs) {
        for (int k = 0; k < tabs; k++) {
            // Even tabs get an HTML page and odd tabs an empty body, so both non-list answers are
            // covered.
            server.answerNextWith(action, k % 2 == 0 ? "<html><body>网关</body></html>" : "");
            pullToRefresh(tab(a, k));
            wait2s();
            // The empty-layout tip lives in the list's parent and must show the network-error
            // text.
            assertEquals(a.getString(R.string.empty_layout_network_error), text((View) tab(a, k).getParent(), R.id.empty_layout_tip));
        }
    }

    /** 服务器不通时各分页下拉刷新，随即离开页面：请求离开后才失败，不崩 */
    private void refreshFailsAfterLeaving(ActivityController<? extends Activity> c, int tabs) {
        server.stop();
        for (int k = 0; k < tabs; k++) pullToRefresh(tab(c.get(), k));
        // The activity is destroyed while the refreshes are still pending, so the failures arrive
        // after teardown. The test passes if nothing throws.
        c.pause().stop().destroy();
        wait2s();
    }

    /** 优惠券列表的一页：n 张券，共 11 张 */
    private static String coupons(int n) {
        // For example, coupons(1) gives {"coupon_list":[{}],"totalcount":11}.
        return "{\"coupon_list\":[" + String.join(",", Collections.nCopies(n, "{}")) + "],\"totalcount\":11}";
    }

    /** 每种订单各 11 张：待付款（支付宝）、待发货、待收货、待评价 */
    private void ordersOfEveryKind() {
        for (int k = 0; k < 11; k++) {
            // Payment id 3 leaves this order unpaid. The next three buys stay pending shipment,
            // move to pending receipt, and become completed.
            post("orders", "order_buy", "user_id=1&article_id=2&goods_id=0&goods_num=1&address_id=1&payment_id=3&express_id=3&coupon_id=0");
            buy(2);
            server.shipOrder(buy(2));
            int done = buy(2);
            server.shipOrder(done);
            post("orders", "order_ship", "user_id=1&order_id=" + done);
        }
    }

    private void checkGoodsList(Activity a, int first, int second, String kind) {
        ListView l = a.findViewById(R.id.list_view);
        // Both lists show exactly two goods: row 1 is first and row 2 is second, counting after
        // the header.
        assertEquals(2, rows(l));
        assertEquals(first, ((GoodsModel) l.getItemAtPosition(1)).getId());
        assertEquals(second, ((GoodsModel) l.getItemAtPosition(2)).getId());
        assertEquals(kind, text(l.getChildAt(1), R.id.tv_pre_name));
        l.performItemClick(l.getChildAt(2), 2, 0);
        Intent goods = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(second, goods.getIntExtra("goods_id", 0));
        // With an empty cart before this click, the first cart line must be the first item with
        // quantity 1.
        l.getChildAt(1).findViewById(R.id.add_cart).performClick();
        settle();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        JSONObject line = server.cart(1).getJSONObject(0);
        assertEquals(first, line.getIntValue("article_id"));
        assertEquals(1, line.getIntValue("quantity"));
    }

    /** “我的”页上点一行，返回它启动的页面 */
    private Intent fromMyPage(int rowId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Tapping user_layout switches the main screen to the My page so the row below exists.
        main.findViewById(R.id.user_layout).performClick();
        settle();
        // Earlier intents are cleared so only the one started by the tapped row is returned.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(rowId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Builds the detail for orderId and waits for its detail request to finish before returning.
     */
    private UcOrderDetailActivity detail(int orderId) {
        UcOrderDetailActivity d = Robolectric.buildActivity(UcOrderDetailActivity.class,
                new Intent().putExtra("order_id", orderId)).setup().get();
        settle();
        return d;
    }

    /**
     * Reads the fragment from the pager adapter; its view must already exist, which is why callers
     * settle after setup.
     */
    private static ListView tab(Activity a, int k) {
        Fragment f = ((AbFragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter()).getItem(k);
        return f.getView().findViewById(R.id.refresh_lv);
    }

    private static OrderListModel order(ListView l, int row) {
        // Adds 1 to skip the header, so row 0 is the first order.
        return (OrderListModel) l.getItemAtPosition(row + 1);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The most recent order of user 1 is last in the server's list; the list must not be empty.
     */
    private JSONObject lastOrder() {
        JSONArray o = server.orders(1);
        return o.getJSONObject(o.size() - 1);
    }

    /** 直接在商城服务替身上下一单：货到付款、门店自提（待发货），返回订单 id */
    private int buy(int articleId) {
        post("orders", "order_buy", "user_id=1&article_id=" + articleId
                + "&goods_id=0&goods_num=1&address_id=1&payment_id=1&express_id=3&coupon_id=0");
        // The new order's id is read as the last order, so no other order may be created in
        // between.
        return lastOrder().getIntValue("id");
    }
}
