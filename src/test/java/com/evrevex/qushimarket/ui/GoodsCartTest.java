/*
 * Drives the goods detail page, the comment list, the standalone cart page and the cart tab of
 * MainActivity against the inherited test server, with assertions on both the screens and the
 * server's stored data. Each test logs in or stays a guest, sets up the cart or favourites over
 * HTTP through get and cartAdd, builds an activity with Robolectric, and calls settle after each
 * action so pending replies reach the UI. Server hooks such as answerNextWith and stop replace one
 * reply with a gateway page, an empty body or a dropped connection. The pages must then keep what
 * the server holds and must not crash.
 */
package com.evrevex.qushimarket.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrevex.qushimarket.AppConfig;
import com.evrevex.qushimarket.AppTestBase;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.CommentModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** 商品详情、评价列表、购物车（CartActivity 与购物车标签 CartFragment） */
public class GoodsCartTest extends AppTestBase {

    /**
     * One application instance is shared by every test in the class, for building intents and
     * reading the latest popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // 相册、价格、评价数、店铺；取消收藏与收藏；规格页的 JS 接口加入购物车、立即购买；详情、运费、店铺网页
    @Test
    public void goodsDetailShowsGoodsCollectsAndUsesSpecPage() throws Exception {
        // The user must be logged in before the detail opens, because the favourite star and the
        // cart badge depend on the current user.
        logIn();
        // setup() runs the activity through create, start and resume; settle() then lets the
        // detail request answer before anything is read.
        GoodsDetailActivity detail = detail(5).setup().get();
        settle();
        assertEquals("智能手机X1 64G", text(detail, R.id.title));
        assertEquals("￥1299.0", text(detail, R.id.sell_price));
        assertEquals("更多评论（1）", text(detail, R.id.more_comment));
        assertEquals("数码优选", text(detail, R.id.seller_name));
        ViewGroup albums = detail.findViewById(R.id.viewPager);
        // The album is the first child of the viewPager container, and its adapter count equals
        // the number of album pictures.
        assertEquals(3, ((ViewPager) albums.getChildAt(0)).getAdapter().getCount());
        ListView comments = detail.findViewById(R.id.comment_lv);
        assertEquals("手机流畅，电池耐用。", ((CommentModel) comments.getAdapter().getItem(0)).getRemark());

        ImageView star = detail.findViewById(R.id.collectBtn);
        // The light star means goods 5 is already a favourite of user 1, so the first click
        // removes it and the second adds it back.
        assertEquals(R.mipmap.collect_star_light, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        settle();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.collect_star_normal, shadowOf(star.getDrawable()).getCreatedFromResId());
        // The favourite list is checked on the server, not only on screen, so the toast cannot
        // pass while the request failed.
        assertFalse(server.favourites(1).contains(5));
        star.performClick();
        settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.favourites(1).contains(5));

        // 规格页里选「白色」加入购物车：页面自己发 cart_add，再调 control.toCartGoodsId()
        detail.findViewById(R.id.tv_add_shopcart).performClick();
        // The spec page opens in a popup window, and the latest popup's WebView is where the
        // JavaScript interface named control is registered.
        WebView spec = (WebView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.webSpec);
        assertEquals("http://203.0.113.10/goods_show/5/1.aspx", shadowOf(spec).getLastLoadedUrl());
        get("/api/app/cart.ashx?action=cart_add&article_id=5&goods_id=502&user_id=1&quantity=1");
        ((GoodsDetailActivity.JsInteration) shadowOf(spec).getJavascriptInterface("control")).toCartGoodsId();
        settle();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        // The badge shows "1" only after toCartGoodsId, because the test sent the add-to-cart
        // request itself before that call.
        assertEquals("1", text(detail, R.id.tv_badge_shopcart));
        assertEquals(502, server.cart(1).getJSONObject(0).getIntValue("goods_id"));
        // The album count is read again after the add, to show that re-reading the cart does not
        // append the pictures a second time.
        assertEquals(3, ((ViewPager) albums.getChildAt(0)).getAdapter().getCount());   // 相册没有重复

        // 立即购买：页面调 control.toastMessage("规格-价格-规格名")
        detail.findViewById(R.id.tv_buy).performClick();
        spec = (WebView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.webSpec);
        ((GoodsDetailActivity.JsInteration) shadowOf(spec).getJavascriptInterface("control")).toastMessage("501-1299-黑色");
        // The argument "501-1299-黑色" is split on dashes: goods_id becomes 501, sell_price becomes
        // 1299.0 and spec_text gets the third field; the goods id 5 and seller id 2 come from the
        // loaded detail.
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(BuyNowActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(5, buy.getIntExtra("id", 0));
        assertEquals(501, buy.getIntExtra("goods_id", 0));
        assertEquals(1299.0, buy.getDoubleExtra("sell_price", 0), 0.001);
        assertEquals("黑色", buy.getStringExtra("spec_text"));
        assertEquals(2, buy.getIntExtra("seller_id", 0));

        assertEquals("http://203.0.113.10/mobile/goods_contents/5.aspx",
                shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        // The two arrays run in parallel: taps[k] is the view clicked, and pages[k] holds the
        // expected title, the URL path and a text that the fetched page must contain.
        int[] taps = {R.id.shimmerTextView, R.id.fare, R.id.shop_name_layout};
        String[][] pages = {{"商品详细", "/mobile/goods_contents/5.aspx", "4000毫安"},
                {"查看运费", "/mobile/content/103.aspx", "顺丰速运"}, {"数码优选", "/mobile/store/2.aspx", "快充数据线"}};
        for (int k = 0; k < taps.length; k++) {
            detail.findViewById(taps[k]).performClick();
            Intent web = shadowOf(detail).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(pages[k][0], web.getStringExtra("title"));
            assertEquals("http://203.0.113.10" + pages[k][1], web.getStringExtra("url"));
            // Fetching the passed URL checks that it points to a real page on the test server, not
            // only that the string matches.
            assertTrue(get(web.getStringExtra("url")).contains(pages[k][2]));
        }
    }

    // 未登录时加入购物车先去登录页；登录回来后按选的数量（不少于 1）加入无规格商品
    @Test
    public void addToCartSendsGuestToLoginThenAddsChosenQuantity() {
        // The controller is kept so the activity can be paused and resumed around the login while
        // the same instance stays on screen.
        ActivityController<GoodsDetailActivity> controller = detail(6).setup();
        settle();
        GoodsDetailActivity detail = controller.get();
        detail.findViewById(R.id.tv_add_shopcart).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_badge_shopcart).getVisibility());

        // Pausing, logging in and resuming matches a return from the login page, so the detail
        // sees the new user without being rebuilt.
        controller.pause();
        logIn();
        controller.resume();
        settle();
        // Minus at quantity 1 leaves it at 1; then plus, plus and minus give 1 → 2 → 3 → 2, and 2
        // is the quantity sent to the server.
        detail.findViewById(R.id.cart_item_min).performClick();
        assertEquals("1", text(detail, R.id.cart_item_editNum));
        detail.findViewById(R.id.cart_item_sum).performClick();
        detail.findViewById(R.id.cart_item_sum).performClick();
        detail.findViewById(R.id.cart_item_min).performClick();
        detail.findViewById(R.id.tv_add_shopcart).performClick();
        settle();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        // The badge reads "2", the same as the quantity added.
        assertEquals("2", text(detail, R.id.tv_badge_shopcart));
        JSONObject line = server.cart(1).getJSONObject(0);
        assertEquals(6, line.getIntValue("article_id"));
        assertEquals(2, line.getIntValue("quantity"));
    }

    // 详情取不到（服务器不通）时点立即购买、加入购物车：不崩溃，也不打开别的页面
    @Test
    public void goodsDetailButtonsWaitForTheDetail() {
        logIn();
        server.stop();                                             // 下一个测试开始时会重新启动
        GoodsDetailActivity detail = detail(5).setup().get();
        settle();
        detail.findViewById(R.id.tv_buy).performClick();
        detail.findViewById(R.id.tv_add_shopcart).performClick();
        // Without a loaded detail, neither button starts any activity, whether the login page, the
        // buy page or another one.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    // 从详情页打开评价；每页 10 条，点「加载更多」取下一页，到底后不再取；下拉刷新回到第一页；没有评价时显示无数据
    @Test
    public void commentListPagesRefreshesAndShowsNoData() {
        // Article 1 already has two comments on the server, so ten more make twelve, which is one
        // full page of 10 plus a second page of 2.
        for (int k = 1; k <= 10; k++) server.addComment(1, "买家" + k, "评价" + k);
        GoodsDetailActivity detail = detail(1).setup().get();
        settle();
        assertEquals("更多评论（12）", text(detail, R.id.more_comment));
        detail.findViewById(R.id.more_comment).performClick();
        CommentListActivity page = Robolectric.buildActivity(CommentListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        settle();
        ListView list = page.findViewById(R.id.list_view);
        // comments() strips the header and footer wrapper, so the count is comment rows only; the
        // newest comment, "评价10", comes first.
        assertEquals(10, comments(list).getCount());
        assertEquals("评价10", ((CommentModel) comments(list).getItem(0)).getRemark());

        // The footer is the last position of the wrapping adapter, and getView returns that footer
        // view itself, so clicking it starts load more.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        // Load-more completion is posted with a delay, so the looper is advanced by the refresh
        // time before the count is read.
        waitRefreshTime();
        assertEquals(12, comments(list).getCount());
        assertEquals("坚果很新鲜，包装也好。", ((CommentModel) comments(list).getItem(11)).getRemark());
        // A second tap after the last page must not fetch again: the count stays 12 and the tip
        // changes to the finished text.
        footer.performClick();
        waitRefreshTime();
        assertEquals(12, comments(list).getCount());
        assertEquals(page.getString(R.string.pull_to_refresh_finish),
                ((TextView) footer.findViewById(R.id.pull_to_refresh_footer_tip)).getText().toString());

        // ACTION_DOWN at y 10, a move to y 1000 and ACTION_UP form a long downward drag from the
        // top, which starts pull-to-refresh and takes the list back to page one.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
        waitRefreshTime();
        assertEquals(10, comments(list).getCount());

        // Article 2 has no comments, so the empty and error layout is shown instead of an empty
        // list.
        CommentListActivity none = Robolectric.buildActivity(CommentListActivity.class,
                new Intent(app, CommentListActivity.class).putExtra("article_id", 2)).setup().get();
        settle();
        assertEquals(View.VISIBLE, none.findViewById(R.id.error_layout).getVisibility());
    }

    // 加载更多失败（服务器不通）后再点，取到的是没取到的第二页
    @Test
    public void commentListRetriesAFailedLoadMore() {
        // Two more comments already exist, so the list holds 12 once page two arrives.
        for (int k = 1; k <= 10; k++) server.addComment(1, "买家" + k, "评价" + k);
        CommentListActivity page = Robolectric.buildActivity(CommentListActivity.class,
                new Intent(app, CommentListActivity.class).putExtra("article_id", 1)).setup().get();
        settle();
        ListView list = page.findViewById(R.id.list_view);
        // With the server stopped, the first load-more fails, and the page must not advance its
        // page counter past the page it failed to get.
        server.stop();
        footer(list).performClick();
        wait2s();
        // setUpServer starts a fresh server without the added comments, so they are added again
        // before the retry.
        setUpServer();
        for (int k = 1; k <= 10; k++) server.addComment(1, "买家" + k, "评价" + k);
        footer(list).performClick();
        wait2s();
        // Twelve rows prove the retry asked for page two again; the tip returns to the load-more
        // text rather than staying in an error state.
        assertEquals(12, rows(list));
        assertEquals(page.getString(R.string.pull_to_refresh_load_more), text(footer(list), R.id.pull_to_refresh_footer_tip));
    }

    // CartActivity：按店铺分组；勾选一行、一个店铺、全选；改数量（不能少于 1）；删一行；清空。合计来自服务器的回答
    @Test
    public void cartPageChecksChangesDeletesAndClears() throws Exception {
        logIn();
        // Four lines across three shops: article 10 and article 3 share group 1 (article 3 with
        // spec 301 and quantity 2), and article 8 sits alone in group 2.
        cartAdd(4, 0, 1);
        cartAdd(10, 0, 1);
        cartAdd(3, 301, 2);
        cartAdd(8, 0, 1);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        settle();
        ExpandableListView list = cart.findViewById(R.id.cart_list);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals("鲜果小铺", text(row(cart, 1, -1), R.id.pkg_title_text));
        assertEquals("一级", text(row(cart, 1, 1), R.id.spec_text));
        assertEquals("2", text(row(cart, 1, 1), R.id.cart_item_editNum));
        // The total is the server's figure: 59 + 139 + 98×2 + 159 = 553, with prices worked out
        // from the changes below.
        assertEquals(553.0, total(cart), 0.001);

        // Unchecking article 10 drops the total by 139 (553 → 414), and the unchecked state is
        // stored on the server as is_check 0.
        row(cart, 1, 0).findViewById(R.id.cart_check_row).performClick();
        settle();
        assertEquals(0, line(10).getIntValue("is_check"));
        assertEquals(414.0, total(cart), 0.001);
        // The shop checkbox of group 2 unchecks article 8, which drops the total by 159 (414 →
        // 255).
        row(cart, 2, -1).findViewById(R.id.cart_check_pkg).performClick();
        settle();
        assertEquals(0, line(8).getIntValue("is_check"));
        assertEquals(255.0, total(cart), 0.001);
        // Check-all sets every line back to checked, including article 10, so the total returns to
        // 553.
        cart.findViewById(R.id.cb_check_all).performClick();
        settle();
        assertEquals(1, line(10).getIntValue("is_check"));
        assertEquals(553.0, total(cart), 0.001);

        // Plus on article 4 raises its quantity to 2 and the total by its price, 553 + 59 = 612.
        row(cart, 0, 0).findViewById(R.id.cart_item_sum).performClick();
        settle();
        assertEquals(2, line(4).getIntValue("quantity"));
        assertEquals(612.0, total(cart), 0.001);
        // Minus at quantity 1 is refused on the client with a toast, so the server quantity stays
        // 1.
        row(cart, 1, 0).findViewById(R.id.cart_item_min).performClick();
        settle();
        assertEquals("商品数量不能少于1！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, line(10).getIntValue("quantity"));

        row(cart, 2, 0).findViewById(R.id.cart_item_del).performClick();
        settle();
        assertEquals("删除购物车成功", ShadowToast.getTextOfLatestToast());
        // line() returns null once the article is gone from the server cart; the total drops by
        // 159 to 453.
        assertNull(line(8));
        assertEquals(453.0, total(cart), 0.001);

        // Clearing empties the server cart, and the page swaps to the no-data view instead of
        // showing an empty list.
        cart.findViewById(R.id.btnDel).performClick();
        settle();
        assertEquals("清空购物车成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.cart(1).isEmpty());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.shop_cart_no_data).getVisibility());
    }

    // 改数量、删除、勾选后的重新加载收到的不是 JSON（网关的网页、空正文）或请求失败：页面不崩溃，行仍是服务器上的数量
    @Test
    public void cartPageSurvivesNonJsonAnswersAndFailedUpdates() throws Exception {
        logIn();
        cartAdd(4, 0, 1);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        settle();
        String page = "<html>登录 Wi-Fi</html>";
        // Parallel arrays: each loop step makes the next reply for actions[k] be bodies[k], then
        // clicks buttons[k] on the only row.
        String[] actions = {"cart_updatte", "cart_del", "cart_list"}, bodies = {page, "", page};
        int[] buttons = {R.id.cart_item_sum, R.id.cart_item_del, R.id.cart_check_row};
        for (int k = 0; k < 3; k++) {
            server.answerNextWith(actions[k], bodies[k]);
            row(cart, 0, 0).findViewById(buttons[k]).performClick();
            settle();
        }
        // After every bad reply the row still shows the server quantity, 1, so the page did not
        // keep an optimistic change.
        assertEquals("1", text(row(cart, 0, 0), R.id.cart_item_editNum));
        // A refused connection must be handled like a bad body: the quantity stays at 1.
        server.stop();
        row(cart, 0, 0).findViewById(R.id.cart_item_sum).performClick();
        settle();
        assertEquals("1", text(row(cart, 0, 0), R.id.cart_item_editNum));
    }

    // 回答不是 JSON（网关的网页）时同请求失败——提示网络错误或显示出错层，收藏、角标、购物车不变，页面不崩溃；
    // 购物车页第一次加载失败后全选：整个加载
    @Test
    public void detailCommentsAndCartPageTreatNonJsonAsFailure() throws Exception {
        String page = "<html>登录 Wi-Fi</html>";
        logIn();
        // Article 6 is not a favourite, so the star starts in its normal state.
        GoodsDetailActivity detail = detail(6).setup().get();
        settle();
        server.answerNextWith("add_good_like", page);
        server.answerNextWith("cart_add", page);
        ImageView star = detail.findViewById(R.id.collectBtn);
        star.performClick();
        detail.findViewById(R.id.tv_add_shopcart).performClick();
        settle();
        // Both the favourite and the add-to-cart replies are gateway pages, so the star and the
        // hidden badge must stay as they were.
        assertEquals(R.mipmap.collect_star_normal, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_badge_shopcart).getVisibility());
        // A second detail page is built only to have its detail request answered with HTML, which
        // should give the network-error toast.
        server.answerNextWith("goods_detail", page);
        detail(6).setup();
        settle();
        assertEquals(detail.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());

        // A non-JSON first page of comments shows the error layout with the network-error tip
        // rather than an empty list.
        server.answerNextWith("goods_comment", page);
        View error = Robolectric.buildActivity(CommentListActivity.class, new Intent(app, CommentListActivity.class)
                .putExtra("article_id", 1)).setup().get().findViewById(R.id.error_layout);
        settle();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.empty_layout_network_error), text(error, R.id.empty_layout_tip));

        // The cart now has one line, so a successful load shows a single shop group.
        cartAdd(4, 0, 1);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        settle();
        server.answerNextWith("cart_list", page);                  // 全选之后的重新加载
        cart.findViewById(R.id.cb_check_all).performClick();
        settle();
        server.answerNextWith("cart_del_all", page);
        cart.findViewById(R.id.btnDel).performClick();
        settle();
        assertEquals("删除购物车失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ExpandableListView) cart.findViewById(R.id.cart_list)).getExpandableListAdapter().getGroupCount());
        // This CartActivity's very first list load fails, so it has no list adapter data to
        // refresh.
        server.answerNextWith("cart_list", page);                  // 第一次加载
        CartActivity failed = Robolectric.buildActivity(CartActivity.class).setup().get();
        settle();
        assertEquals(cart.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        // Check-all on a page whose first load failed must run a full load, which brings up the
        // one group.
        failed.findViewById(R.id.cb_check_all).performClick();     // 之后全选：没有列表可刷新，整个加载
        settle();
        assertEquals(1, ((ExpandableListView) failed.findViewById(R.id.cart_list)).getExpandableListAdapter().getGroupCount());
    }

    // 结算：勾上没勾的一行、去勾一个店铺后结算，交给结算页的都是改过之后勾选的商品
    @Test
    public void cartPageChecksOutTheSelectionAfterTheChange() throws Exception {
        logIn();
        cartAdd(4, 0, 1);
        cartAdd(8, 0, 1);
        get("/api/app/cart.ashx?action=cart_update_seller&user_id=1&seller_id=2&check=0");
        // Seller 2's shop was unchecked over HTTP before the page opened, so only article 4 counts
        // at first: 59.
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        settle();
        assertEquals(59.0, total(cart), 0.001);
        // Checking article 8 in group 1 adds 159, so the total becomes 218 = 59 + 159.
        row(cart, 1, 0).findViewById(R.id.cart_check_row).performClick();
        settle();
        assertEquals(218.0, total(cart), 0.001);
        cart.findViewById(R.id.pay_now_button).performClick();
        // The ids are passed as "4,8," with a trailing comma, and the total is the server's 218.
        assertCheckout(cart, "4,8,", 218.0);
        // Unchecking shop group 0 removes article 4, leaving 159 and the ids "8,".
        row(cart, 0, -1).findViewById(R.id.cart_check_pkg).performClick();
        settle();
        assertEquals(159.0, total(cart), 0.001);
        cart.findViewById(R.id.pay_now_button).performClick();
        assertCheckout(cart, "8,", 159.0);
    }

    // 购物车标签：全选后结算交出全部商品；全不选时结算被拒；标题栏清空购物车
    @Test
    public void cartTabChecksAllChecksOutAndClears() throws Exception {
        logIn();
        cartAdd(4, 0, 1);
        cartAdd(8, 0, 1);
        get("/api/app/cart.ashx?action=cart_update_seller&user_id=1&seller_id=2&check=0");
        // The cart tab lives inside MainActivity, so views are looked up in the main activity's
        // window.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Tapping the cart tab loads the cart; before that, its list holds no data.
        main.findViewById(R.id.cart_layout).performClick();
        settle();
        assertEquals(2, ((ExpandableListView) main.findViewById(R.id.cart_list)).getExpandableListAdapter().getGroupCount());
        assertEquals(59.0, total(main), 0.001);

        // Check-all from a partly checked state checks everything, including article 8, giving
        // 218.
        main.findViewById(R.id.cb_check_all).performClick();
        settle();
        assertEquals(1, line(8).getIntValue("is_check"));
        assertEquals(218.0, total(main), 0.001);
        main.findViewById(R.id.pay_now_button).performClick();
        assertCheckout(main, "4,8,", 218.0);

        // A second check-all turns every line off; checkout is then refused with a toast and no
        // page starts.
        main.findViewById(R.id.cb_check_all).performClick();
        settle();
        assertEquals(0, line(4).getIntValue("is_check"));
        main.findViewById(R.id.pay_now_button).performClick();
        assertEquals("请选择购买商品！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.btnDel).performClick();
        settle();
        assertEquals("清空购物车成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.cart(1).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.shop_cart_no_data).getVisibility());
    }

    // 购物车标签：小数价格的合计到分为止（加载与重新加载都是），交给结算页的也是它
    @Test
    public void cartTabTotalOfDecimalPrices() throws Exception {
        logIn();
        cartAdd(6, 0, 3);                                              // 快充数据线 19.9 元 × 3
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.cart_layout).performClick();
        settle();
        // 19.9 × 3 in doubles is not exactly 59.7, yet the text must read 59.7 both after the
        // first load and after a reload.
        assertEquals("59.7", text(main, R.id.cart_total_tx));
        main.findViewById(R.id.cb_check_all).performClick();          // 全选：重新加载
        settle();
        assertEquals("59.7", text(main, R.id.cart_total_tx));
        // The checkout extra must carry the same rounded total, compared within 0.001.
        main.findViewById(R.id.pay_now_button).performClick();
        assertCheckout(main, "6,", 59.7);
    }

    // 购物车标签：回答是网关的网页或空正文时不闪退（加载时提示网络错误），之后点全选把购物车加载出来；
    // 请求还没回答就退出了应用，之后才到的失败也不闪退
    @Test
    public void cartTabSurvivesBadOrLateAnswers() throws Exception {
        logIn();
        cartAdd(4, 0, 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // The reply for the tab's first load is a gateway error page, which must end in the
        // network-error toast.
        server.answerNextWith("cart_list", "<html><body>502 Bad Gateway</body></html>");
        controller.get().findViewById(R.id.cart_layout).performClick();
        settle();
        assertEquals(controller.get().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        // The first check-all reload gets an empty body; only the second check-all gets real data.
        server.answerNextWith("cart_list", "");
        controller.get().findViewById(R.id.cb_check_all).performClick();     // 重新加载
        settle();
        controller.get().findViewById(R.id.cb_check_all).performClick();
        settle();
        assertEquals(1, ((ExpandableListView) controller.get().findViewById(R.id.cart_list)).getExpandableListAdapter().getGroupCount());
        // With the server stopped, resume and then destroy; settle runs after destroy, so any
        // failure still pending reaches a destroyed activity, and the test passes if nothing
        // throws.
        server.stop();
        controller.pause().resume();
        controller.pause().stop().destroy();
        settle();
    }

    // ---------- 工具 ----------

    private ActivityController<GoodsDetailActivity> detail(int goodsId) {
        // The goods id goes in as the goods_id extra; the caller chooses when to run setup().
        return Robolectric.buildActivity(GoodsDetailActivity.class, new Intent(app, GoodsDetailActivity.class).putExtra("goods_id", goodsId));
    }

    /** 结算页收到的商品与合计，以及它按这些商品从服务器取到的包裹数（每个店铺一个） */
    private void assertCheckout(Activity from, String articleIds, double total) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each checkout check
        // consumes exactly one started activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(articleIds, next.getStringExtra("article_ids"));
        assertEquals(total, next.getDoubleExtra("cart_total", 0), 0.001);
        SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, next).setup().get();
        settle();
        // String.split drops trailing empty strings, so "4,8," gives 2 ids, and a package list
        // with one package per shop gives 2 rows when the two articles sit in different shops.
        assertEquals(articleIds.split(",").length, ((ListView) submit.findViewById(R.id.package_list)).getAdapter().getCount());
    }

    /** 直接向服务器发请求：准备购物车，或代替规格页里的脚本 */
    private static String get(String url) throws Exception {
        // A path starting with "/" is prefixed with the test server's host, and full URLs are used
        // as given; the whole body is read as UTF-8 and the stream is closed by
        // try-with-resources.
        try (InputStream in = new URL(url.startsWith("/") ? "http://203.0.113.10" + url : url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Every line is added for user 1; a goods_id of 0 adds an article with no spec.
     */
    private static void cartAdd(int articleId, int goodsId, int quantity) throws Exception {
        get("/api/app/cart.ashx?action=cart_add&user_id=1&article_id=" + articleId + "&goods_id=" + goodsId + "&quantity=" + quantity);
    }

    /**
     * Scans user 1's server cart linearly and returns the first line with the article id, or null
     * when none exists, which is how deletion is asserted.
     */
    private static JSONObject line(int articleId) {
        JSONArray cart = server.cart(1);
        for (int k = 0; k < cart.size(); k++) if (cart.getJSONObject(k).getIntValue("article_id") == articleId) return cart.getJSONObject(k);
        return null;
    }

    /** 购物车列表显示的行：第 group 个店铺的第 child 件商品（child 为 -1 时是店铺那一行） */
    private static View row(Activity a, int group, int child) {
        // The group and child are packed into one position and turned into a flat list index.
        ExpandableListView list = a.findViewById(R.id.cart_list);
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        // getChildAt counts only laid-out rows, so the first visible position is subtracted; a row
        // scrolled out of view would come back as null.
        return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
    }

    private static double total(Activity a) {
        // Parses the displayed total, so the assertions check what the user sees, not an internal
        // field.
        return Double.parseDouble(text(a, R.id.cart_total_tx));
    }

    private static ListAdapter comments(ListView list) {
        // The ListView wraps its adapter to add the pull-to-refresh footer, so it is unwrapped to
        // count and read comments only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private void waitRefreshTime() {
        // Moves the main looper's clock forward by REFRESH_TIME so delayed completion posts run,
        // then settles any network replies they start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.REFRESH_TIME));
        settle();
    }

    private static String text(Activity a, int id) {
        // Searching from the decor view also finds views inside fragments, such as the cart tab
        // within MainActivity.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
