/*
 * Drives the catalogue screens through Robolectric against the test server: the category browser
 * on the main screen, search, the goods list with paging, sorting, the filter drawer and its cart
 * buttons, and the web page screen with its JavaScript bridge. The goods list has a pull-down
 * header and a load-more footer around the goods rows, so adapter positions are offset by one, and
 * goods unwraps the HeaderViewListAdapter to count goods only. Refresh and load-more are delayed,
 * so waitRefreshTime advances the main looper by that delay before settling. slide and pull push
 * the drawer and the list through their animations and touch handling.
 */
package com.evrevex.qushimarket.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevex.qushimarket.AppConfig;
import com.evrevex.qushimarket.AppTestBase;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.GoodsListAdapter;
import com.evrevex.qushimarket.model.GoodsModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 分类、搜索、商品列表、从列表加入购物车、网页与其 JS 接口 */
public class CatalogueTest extends AppTestBase {

    // 分类页三级浏览，进入所选三级分类的商品列表；换一级分类后三级列表按新分类的第一个二级分类打开
    @Test
    public void categoryBrowserOpensGoodsOfChosenCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.class_layout).performClick();
        settle();
        ListView first = main.findViewById(R.id.first_list), second = main.findViewById(R.id.second_list),
                third = main.findViewById(R.id.third_list);
        // The server's category data has three top-level categories.
        assertEquals(3, first.getAdapter().getCount());
        // Tapping a top category when the panel is closed opens the right-hand panel for it.
        first.performItemClick(null, 0, 0);                       // 食品饮料：面板打开
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_right).getVisibility());
        settle();
        // After layout, the first-level list must sit fully to the left of the panel.
        assertTrue(first.getChildAt(0).getRight() <= main.findViewById(R.id.layout_right).getLeft());   // 一级分类在面板左边
        assertEquals(2, second.getAdapter().getCount());
        second.performItemClick(null, 1, 1);                      // 饮料冲调
        assertEquals("咖啡", title(third, 1));
        third.performItemClick(null, 1, 1);
        Intent goods = shadowOf(main).getNextStartedActivity();
        // Picking a third-level category starts the goods list with that category's id as
        // category_id.
        assertEquals(122, goods.getIntExtra("category_id", 0));

        // Tapping a different top category while the panel is open closes the panel, and tapping
        // it again reopens the panel for it.
        first.performItemClick(null, 1, 1);                       // 数码家电：面板收起
        first.performItemClick(null, 1, 1);                       // 再点：面板打开，显示 手机通讯 之下
        // The third list now shows the children of the new category's first second-level entry.
        assertEquals("手机", title(third, 0));
        third.performItemClick(null, 0, 0);
        goods = shadowOf(main).getNextStartedActivity();
        assertEquals(211, goods.getIntExtra("category_id", 0));

        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, goods).setup().get();
        settle();
        // Only goods under the chosen category are listed, and here there is one.
        GoodsListAdapter rows = goods(list);
        assertEquals(1, rows.getCount());
        assertEquals("智能手机X1 64G", ((GoodsModel) rows.getItem(0)).getTitle());
    }

    // 分类的回答是网关的网页时提示网络错误；请求还没回答就退出了应用，之后才到的失败不会闪退
    @Test
    public void categorySurvivesBadOrLateAnswers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The gateway page is queued before the tab is opened, so the category load receives it.
        server.answerNextWith("category", "<html><body>502 Bad Gateway</body></html>");
        main.findViewById(R.id.class_layout).performClick();
        settle();
        assertEquals(main.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());

        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // Stopping the server before the click makes the category request fail after the screen is
        // gone.
        server.stop();
        left.get().findViewById(R.id.class_layout).performClick();
        // Runs the pending fragment switch now, so the request is sent before teardown.
        left.get().getSupportFragmentManager().executePendingTransactions();   // 分类页已发出请求
        left.pause().stop().destroy();
        // Passes if delivering the late failure to the destroyed activity throws nothing.
        settle();
    }

    // 空关键词被拒；关键词、热门标签打开商品列表；猜你喜欢打开商品详情
    @Test
    public void searchByKeywordTagAndGuessYouLike() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        settle();
        search.findViewById(R.id.action).performClick();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        // An empty keyword is rejected with a toast and starts no screen.
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.search_view)).setText("手机");
        search.findViewById(R.id.action).performClick();
        Intent byKeyword = shadowOf(search).getNextStartedActivity();
        assertEquals("手机", byKeyword.getStringExtra("keyword"));

        ViewGroup tags = search.findViewById(R.id.tagview);
        assertEquals(6, tags.getChildCount());
        // The tag views follow the order of the server's hot keywords, and tapping one sends its
        // own text as the keyword.
        assertEquals("T恤", ((TextView) tags.getChildAt(3)).getText().toString());
        tags.getChildAt(3).performClick();
        assertEquals("T恤", shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));

        RecyclerView like = search.findViewById(R.id.recyclerView);
        assertEquals(6, like.getAdapter().getItemCount());
        // The adapter has six items, and its second laid-out child is clicked.
        like.getChildAt(1).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(9, detail.getIntExtra("goods_id", 0));   // 销量第二：纯棉圆领T恤

        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, byKeyword).setup().get();
        settle();
        GoodsListAdapter rows = goods(list);
        // Keyword search matches goods in more than one category.
        assertEquals(2, rows.getCount());   // 智能手机X1，与分类“手机配件”下的数据线
        list.findViewById(R.id.iv_voice).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    // 分页（加载更多到最后一页、下拉刷新回到第一页）、点一行打开商品详情
    @Test
    public void goodsListPagesRefreshesAndOpensDetail() {
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, new Intent()).setup().get();
        settle();
        ListView view = list.findViewById(R.id.list_view);
        // The first page holds 10 goods.
        assertEquals(10, goods(list).getCount());
        // No user is logged in here, and the cart badge stays hidden.
        assertEquals(View.GONE, list.findViewById(R.id.tv_badge_shopcart).getVisibility());
        // The list's first child is the pull-down header, which has zero height until pulled.
        assertEquals(0, view.getChildAt(0).getHeight());          // 下拉头拉下来才露出
        // The row built for item 1 is passed as convertView for item 0. Item 0 has no shop, so the
        // reused row's shop text must be cleared, not left over from item 1.
        View row = goods(list).getView(1, null, view);             // 鲜果小铺的面包那一行，复用给自营的坚果
        assertEquals("", ((TextView) goods(list).getView(0, row, view).findViewById(R.id.tv_shop)).getText().toString());

        // The last adapter position is the footer, and clicking it loads the next page.
        View footer = view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view);
        footer.performClick();
        waitRefreshTime();
        // The second page adds 2, so 10 + 2 = 12.
        assertEquals(12, goods(list).getCount());
        footer.performClick();
        waitRefreshTime();
        // Another load-more finds nothing more, and the footer shows the finished text.
        assertEquals(list.getString(R.string.pull_to_refresh_finish),
                ((TextView) footer.findViewById(R.id.pull_to_refresh_footer_tip)).getText().toString());

        // A pull refresh starts from page one again, so the list drops back to 10.
        pull(view);
        waitRefreshTime();
        assertEquals(10, goods(list).getCount());

        // Adapter position 2 is goods item 1 because position 0 is the header. That item's id is
        // 2.
        view.performItemClick(null, 2, 2);                        // 第 0 行是下拉头
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("goods_id", 0));
    }

    // 三个排序开关各自来回切换，列表/大图切换，都从第一页重新加载
    @Test
    public void sortTogglesAndGridSwitchReload() {
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, new Intent()).setup().get();
        settle();
        // Each pair is a sort toggle and the expected id of the first item after tapping it.
        // Tapping the same toggle a second time reverses its order.
        int[][] taps = {{R.id.tv_price, 6}, {R.id.tv_price, 5}, {R.id.tv_sales, 6}, {R.id.tv_sales, 11},
                {R.id.tv_multiple, 1}, {R.id.tv_multiple, 12}};
        for (int[] tap : taps) {
            list.findViewById(tap[0]).performClick();
            settle();
            assertEquals(tap[1], ((GoodsModel) goods(list).getItem(0)).getId());
        }
        ListView view = list.findViewById(R.id.list_view);
        // List mode gives horizontal rows, and after switching to the large-image view rows are
        // vertical.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) goods(list).getView(0, null, view)).getOrientation());
        list.findViewById(R.id.iv_change_view).performClick();
        settle();
        assertEquals(10, goods(list).getCount());
        // Switching views reloads from page one in the last sort order, and item 12 comes first.
        assertEquals(12, ((GoodsModel) goods(list).getItem(0)).getId());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) goods(list).getView(0, null, view)).getOrientation());

        View footer = view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view);
        footer.performClick();
        waitRefreshTime();
        // This second load-more finds no more pages.
        footer.performClick();                                     // 没有更多了
        waitRefreshTime();
        // A new sort reloads page one and resets the no-more state, so load-more works again and
        // reaches 12.
        list.findViewById(R.id.tv_price).performClick();           // 新的第一页：又能加载更多
        settle();
        footer.performClick();
        waitRefreshTime();
        assertEquals(12, goods(list).getCount());
    }

    // 筛选抽屉——价格区间、没选分类时提示、选二级分类、确定后按条件加载；没有商品时显示“暂无数据”
    @Test
    public void filterDrawerByPriceAndCategory() {
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, new Intent()).setup().get();
        settle();
        DrawerLayout drawer = list.findViewById(R.id.drawer_layout);
        View right = list.findViewById(R.id.right);
        list.findViewById(R.id.layout_filter).performClick();
        // The drawer animates open, so it must finish sliding before isDrawerOpen reports true.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(right));

        list.findViewById(R.id.layout_price).performClick();
        ((EditText) list.findViewById(R.id.sprice)).setText("60");
        ((EditText) list.findViewById(R.id.eprice)).setText("100");
        list.findViewById(R.id.action_price).performClick();
        // The chosen price range is shown as "start~end".
        assertEquals("60~100", ((TextView) list.findViewById(R.id.price)).getText().toString());

        list.findViewById(R.id.layout_categroy).performClick();
        list.findViewById(R.id.action_cate).performClick();
        // Confirming with no category chosen raises a toast.
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        ((ListView) list.findViewById(R.id.category_one_lv)).performItemClick(null, 0, 0);
        ListView two = list.findViewById(R.id.category_two_lv);
        assertEquals(2, two.getAdapter().getCount());
        two.performItemClick(null, 1, 1);                          // 饮料冲调
        list.findViewById(R.id.action_cate).performClick();
        assertEquals("饮料冲调", ((TextView) list.findViewById(R.id.categroy)).getText().toString());

        list.findViewById(R.id.sure).performClick();
        settle();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(right));
        // Only goods inside both the price range and the category remain.
        assertEquals(1, goods(list).getCount());                   // 碧螺春 98 元；咖啡 59 元在区间外
        assertEquals(3, ((GoodsModel) goods(list).getItem(0)).getId());

        list.findViewById(R.id.layout_price).performClick();
        ((EditText) list.findViewById(R.id.sprice)).setText("2000");
        ((EditText) list.findViewById(R.id.eprice)).setText("3000");
        list.findViewById(R.id.sure).performClick();
        settle();
        View empty = list.findViewById(R.id.error_layout);
        // No goods in the range shows the error layout with the no-data text.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(list.getString(R.string.empty_layout_no_data),
                ((TextView) empty.findViewById(R.id.empty_layout_tip)).getText().toString());
        View root = list.getWindow().getDecorView();               // 画得出来
        // Draws the whole window into a bitmap to check that the empty state renders without
        // throwing.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        list.findViewById(R.id.reset).performClick();               // 重置后确定：不再按价格与分类筛选
        list.findViewById(R.id.sure).performClick();
        settle();
        // After reset, confirming reloads the first page with no price or category filter.
        assertEquals(10, goods(list).getCount());
    }

    // 筛选抽屉里选过二级分类后换一个没有二级分类的一级分类：二级列表清空，不留上一个一级分类的
    @Test
    public void filterTopCategoryWithoutSubcategories() {
        // The first top category has one child, and the second has no category_two field at all.
        server.answerNextWith("category", "{\"category\":[{\"id\":1,\"title\":\"食品饮料\",\"category_two\":"
                + "[{\"id\":11,\"title\":\"休闲零食\"}]},{\"id\":9,\"title\":\"新品\"}]}");
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, new Intent()).setup().get();
        settle();
        ListView one = list.findViewById(R.id.category_one_lv), two = list.findViewById(R.id.category_two_lv);
        one.performItemClick(null, 0, 0);
        two.performItemClick(null, 0, 0);
        list.findViewById(R.id.action_cate).performClick();
        one.performItemClick(null, 1, 1);
        // Choosing the category with no children removes the second list's adapter, so the
        // previous children are not left showing.
        assertNull(two.getAdapter());
    }

    // 未登录时加入购物车、购物车图标都打开登录页；登录回来后加入两种商品，角标与服务器购物车一致；图标打开购物车
    @Test
    public void addToCartFromListAfterLogIn() {
        // The controller is kept so the list can be paused and resumed after logging in.
        ActivityController<GoodsListActivity> controller =
                Robolectric.buildActivity(GoodsListActivity.class, new Intent()).setup();
        GoodsListActivity list = controller.get();
        settle();
        ListView view = list.findViewById(R.id.list_view);
        cartButton(view, 0).performClick();
        // With no user, the row button starts login for a result with LOGIN_SUCCESS_CODE, and the
        // cart icon below starts login directly.
        assertEquals(AppConfig.LOGIN_SUCCESS_CODE, shadowOf(list).getNextStartedActivityForResult().requestCode);
        list.findViewById(R.id.result_shopcart).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.cart(1).size());

        logIn();
        // Resuming after logIn lets the list pick up the logged-in user.
        controller.pause().resume();
        cartButton(view, 0).performClick();
        settle();
        // Item 3 is added twice. The badge shows the total quantity (1 + 2 = 3), while the server
        // holds two lines, the second with quantity 2.
        cartButton(view, 3).performClick();
        settle();
        cartButton(view, 3).performClick();
        settle();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        TextView badge = list.findViewById(R.id.tv_badge_shopcart);
        assertEquals("3", badge.getText().toString());
        assertEquals(2, server.cart(1).size());
        assertEquals(4, server.cart(1).getJSONObject(1).getIntValue("article_id"));
        assertEquals(2, server.cart(1).getJSONObject(1).getIntValue("quantity"));

        list.findViewById(R.id.result_shopcart).performClick();
        assertEquals(CartActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        GoodsListActivity again = Robolectric.buildActivity(GoodsListActivity.class,
                new Intent().putExtra("keyword", "手机")).setup().get();
        settle();
        // A second list reads the same cart count from the server.
        assertEquals("3", ((TextView) again.findViewById(R.id.tv_badge_shopcart)).getText().toString());
        // view still belongs to the first list, and its rows must still add that list's own goods.
        cartButton(view, 3).performClick();                        // 第一个列表的行仍加它自己的商品
        settle();
        assertEquals(3, server.cart(1).getJSONObject(1).getIntValue("quantity"));
    }

    // 服务器不通时提示网络错误，显示出错层、藏起列表
    @Test
    public void goodsListShowsNetworkError() {
        server.stop();                                             // 下一个测试开始时会重新启动
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, new Intent()).setup().get();
        settle();
        assertEquals(list.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        View empty = list.findViewById(R.id.error_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(list.getString(R.string.empty_layout_network_error),
                ((TextView) empty.findViewById(R.id.empty_layout_tip)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.list_view).getVisibility());

        setUpServer();                                             // 服务器恢复后再加载：列表重新显示
        list.findViewById(R.id.tv_price).performClick();
        settle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.list_view).getVisibility());
        assertEquals(12, ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount());   // 10 行与头、尾
    }

    // 回答不是 JSON（网关的网页）时同请求失败——列表提示网络错误、筛选抽屉没有分类、加入购物车失败，
    // 搜索页没有热门标签与猜你喜欢，页面不崩溃
    @Test
    public void goodsListAndSearchTreatNonJsonAsFailure() {
        // A non-JSON body, as a network login page might return.
        String page = "<html>登录 Wi-Fi</html>";
        logIn();
        server.answerNextWith("goods_list", page);
        server.answerNextWith("category", page);
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, new Intent()).setup().get();
        settle();
        assertEquals(list.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.list_view).getVisibility());
        // With the category answer broken, the filter drawer's first list gets no adapter.
        assertNull(((ListView) list.findViewById(R.id.category_one_lv)).getAdapter());

        // A fresh list loads normally, and only the cart request gets the broken body.
        list = Robolectric.buildActivity(GoodsListActivity.class, new Intent()).setup().get();
        settle();
        server.answerNextWith("cart_add", page);
        cartButton(list.findViewById(R.id.list_view), 0).performClick();
        settle();
        assertEquals("加入购物车失败", ShadowToast.getTextOfLatestToast());
        // The failed add leaves the badge hidden.
        assertEquals(View.GONE, list.findViewById(R.id.tv_badge_shopcart).getVisibility());

        server.answerNextWith("goods_key", page);
        server.answerNextWith("goods_like", page);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        settle();
        assertEquals(search.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.tagview)).getChildCount());
        // The failed hot-keyword and guess-you-like loads leave no tags and no adapter.
        assertNull(((RecyclerView) search.findViewById(R.id.recyclerView)).getAdapter());
    }

    // 加载更多失败（服务器不通）后再点，取到的是没取到的第二页
    @Test
    public void goodsListRetriesAFailedLoadMore() {
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, new Intent()).setup().get();
        settle();
        ListView view = list.findViewById(R.id.list_view);
        server.stop();
        footer(view).performClick();
        // The failed load-more must not move the page counter forward.
        wait2s();
        setUpServer();
        footer(view).performClick();
        wait2s();
        // The retry fetches page two, so 10 + 2 = 12 rows.
        assertEquals(12, rows(view));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(list.getString(R.string.pull_to_refresh_load_more),
                ((TextView) footer(view).findViewById(R.id.pull_to_refresh_footer_tip)).getText().toString());
    }

    // 网页页面载入给它的地址；页内链接在本页打开；出错时提示；JS 接口打开商品详情与商品列表
    @Test
    public void webViewerLoadsUrlAndItsBridgeOpensGoods() throws Exception {
        String url = "http://203.0.113.10/mobile/shop.aspx";
        Intent intent = new Intent().putExtra("title", "东东商城").putExtra("url", url);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.webview);
        // Robolectric's WebView shadow records the last URL loaded.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("东东商城", ((TextView) web.findViewById(R.id.ab_title_bar_title)).getText().toString());

        String link = "http://203.0.113.10/mobile/hot_shop.aspx";
        // The client returns true and loads in-page links in the same WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR", link);
        assertEquals("加载出错了", ShadowToast.getTextOfLatestToast());

        // The bridge is registered under jsObj and called by reflection, the way the page's
        // JavaScript would call it. The string "7" reaches the detail screen as the int goods_id
        // 7.
        Object js = shadowOf(webView).getJavascriptInterface("jsObj");
        js.getClass().getMethod("HtmlcallJava2_id", String.class).invoke(js, "7");
        settle();
        Intent detail = shadowOf(web).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7, detail.getIntExtra("goods_id", 0));
        js.getClass().getMethod("HtmlcallJava2_keywords", String.class).invoke(js, "咖啡");
        settle();
        Intent goods = shadowOf(web).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("咖啡", goods.getStringExtra("keyword"));
    }

    /** 经过 REFRESH_TIME（下拉刷新与加载更多的延时），再等请求完成。 */
    private void waitRefreshTime() {
        // idleFor advances the clock by REFRESH_TIME and runs the delayed refresh, then settle
        // waits for its request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.REFRESH_TIME));
        settle();
    }

    /** 让抽屉滑完：过一秒后画一帧（画时 computeScroll 推进滑动），再处理滑完的回调。 */
    private static void slide(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing is not needed; computeScroll alone moves the slide to its end.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 手指在列表顶部向下拉，再松开。 */
    private static void pull(ListView view) {
        // All three events share one down time. The finger moves from y 10 to y 800 within 100 ms
        // and is then released.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 800, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 800, 0));
    }

    /** 列表第 position 件商品那一行的购物车按钮。 */
    private static View cartButton(ListView view, int position) {
        // Position + 1 skips the pull-down header, so item 0 is adapter position 1.
        return view.getAdapter().getView(position + 1, null, view).findViewById(R.id.img_shopcart);
    }

    /**
     * Builds the row off-screen through the adapter, so it works even for rows not laid out.
     */
    private static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static GoodsListAdapter goods(GoodsListActivity list) {
        ListView view = list.findViewById(R.id.list_view);
        // The ListView's adapter wraps the goods adapter with the header and footer. Unwrapping it
        // gives counts and items without those extra rows.
        return (GoodsListAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }
}
