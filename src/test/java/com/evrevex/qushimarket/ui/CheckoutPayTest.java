/*
 * Drives the shop's ordering and payment screens end to end under Robolectric against the fake
 * server from AppTestBase. Each test logs in, fills the cart or opens the buy-now page, then uses
 * pick to answer the address, delivery, coupon and payment pickers. After that it submits and
 * follows started intents into the payment and result pages. The server's stored orders, cart and
 * balance for user 1 are then checked. pick, order and refused depend on Robolectric's queues of
 * started intents, so each started activity must be consumed in the order it was launched.
 */
package com.evrevex.qushimarket.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.evrevex.qushimarket.AppTestBase;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.CartInfoModel;
import com.evrevex.qushimarket.model.PayModel;
import com.evrevex.qushimarket.view.MyExpandableListView;
import com.evrevex.qushimarket.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/** 购物车结算、立即购买、余额支付、支付宝与微信支付 */
public class CheckoutPayTest extends AppTestBase {

    /**
     * An HTML body instead of JSON, handed out as the next reply for one action to mimic a network
     * login page; the app must treat it like a network failure.
     */
    private static final String GATEWAY = "<html>登录 Wi-Fi</html>";

    // 购物车勾选两件（两个店铺）、去掉一件，结算：改地址、配送、优惠券、发票、货到付款，下单
    @Test
    public void checkoutFromCartOrdersCheckedLinesOnly() {
        // Logs in before adding anything, so the cart entries and orders are stored under user 1.
        logIn();
        // Adds goods 4, 7 and 12 to the cart; per the comment above they sit in two shops.
        addToCart(4, 7, 12);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        settle();
        // Clicking the check row of article 7 unchecks it, so checkout carries only 4 and 12.
        rowOf(cart, 7).findViewById(R.id.cart_check_row).performClick();
        settle();
        SubmitOrderActivity submit = checkout(cart);
        // 158.0 is the sum of the two checked lines; goods 4 alone is 59.0 in
        // balancePayPaysOrderFromCart, leaving 99.0 for goods 12.
        assertEquals(158.0, submit.getIntent().getDoubleExtra("cart_total", 0), 0.001);
        // One package row per shop, so the two checked lines make two rows.
        assertEquals(2, ((ListView) submit.findViewById(R.id.package_list)).getAdapter().getCount());
        assertEquals("张三", text(submit, R.id.tv_receiver_name));
        assertEquals("16点", text(submit, R.id.tv_points));      // 可获积分：6 + 10

        submit.findViewById(R.id.pay_now_button).performClick();
        // Pressing pay with no payment method chosen is refused before anything is sent.
        assertEquals("支付方式不能为空", ShadowToast.getTextOfLatestToast());
        pick(submit, R.id.ll_show_address, UcAddressListActivity.class, row(1));
        pick(submit, R.id.tvSelectedLogistics, SelectExpressActivity.class, row(0));
        pick(submit, R.id.str_coupon, SelectCouponActivity.class, row(0));
        // The payment picker is answered by tapping its cash-on-delivery row rather than a list
        // item.
        pick(submit, R.id.select_pay_type, PaymentListActivity.class, tap(R.id.pay_huodaofu_layout));
        submit.findViewById(R.id.tb_need_invoice).performClick();
        submit.findViewById(R.id.blance_bill_company).performClick();
        ((EditText) submit.findViewById(R.id.balance_integral)).setText("周末送");
        assertEquals("李四", text(submit, R.id.tv_receiver_name));
        // 160.0 is the 158.0 goods total after the chosen delivery and coupon are applied.
        assertEquals("￥160.0", text(submit, R.id.total));
        submit.findViewById(R.id.pay_now_button).performClick();
        settle();

        assertEquals(SuccessOrderActivity.class.getName(), nextStarted(submit).getComponent().getClassName());
        // The submit page closes itself once the success page is started.
        assertTrue(submit.isFinishing());
        JSONObject order = lastOrder();
        assertEquals("[4, 12]", articles(order));
        assertEquals("李四", order.getString("accept_name"));
        assertEquals(1, order.getIntValue("coupon_id"));
        assertEquals("单位", order.getString("invoice_title"));
        assertEquals("周末送", order.getString("message"));
        assertEquals(160.0, order.getDoubleValue("order_amount"), 0.001);
        assertEquals(2, order.getIntValue("status_id"));
        // The ordered lines leave the cart; only the unchecked article 7 remains.
        assertEquals(1, server.cart(1).size());
        assertEquals(7, server.cart(1).getJSONObject(0).getIntValue("article_id"));
    }

    // 从商品详情的规格页（JS 桥）立即购买：数量 + + -，地址、配送、优惠券、货到付款
    @Test
    public void buyNowOrdersChosenQuantity() {
        logIn();
        // Spec id 101 at 49.0 each, with quantity starting at 1.
        BuyNowActivity buy = buyNow(1, 101, 49.0, "15袋装");
        // The minus button does not go below 1.
        buy.findViewById(R.id.btn_min).performClick();
        // Then plus, plus, minus takes 1 → 2 → 3 → 2.
        assertEquals("1", text(buy, R.id.editNum));
        buy.findViewById(R.id.btn_sum).performClick();
        buy.findViewById(R.id.btn_sum).performClick();
        buy.findViewById(R.id.btn_min).performClick();
        assertEquals("x 2", text(buy, R.id.buyNum));
        pick(buy, R.id.ll_show_address, UcAddressListActivity.class, row(0));
        pick(buy, R.id.select_pay_type, PaymentListActivity.class, tap(R.id.pay_huodaofu_layout));
        buy.findViewById(R.id.pay_now_button).performClick();
        // With an address and payment chosen, a missing delivery method is the next check that
        // refuses.
        assertEquals("配送方式不能为空", ShadowToast.getTextOfLatestToast());
        pick(buy, R.id.tvSelectedLogistics, SelectExpressActivity.class, row(1));
        pick(buy, R.id.str_coupon, SelectCouponActivity.class, row(1));
        // Two items at 49.0 make 98.0, and the chosen delivery and coupon bring it to 101.0.
        assertEquals("￥101.0", text(buy, R.id.total));
        buy.findViewById(R.id.pay_now_button).performClick();
        settle();

        assertEquals(SuccessOrderActivity.class.getName(), nextStarted(buy).getComponent().getClassName());
        JSONObject order = lastOrder();
        JSONObject line = order.getJSONArray("lines").getJSONObject(0);
        assertEquals(101, line.getIntValue("goods_id"));
        assertEquals(2, line.getIntValue("goods_num"));
        assertEquals(2, order.getIntValue("coupon_id"));
        assertEquals(101.0, order.getDoubleValue("order_amount"), 0.001);
    }

    // 选择页返回前不改合计；取消选择合计不变；“-”保留已选优惠券（两个下单页）
    @Test
    public void totalsChangeOnlyWithAnsweredPickers() {
        logIn();
        BuyNowActivity buy = buyNow(2, 0, 29.9, "");
        // Two plus clicks take the quantity from 1 to 3: 3 × 29.9 = 89.7.
        buy.findViewById(R.id.btn_sum).performClick();
        buy.findViewById(R.id.btn_sum).performClick();
        pick(buy, R.id.tvSelectedLogistics, SelectExpressActivity.class, row(1));
        pick(buy, R.id.str_coupon, SelectCouponActivity.class, row(0));
        // 87.7 means delivery row 1 and coupon row 0 together take 2.0 off 89.7.
        assertEquals("87.7", text(buy, R.id.tv_total_price));
        buy.findViewById(R.id.btn_min).performClick();
        // The minus click keeps the coupon: 2 × 29.9 = 59.8, minus the same 2.0, gives 57.8.
        assertEquals("57.8", text(buy, R.id.tv_total_price));
        // Back-pressing a picker returns no choice, so the total must stay unchanged.
        pick(buy, R.id.tvSelectedLogistics, SelectExpressActivity.class, Activity::onBackPressed);
        pick(buy, R.id.str_coupon, SelectCouponActivity.class, Activity::onBackPressed);
        pick(buy, R.id.tvSelectedLogistics, SelectExpressActivity.class, row(0));
        pick(buy, R.id.str_coupon, SelectCouponActivity.class, row(1));
        // 66.8 is 59.8 plus a net 7.0 from delivery row 0 and coupon row 1.
        assertEquals("66.8", text(buy, R.id.tv_total_price));

        // Opens the cart checkout page directly with an empty article list and a 100.0 total.
        Intent fromCart = new Intent().putExtra("article_ids", "").putExtra("cart_total", 100.0);
        SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, fromCart).setup().get();
        settle();
        pick(submit, R.id.tvSelectedLogistics, SelectExpressActivity.class, row(0));
        pick(submit, R.id.str_coupon, SelectCouponActivity.class, row(0));
        pick(submit, R.id.tvSelectedLogistics, SelectExpressActivity.class, Activity::onBackPressed);
        pick(submit, R.id.str_coupon, SelectCouponActivity.class, Activity::onBackPressed);
        pick(submit, R.id.tvSelectedLogistics, SelectExpressActivity.class, row(2));
        pick(submit, R.id.str_coupon, SelectCouponActivity.class, row(1));
        // Store pickup (row 2) with coupon row 1 turns 100.0 into 95.0, whatever the earlier
        // cancelled pickers held.
        assertEquals("95.0", text(submit, R.id.tv_total_price));
    }

    // 下单前后的拒绝：未登录去登录页；没有地址的用户见提示、被拒；“-”到门槛以下仍带着优惠券，服务器拒绝，页面显示它的话
    @Test
    public void ordersRefusedBeforeAndByServer() {
        // No login yet, so pressing pay sends the user to the login page instead of ordering.
        BuyNowActivity guest = buyNow(1, 101, 49.0, "15袋装");
        guest.findViewById(R.id.pay_now_button).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(guest).getComponent().getClassName());

        // This account has no saved address, so the page shows the hint and refuses at submit.
        logIn("qushi02", "123456");
        BuyNowActivity noAddress = buyNow(1, 101, 49.0, "15袋装");
        assertEquals(View.VISIBLE, noAddress.findViewById(R.id.ll_address_hint).getVisibility());
        noAddress.findViewById(R.id.pay_now_button).performClick();
        assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());

        logIn();
        BuyNowActivity buy = buyNow(1, 101, 49.0, "15袋装");
        buy.findViewById(R.id.btn_sum).performClick();
        pick(buy, R.id.str_coupon, SelectCouponActivity.class, row(0));
        // Going from 2 × 49.0 = 98.0 back to 49.0 drops below the coupon's 50.0 threshold. The
        // label changes, but the coupon stays selected.
        buy.findViewById(R.id.btn_min).performClick();
        assertEquals("订单少于50.0元无法使用购物券", text(buy, R.id.str_coupon));
        pick(buy, R.id.tvSelectedLogistics, SelectExpressActivity.class, row(2));
        pick(buy, R.id.select_pay_type, PaymentListActivity.class, tap(R.id.pay_huodaofu_layout));
        buy.findViewById(R.id.pay_now_button).performClick();
        settle();
        // The toast reads "50.00" where the label reads "50.0", which shows the toast is the
        // server's own message.
        assertEquals("订单少于50.00元无法使用购物券", ShadowToast.getTextOfLatestToast());
        // A refused order leaves the page open so the user can change the choice.
        assertFalse(buy.isFinishing());
        // The order count for user 1 is checked against two, so the refused submit recorded
        // nothing.
        assertEquals(2, server.orders(1).size());
    }

    // 购物车结算选余额付款，余额支付页付款，成功页显示订单
    @Test
    public void balancePayPaysOrderFromCart() {
        logIn();
        addToCart(4);
        SubmitOrderActivity submit = checkout(Robolectric.buildActivity(CartActivity.class).setup().get());
        // order submits with store pickup and balance payment, then opens the balance pay page for
        // the new order.
        BalancePayActivity pay = order(submit, R.id.pay_yue_layout, BalancePayActivity.class);
        JSONObject order = lastOrder();
        assertEquals("订单号：" + order.getString("order_no"), text(pay, R.id.order_no));
        assertEquals("¥59.0", text(pay, R.id.real_price));
        pay.findViewById(R.id.submit).performClick();
        settle();

        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, nextStarted(pay)).setup().get();
        assertEquals("收货人：张三", text(success, R.id.package_receiver));
        assertEquals("¥59.0", text(success, R.id.real_price));
        // payment_status moves from 1 (unpaid in the other tests) to 2 once paid.
        assertEquals(2, lastOrder().getIntValue("payment_status"));
        // The balance goes from 200.0 to 141.0: 200.0 − 59.0 = 141.0.
        assertEquals(141.0, server.balance(1), 0.001);
    }

    // 余额不够时服务器拒绝，页面显示服务器的话，订单仍未付款（立即购买走余额付款）
    @Test
    public void balanceShortOfTheOrderIsRefused() {
        logIn();
        // 1299.0 exceeds the 200.0 balance, so the server refuses the payment.
        BuyNowActivity buy = buyNow(5, 0, 1299.0, "");
        BalancePayActivity pay = order(buy, R.id.pay_yue_layout, BalancePayActivity.class);
        pay.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("余额不足，当前余额200.00元", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        // The order stays unpaid, and the balance is checked unchanged below.
        assertEquals(1, lastOrder().getIntValue("payment_status"));
        assertEquals(200.0, server.balance(1), 0.001);
    }

    // 支付宝（立即购买）与微信（购物车结算）：替身回答未付，显示失败，订单仍未付款
    @Test
    public void alipayAndWechatAnswerUnpaid() {
        logIn();
        BuyNowActivity buy = buyNow(4, 0, 59.0, "");
        AliPayActivity ali = order(buy, R.id.pay_zhifu_layout, AliPayActivity.class);
        ali.findViewById(R.id.submit).performClick();
        // The first Alipay answer is unpaid, so the page shows a failure and stays open.
        assertEquals("支付失败，请重新支付", text(ali, R.id.pay_result));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ali.isFinishing());
        assertEquals(1, lastOrder().getIntValue("payment_status"));
        // Switches PayTask's answer to paid, so the next submit leads to the success page.
        PayTask.setAnswerPaid(true);
        ali.findViewById(R.id.submit).performClick();
        assertEquals(SuccessActivity.class.getName(), nextStarted(ali).getComponent().getClassName());

        addToCart(12);
        SubmitOrderActivity submit = checkout(Robolectric.buildActivity(CartActivity.class).setup().get());
        WxPayActivity wx = order(submit, R.id.pay_weixin_layout, WxPayActivity.class);
        wx.findViewById(R.id.submit).performClick();
        // The WeChat result arrives at WXPayEntryActivity, which is built from the intent the pay
        // page started.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted(wx)).setup().get();
        assertEquals("用户支付发生错误", ShadowToast.getTextOfLatestToast());
        // The entry activity finishes itself after showing the result, whether it failed or
        // succeeded.
        assertTrue(result.isFinishing());
        assertEquals(1, lastOrder().getIntValue("payment_status"));
        assertEquals("[12]", articles(lastOrder()));
        // The second submit on the same page gets a paid answer from the WeChat side.
        WXAPIFactory.setAnswerPaid(true);
        wx.findViewById(R.id.submit).performClick();
        Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted(wx)).setup();
        assertEquals("用户支付成功", ShadowToast.getTextOfLatestToast());
    }

    // 回答不是 JSON（网关的网页）时同网络错误：两个下单页、选优惠券不崩溃；下单与余额付款不成，订单与余额不变
    @Test
    public void gatewayPagesActLikeNetworkErrors() {
        logIn();
        addToCart(4);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // Queues gateway replies for both the submit page data and the cart line data, so this
        // checkout opens with nothing loaded.
        server.answerNextWith("submit_page", GATEWAY);
        server.answerNextWith("cart_list_buy", GATEWAY);
        SubmitOrderActivity blank = checkout(cart);
        assertEquals("", text(blank, R.id.tv_receiver_name));
        // No adapter is set when the line data fails to parse.
        assertNull(((ListView) blank.findViewById(R.id.package_list)).getAdapter());
        server.answerNextWith("submit_page", GATEWAY);
        assertEquals("", text(buyNow(4, 0, 59.0, ""), R.id.tv_receiver_name));
        blank.findViewById(R.id.str_coupon).performClick();
        // page is null because the coupon picker being refused is itself built inside the step.
        refused(null, "select_coupon", () -> Robolectric.buildActivity(SelectCouponActivity.class, nextStarted(blank)).setup());

        // The queued gateway replies are used up, so this checkout loads normally.
        SubmitOrderActivity submit = checkout(cart);
        BuyNowActivity buy = buyNow(4, 0, 59.0, "");
        choose(submit, R.id.pay_yue_layout);
        choose(buy, R.id.pay_yue_layout);
        refused(submit, "order_submit", () -> submit.findViewById(R.id.pay_now_button).performClick());
        refused(buy, "order_buy", () -> buy.findViewById(R.id.pay_now_button).performClick());
        BalancePayActivity pay = order(buy, R.id.pay_yue_layout, BalancePayActivity.class);
        // The balance payment also fails on a gateway reply, so the order stays unpaid and the
        // balance stays 200.0.
        refused(pay, "balance_pay", () -> pay.findViewById(R.id.submit).performClick());
        assertEquals(1, lastOrder().getIntValue("payment_status"));
        assertEquals(200.0, server.balance(1), 0.001);
    }

    // WXPayEntryActivity 只认微信（替身）自己的回答：别的发送者在 Intent 里带的“成功”不算
    @Test
    public void wxPayEntryIgnoresResultsFromOtherSenders() {
        // Carries a success code but does not come from the WeChat side, so it must be ignored: no
        // toast, and the page stays open.
        Intent forged = new Intent().putExtra("com.tencent.mm.sdk.errCode", 0);
        WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class, forged).setup().get();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    // ---------- 经应用操作的步骤 ----------

    /** 在商品详情页把没有规格的商品各加一件到购物车。 */
    private void addToCart(int... goodsIds) {
        // Each goods id gets its own detail page; these goods have no specs, so adding one item
        // needs no spec choice.
        for (int id : goodsIds) {
            GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                    new Intent().putExtra("goods_id", id)).setup().get();
            settle();
            detail.findViewById(R.id.tv_add_shopcart).performClick();
            settle();
            assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        }
    }

    /** 购物车里商品 articleId 那一行的视图。 */
    private View rowOf(CartActivity cart, int articleId) {
        // Searches every shop group and its children for the matching article id. getChildView is
        // called with a null convertView, so a fresh row view is built each time.
        MyExpandableListView list = cart.findViewById(R.id.cart_list);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (((CartInfoModel) a.getChild(g, c)).getArticle_id() == articleId) return a.getChildView(g, c, false, null, list);
            }
        // Fails the test rather than return null when the article is not in the cart.
        throw new AssertionError("购物车里没有商品 " + articleId);
    }

    /** 购物车的“结算”，打开它开的下单页。 */
    private SubmitOrderActivity checkout(CartActivity cart) {
        settle();
        cart.findViewById(R.id.pay_now_button).performClick();
        // Builds the page the cart actually started, so the extras used are the ones the cart
        // supplied.
        SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, nextStarted(cart)).setup().get();
        settle();
        return submit;
    }

    /** 以规格页 JS 桥（toastMessage）传的内容打开立即购买页。 */
    private BuyNowActivity buyNow(int articleId, int specId, double price, String spec) {
        // The extras copy what the spec page's JS bridge passes on. Spec id 0 with an empty spec
        // text stands for goods without a spec.
        Intent i = new Intent().putExtra("id", articleId).putExtra("goods_id", specId).putExtra("seller_id", 0)
                .putExtra("seller_name", "趣市自营").putExtra("title", "商品" + articleId).putExtra("img_url", "/upload/goods/" + articleId + ".jpg")
                .putExtra("sell_price", price).putExtra("spec_text", spec).putExtra("point", 5);
        BuyNowActivity buy = Robolectric.buildActivity(BuyNowActivity.class, i).setup().get();
        settle();
        return buy;
    }

    /** 选门店自提与支付方式下单，打开下单页接着开的付款页。 */
    private <T extends Activity> T order(Activity page, int payRow, Class<T> payPage) {
        // Store pickup is always chosen here, so delivery fees never enter these payment tests.
        choose(page, payRow);
        page.findViewById(R.id.pay_now_button).performClick();
        settle();
        Intent next = nextStarted(page);
        assertEquals(payPage.getName(), next.getComponent().getClassName());
        // The pay page must target the order the server just stored, matched by its id.
        assertEquals(lastOrder().getIntValue("id"), ((PayModel) next.getParcelableExtra("pay")).getOrder_id());
        T pay = Robolectric.buildActivity(payPage, next).setup().get();
        settle();
        return pay;
    }

    /** 在下单页选门店自提与支付方式。 */
    private void choose(Activity page, int payRow) {
        pick(page, R.id.tvSelectedLogistics, SelectExpressActivity.class, row(2));
        pick(page, R.id.select_pay_type, PaymentListActivity.class, tap(payRow));
    }

    /** action 的下一个回答是网关的网页：step 之后显示网络错误，page（不为 null 时）没有关闭，订单数不变。 */
    private void refused(Activity page, String action, Runnable step) {
        // Counts orders first so the refused step can be shown to add none.
        int orders = server.orders(1).size();
        // toastAfterGatewayPage from AppTestBase gets the action and the step and returns a toast
        // text, which must be the app's network error string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error), toastAfterGatewayPage(action, step));
        assertTrue(page == null || !page.isFinishing());
        assertEquals(orders, server.orders(1).size());
    }

    /** 点 page 的 viewId，在它以 startActivityForResult 开的选择页上 choose，再把选择页的结果交回 page。 */
    private void pick(Activity page, int viewId, Class<? extends Activity> picker, Consumer<Activity> choose) {
        page.findViewById(viewId).performClick();
        // Robolectric records a startActivityForResult in both of its started queues. Reading the
        // result queue and then the plain queue removes this intent from both, so a later
        // nextStarted returns the page started after the picker.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).getNextStartedActivity();
        assertEquals(picker.getName(), request.getComponent().getClassName());
        // The picker is built from the request intent, so it sees the same extras the page sent.
        Activity p = Robolectric.buildActivity(picker, request).setup().get();
        settle();
        choose.accept(p);
        assertTrue(p.isFinishing());
        // Hands the picker's result code and data back through the page's onActivityResult. After
        // a back press this carries the cancelled code and no selection.
        shadowOf(page).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    /**
     * Every picker lists its rows under R.id.address_list. The row view is built from the adapter
     * and clicked with the position also used as the item id.
     */
    private static Consumer<Activity> row(int position) {
        return p -> {
            ListView l = p.findViewById(R.id.address_list);
            l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
        };
    }

    /**
     * For pickers answered by a button instead of a list row, such as the payment list.
     */
    private static Consumer<Activity> tap(int id) {
        return p -> p.findViewById(id).performClick();
    }

    /**
     * Pops the oldest started intent not yet read, so calls must follow launch order.
     */
    private static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Assumes user 1 has at least one order; the newest is the last element.
     */
    private static JSONObject lastOrder() {
        return server.orders(1).getJSONObject(server.orders(1).size() - 1);
    }

    /**
     * Joins the lines' article ids in the same "[a, b]" form as List.toString, to compare against
     * plain strings.
     */
    private static String articles(JSONObject order) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < order.getJSONArray("lines").size(); k++)
            b.append(k == 0 ? "" : ", ").append(order.getJSONArray("lines").getJSONObject(k).getIntValue("article_id"));
        return "[" + b + "]";
    }
}
