/*
 * Base class for the Robolectric app tests. A @Before step points the JVM's HTTP proxy at a shared
 * ShopServer and restores the server, the HTTP cache and the static app state. The helpers then
 * drive the app's screens and the main looper. Request callbacks run only when the main looper is
 * pumped, so tests call settle after any step that sends a request, or wait2s when the list delays
 * its request.
 */
package com.evrevex.qushimarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evrevex.qushimarket.fragment.UserFragment;
import com.evrevex.qushimarket.ui.LoginActivity;
import com.evrevex.qushimarket.ui.MainActivity;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.HttpUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import shopserver.ShopServer;

/**
 * 测试的共同基类：每个 JVM 一个商城服务替身（ShopServer），监听 http.proxyPort（surefire 设好；应用的请求经这个代理
 * 到达它，从不发往代码里写的地址）。每个测试之前：服务器回到 seed 状态，清掉 HTTP 缓存与未完成的请求，
 * 应用的静态登录状态复原。settle() 让主线程处理完所有已发出请求的回调；logIn() 经登录页登录；
 * 下拉列表的几个共用操作（rows、footer、pullToRefresh、wait2s）、post 与 toastAfterGatewayPage。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** 商城服务替身；测试用它读写服务器状态（见 ShopServer 开头的说明）。 */
    protected static ShopServer server;

    @Before
    public void setUpServer() {
        // Reuses the port from the system properties, falling back to 18080, and writes it back so
        // that post and later tests read the same value.
        int port = Integer.getInteger("http.proxyPort", 18080);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        // 另一个 Robolectric 沙箱启动的服务器会占着端口：start 会接管它
        if (server == null || !server.isRunning()) {
            // Starts a server only when this class has none or it has stopped, so a test that
            // stops the server gets a fresh one in the next test.
            server = ShopServer.start(port);
        }
        // Every test starts from the seed data; the cache is then cleared so that no answer cached
        // by an earlier test is served.
        server.reset();
        HttpUtils.clearCache();
        // These static fields outlive a single test, so they are reset to keep one test's login
        // and flags out of the next.
        UserFragment.username = "";
        UserFragment.user_id = 0;
        UserFragment.isRefresh = false;
        MainActivity.isShow = false;
        // Both payment entry points start each test answering not paid.
        WXAPIFactory.setAnswerPaid(false);
        PayTask.setAnswerPaid(false);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);   // 像在手机上：触摸模式
    }

    /** 以种子用户（id 1）登录。 */
    protected void logIn() {
        logIn("13800138000", "123456");
    }

    /** 经应用的登录页（users.ashx?action=login）登录；没有登录成功则测试失败。 */
    protected void logIn(String userName, String password) {
        // setup takes the activity through create, start and resume, so its views exist before the
        // fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        settle();
        // Success is judged by the login page finishing itself; when it does not, the latest toast
        // gives the reason.
        if (!login.isFinishing()) {
            fail("登录失败：" + ShadowToast.getTextOfLatestToast());
        }
    }

    /** 运行主线程的消息，直到发出的请求都已回调、主线程空闲；约 10 秒还没完成则测试失败。 */
    protected void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // 2000 rounds with a 5 ms sleep give about 10 s. The check comes after each idle, so
        // callbacks that post more work get another round; the loop returns once no request is in
        // flight and the looper is empty.
        for (int i = 0; i < 2000; i++) {
            main.idle();
            if (HttpUtils.inFlight() == 0 && main.isIdle()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("请求在 10 秒内没有全部完成：还有 " + HttpUtils.inFlight() + " 个");
    }

    /** 下拉列表的数据行数（去掉下拉头与加载更多的脚） */
    protected static int rows(ListView l) {
        // The ListView wraps its data adapter in a HeaderViewListAdapter for the header and
        // footer, so the wrapped adapter's count is the number of data rows; with no adapter yet,
        // the result is 0.
        ListAdapter rows = l.getAdapter() == null ? null : ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
        return rows == null ? 0 : rows.getCount();
    }

    /** 下拉列表的“加载更多”脚 */
    protected static View footer(ListView l) {
        // Takes the footer as the view at the last position of the wrapping adapter.
        return l.getAdapter().getView(l.getCount() - 1, null, l);
    }

    /** 下一个 action 的回答是网关的网页（不是 JSON）时做 act；等过列表的延时与回调，返回其间最新的提示（没有则 null） */
    protected String toastAfterGatewayPage(String action, Runnable act) {
        // Only the next answer for this action is replaced; later answers come from the server
        // state again.
        server.answerNextWith(action, "<html>登录 Wi-Fi</html>");
        // Cleared first, so a null return means no toast was shown during act.
        ShadowToast.reset();
        act.run();
        wait2s();
        return ShadowToast.getTextOfLatestToast();
    }

    /** 在下拉列表上下拉后松手 */
    protected static void pullToRefresh(ListView l) {
        // All three events share one timestamp; the list sees the 990 px drag from y 10 to 1000 as
        // the pull.
        long t = SystemClock.uptimeMillis();
        l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    /** 列表的下拉刷新与加载更多都延迟 2 秒才开始 */
    protected void wait2s() {
        // 2.1 s covers the 2 s delay with a margin; settle then waits for the requests that the
        // delay started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        settle();
    }

    /** 绕过应用直接向商城服务替身提交一个动作；服务器没有答成功则测试失败 */
    protected static void post(String handler, String action, String body) {
        try {
            // The port is the one setUpServer wrote back. NO_PROXY keeps the request from going
            // through the proxy setting, so it reaches the server directly instead of passing
            // through the app's HTTP layer.
            URL url = new URL("http://127.0.0.1:" + Integer.getInteger("http.proxyPort") + "/api/app/" + handler + ".ashx?action=" + action);
            HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // Passes only when success.status in the JSON answer is 1; the raw answer becomes
                // the failure message.
                assertEquals(answer, 1, JSONObject.parseObject(answer).getJSONObject("success").getIntValue("status"));
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
