package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 商城服务器的替身（测试用，不是真服务器）：应用的 URL 指向的服务器不存在，这里按应用发送与读取的内容
 * 写了一个小而能用的替身，状态全在内存里，初始数据来自 stubs/server/resources/shopserver/seed.json。
 * 它监听 127.0.0.1 的给定端口；应用经 JVM 代理设置（http.proxyHost/http.proxyPort）把请求发到这里，
 * 不论请求的绝对 URI 写的是 203.0.113.10 还是 203.0.113.1 都回答。
 * 回答：/api/app/*.ashx?action=...（JSON：{"success":{"status":N,"text":"..."}} 与各数据键）；
 * 任何图片路径（.jpg/.png/.gif）回答一张占位 PNG（上传的头像回答其本身）；应用打开的网页（Pages）；
 * 更新包 /upload/app/qushimarket_<版本>.apk（支持 Range）。未知 action、缺少参数：HTTP 404 / 400。
 * 短信网关的替身：send_verify_sms_code 生成的验证码只打印到日志，测试用 smsCode(mobile) 读取。
 *
 * 测试用的方法：
 *   start(port) / stop() / reset()      启动；停止；回到 seed 状态
 *   isRunning()                         仍在这个端口上回答（同一端口再 start 会停掉先前的那个）
 *   smsCode(mobile)                     最近发给这个手机号、还没用掉的验证码（没有则 null）
 *   setAppVersion(version)              服务器上的应用版本（seed 为 "1.0"，与清单的 versionName 相同：不提示更新）
 *   appPackage()                        当前版本更新包的内容
 *   approveBank(userId)                 审核通过用户的银行信息（is_bank = 2，之后才能提现）
 *   shipOrder(orderId)                  商家发货（已付款或货到付款、未发货的订单），否则 false
 *   user(userId)                        用户记录的副本（user_name、mobile、password、amount、is_bank、avatar ...）
 *   balance(userId)                     余额
 *   cart(userId)                        购物车行（article_id、goods_id、quantity、is_check）
 *   orders(userId)                      订单（id、order_no、status_id、payment_status、express_status_id、payment_id、
 *                                       real_amount、express_fee、coupon_amount、order_amount、lines ...）
 *   favourites(userId)                  收藏的商品 id
 *   comments(articleId)                 商品的评价
 *   addComment(articleId, name, remark) 给商品加一条评价（三项评分 5 分，算最新的一条）
 *   feedback()                          收到的意见反馈
 *   avatar(userId)                      上传的头像（JPEG 字节），没有则 null
 *   notices(userId) / addNotice(...)    还没发出的通知队列；放入一条通知（status 1 余额、2 收益、3 新会员）
 *   answerNextWith(action, body)        下一个这个 action 的请求收到 HTTP 200 与这段正文（如网关的网页或空正文），
 *                                       服务器状态不变
 * 种子数据：用户 1（13800138000 / 123456，余额 200，邀请码 QS0001）与用户 2（qushi02 / 123456，未绑定手机，
 * 由用户 1 邀请）；商品 1-12（1、3、5、9 有规格：101/102、301/302、501/502、901/902/903），店铺 0（自营）、1、2；
 * 用户 1 的优惠券 1、2 未使用（3 已用、4 过期、5 作废），收货地址 1（默认）、2；订单 1（已完成待评价）、2（待付款）。
 */
public class ShopServer {

    private static final String REGISTRY = "shopserver.http.";
    private static final Pattern API = Pattern.compile("/api/app/(\\w+)\\.ashx");

    private final Shop shop = new Shop();
    private final HttpServer http;
    private final int port;
    private final Map<String, String> nextAnswers = new HashMap<>();

    private ShopServer(int port) throws IOException {
        this.port = port;
        // 同一 JVM 里另一个类加载器（另一个 Robolectric 沙箱）启动过的服务器：先停掉，再占用这个端口
        Object old = System.getProperties().get(REGISTRY + port);
        if (old instanceof HttpServer) ((HttpServer) old).stop(0);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
        System.getProperties().put(REGISTRY + port, http);
    }

    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("商城服务替身无法在端口 " + port + " 启动", e);
        }
    }

    public void stop() {
        System.getProperties().remove(REGISTRY + port, http);
        http.stop(0);
    }

    public boolean isRunning() {
        return System.getProperties().get(REGISTRY + port) == http;
    }

    public synchronized void reset() {
        shop.reset();
        nextAnswers.clear();
    }

    // ---------- 测试用 ----------

    public synchronized String smsCode(String mobile) {
        return shop.smsCodes.get(mobile);
    }

    public synchronized void setAppVersion(String version) {
        shop.db.getJSONObject("version").put("app_version", version);
    }

    public synchronized byte[] appPackage() {
        StringBuilder b = new StringBuilder();
        String v = shop.db.getJSONObject("version").getString("app_version");
        for (int k = 0; b.length() < 64 * 1024; k++) b.append("qushimarket ").append(v).append(" part ").append(k).append('\n');
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    public synchronized void approveBank(int userId) {
        shop.user(userId).put("is_bank", 2);
    }

    public synchronized boolean shipOrder(int orderId) {
        return OrderActions.ship(shop, orderId);
    }

    public synchronized JSONObject user(int userId) {
        JSONObject u = shop.user(userId);
        return u == null ? null : (JSONObject) u.clone();
    }

    public synchronized double balance(int userId) {
        return shop.user(userId).getDoubleValue("amount");
    }

    public synchronized JSONArray cart(int userId) {
        return copy(shop.rows("cart", "user_id", userId));
    }

    public synchronized JSONArray orders(int userId) {
        return copy(shop.rows("orders", "user_id", userId));
    }

    public synchronized List<Integer> favourites(int userId) {
        List<Integer> l = new ArrayList<>();
        for (JSONObject f : shop.rows("favourites", "user_id", userId)) l.add(f.getIntValue("article_id"));
        return l;
    }

    public synchronized JSONArray comments(int articleId) {
        return copy(shop.rows("comments", "article_id", articleId));
    }

    public synchronized void addComment(int articleId, String userName, String remark) {
        shop.add("comments", new JSONObject().fluentPut("article_id", articleId).fluentPut("user_name", userName).fluentPut("remark", remark)
                .fluentPut("point1", 5.0).fluentPut("point2", 5.0).fluentPut("point3", 5.0).fluentPut("add_time", Shop.now()));
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(shop.feedback);
    }

    public synchronized byte[] avatar(int userId) {
        JSONObject u = shop.user(userId);
        return u == null ? null : shop.uploads.get(u.getString("avatar"));
    }

    public synchronized JSONArray notices(int userId) {
        return copy(shop.notices.getOrDefault(userId, new ArrayList<>()));
    }

    public synchronized void addNotice(int userId, int status, String text) {
        shop.notice(userId, status, text);
    }

    public synchronized void answerNextWith(String action, String body) {
        nextAnswers.put(action, body);
    }

    private static JSONArray copy(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.add(JSONObject.parseObject(r.toJSONString()));
        return a;
    }

    // ---------- HTTP ----------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher api = API.matcher(path);
            if (api.matches()) {
                Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                String action = p.get("action");
                if (action == null) throw new Shop.Fail(400, "缺少参数 action");
                JSONObject res;
                synchronized (this) {
                    String body = nextAnswers.remove(action);
                    if (body != null) {
                        send(ex, 200, "text/html;charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    res = answer(api.group(1), action, new Shop.Req(p));
                }
                send(ex, 200, "application/json;charset=utf-8", res.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("(?i).*\\.(jpe?g|png|gif)")) {
                byte[] up;
                synchronized (this) {
                    up = shop.uploads.get(path);
                }
                send(ex, 200, up != null ? "image/jpeg" : "image/png", up != null ? up : Shop.resource("placeholder.png"));
            } else if (path.startsWith("/upload/app/")) {
                apk(ex, path);
            } else {
                String html;
                synchronized (this) {
                    html = Pages.page(shop, path);
                }
                if (html == null) throw new Shop.Fail(404, "没有这个页面：" + path);
                send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Shop.Fail f) {
            send(ex, f.code, "text/plain;charset=utf-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(String handler, String action, Shop.Req r) {
        switch (handler) {
            case "users": return UserActions.users(shop, action, r);
            case "address": return UserActions.address(shop, action, r);
            case "setting": return UserActions.setting(shop, action, r);
            case "notice": return UserActions.notice(shop, action, r);
            case "red": return UserActions.red(shop, action, r);
            case "home": return GoodsActions.home(shop, action, r);
            case "category": return GoodsActions.category(shop, action, r);
            case "goods": return GoodsActions.goods(shop, action, r);
            case "cart": return GoodsActions.cart(shop, action, r);
            case "coupon": return GoodsActions.coupon(shop, action, r);
            case "orders": return OrderActions.orders(shop, action, r);
            default: throw new Shop.Fail(404, "没有这个接口：" + handler + ".ashx");
        }
    }

    /** 更新包：只有当前版本的包；支持 Range（206、Content-Range）。 */
    private void apk(HttpExchange ex, String path) throws IOException {
        byte[] all;
        synchronized (this) {
            if (!path.equals("/upload/app/" + UserActions.version(shop).getString("app_name"))) throw new Shop.Fail(404, "没有这个更新包");
            all = appPackage();
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null) {
            send(ex, 200, "application/vnd.android.package-archive", all);
            return;
        }
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        long from, to;
        if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) from = to = -1;
        else if (m.group(1).isEmpty()) {
            from = Math.max(0, all.length - Long.parseLong(m.group(2)));
            to = all.length - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? all.length - 1 : Math.min(Long.parseLong(m.group(2)), all.length - 1);
        }
        if (from < 0 || from > to || from >= all.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(all, (int) from, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        send(ex, 206, "application/vnd.android.package-archive", part);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", "" + body.length);
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** 解析查询串或表单（UTF-8；'+' 为空格；没有 '=' 的名字值为 ""）。 */
    static Map<String, String> params(String s) {
        Map<String, String> p = new HashMap<>();
        if (s == null || s.isEmpty()) return p;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                throw new Shop.Fail(400, "参数编码不正确");
            }
        }
        return p;
    }
}
