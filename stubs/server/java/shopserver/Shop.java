package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 商城服务替身（测试用）的内存状态：从 seed.json 载入，各 action 读写它。
 * 记录都是 fastjson 的 JSONObject，表是 db 里的 JSONArray（users、goods、orders ...）。
 */
class Shop {

    /** 请求出错：以 HTTP 状态码回答（未知 action、缺少参数、未知订单等）。 */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** 一次请求的参数（查询串与表单合在一起）。 */
    static class Req {
        final Map<String, String> p;

        Req(Map<String, String> p) {
            this.p = p;
        }

        String s(String k) {
            String v = p.get(k);
            if (v == null) throw new Fail(400, "缺少参数 " + k);
            return v;
        }

        String o(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "参数 " + k + " 不是整数");
            }
        }
    }

    JSONObject db;
    final Map<String, String> smsCodes = new HashMap<>();
    final Set<String> resetVerified = new HashSet<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<Integer, List<JSONObject>> notices = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    final JSONArray invoices = new JSONArray();

    Shop() {
        reset();
    }

    void reset() {
        db = JSON.parseObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
        smsCodes.clear();
        resetVerified.clear();
        uploads.clear();
        notices.clear();
        feedback.clear();
        invoices.clear();
        JSONArray seedOrders = db.getJSONArray("orders");
        db.put("orders", new JSONArray());
        for (JSONObject so : rows(seedOrders)) OrderActions.seedOrder(this, so);
    }

    static byte[] resource(String name) {
        try (InputStream in = Shop.class.getResourceAsStream("/shopserver/" + name)) {
            if (in == null) throw new IllegalStateException("缺少资源 shopserver/" + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------- 表与记录 ----------

    JSONArray table(String name) {
        JSONArray a = db.getJSONArray(name);
        if (a == null) db.put(name, a = new JSONArray());
        return a;
    }

    static List<JSONObject> rows(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        if (a != null) for (Object o : a) l.add((JSONObject) o);
        return l;
    }

    List<JSONObject> rows(String table) {
        return rows(table(table));
    }

    List<JSONObject> rows(String table, String key, int value) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : rows(table)) if (r.getIntValue(key) == value) l.add(r);
        return l;
    }

    JSONObject find(String table, String key, int value) {
        for (JSONObject r : rows(table)) if (r.getIntValue(key) == value) return r;
        return null;
    }

    JSONObject add(String table, JSONObject r) {
        int max = 0;
        for (JSONObject x : rows(table)) max = Math.max(max, x.getIntValue("id"));
        r.put("id", max + 1);
        table(table).add(r);
        return r;
    }

    JSONObject user(int id) {
        return id == 0 ? null : find("users", "id", id);
    }

    JSONObject goods(int id) {
        return find("goods", "id", id);
    }

    String sellerName(int sellerId) {
        JSONObject s = find("sellers", "id", sellerId);
        return s == null ? "" : s.getString("name");
    }

    /** 商品的一个规格（goods_id 0 = 不选规格，按商品价）。找不到返回 null。 */
    static JSONObject sku(JSONObject g, int goodsId) {
        if (goodsId == 0) return new JSONObject().fluentPut("goods_id", 0).fluentPut("title", "")
                .fluentPut("sell_price", g.getDoubleValue("sell_price"));
        for (JSONObject s : rows(g.getJSONArray("skus"))) if (s.getIntValue("goods_id") == goodsId) return s;
        return null;
    }

    /** 列表里的一件商品（GoodsModel）。 */
    JSONObject goodsRow(JSONObject g) {
        return new JSONObject().fluentPut("id", g.getIntValue("id")).fluentPut("title", g.getString("title"))
                .fluentPut("img_url", img(g)).fluentPut("sell_price", g.getDoubleValue("sell_price"))
                .fluentPut("market_price", g.getDoubleValue("market_price"))
                .fluentPut("seller_id", g.getIntValue("seller_id")).fluentPut("seller_name", sellerName(g.getIntValue("seller_id")))
                .fluentPut("add_time", g.getString("add_time"));
    }

    static String img(JSONObject g) {
        return "/upload/goods/" + g.getIntValue("id") + ".jpg";
    }

    /** 已付款或已完成订单里卖出的件数。 */
    int sold(int articleId) {
        int n = 0;
        for (JSONObject o : rows("orders"))
            if (o.getIntValue("payment_status") == 2 || o.getIntValue("status_id") == 3)
                for (JSONObject l : rows(o.getJSONArray("lines")))
                    if (l.getIntValue("article_id") == articleId) n += l.getIntValue("goods_num");
        return n;
    }

    // ---------- 小工具 ----------

    static double money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static String fmt(double v) {
        return String.format("%.2f", v);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    static JSONObject status(int status, String text) {
        return new JSONObject().fluentPut("success", new JSONObject().fluentPut("status", status).fluentPut("text", text));
    }

    /** 分页：按 page_index（从1起）与 page_size 取一页，同时给出 totalcount。 */
    static JSONObject page(Req r, String key, List<JSONObject> all) {
        int index = r.i("page_index"), size = r.i("page_size");
        if (index < 1 || size < 1) throw new Fail(400, "分页参数不正确");
        JSONArray a = new JSONArray();
        for (int k = (index - 1) * size; k < all.size() && k < index * size; k++) a.add(all.get(k));
        return new JSONObject().fluentPut(key, a).fluentPut("totalcount", all.size());
    }

    static double parseAmount(String s) {
        try {
            double v = Double.parseDouble(s.trim());
            return v > 0 && !Double.isInfinite(v) ? money(v) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    void notice(int userId, int status, String text) {
        if (userId > 0) notices.computeIfAbsent(userId, k -> new ArrayList<>())
                .add(new JSONObject().fluentPut("status", status).fluentPut("text", text));
    }

    /** 余额变动：改余额并发一条余额通知。 */
    void changeBalance(JSONObject u, double delta, String why) {
        u.put("amount", money(u.getDoubleValue("amount") + delta));
        notice(u.getIntValue("id"), 1, why + "，当前余额" + fmt(u.getDoubleValue("amount")) + "元");
    }

    void addPoint(int userId, int value, String remark) {
        add("point_logs", new JSONObject().fluentPut("user_id", userId).fluentPut("value", value)
                .fluentPut("remark", remark).fluentPut("add_time", now()));
    }

    void addProfit(int userId, int typeId, int fromUser, double value, String remark) {
        add("profit_logs", new JSONObject().fluentPut("user_id", userId).fluentPut("type_id", typeId)
                .fluentPut("from_user", fromUser).fluentPut("value", money(value)).fluentPut("remark", remark)
                .fluentPut("add_time", now()));
        if (value > 0) notice(userId, 2, remark + " " + fmt(value) + "元");
    }

    /** 积分：{现有, 已用, 累计}，由积分记录算出。 */
    int[] points(int userId) {
        int got = 0, used = 0;
        for (JSONObject l : rows("point_logs", "user_id", userId)) {
            int v = l.getIntValue("value");
            if (v > 0) got += v; else used -= v;
        }
        return new int[]{got - used, used, got};
    }

    /** 收益：{当前收益, 累计收益, 已转出}，由收益记录算出。 */
    double[] profits(int userId) {
        double got = 0, used = 0;
        for (JSONObject l : rows("profit_logs", "user_id", userId)) {
            double v = l.getDoubleValue("value");
            if (v > 0) got += v; else used -= v;
        }
        return new double[]{money(got - used), money(got), money(used)};
    }

    /** 短信验证码：核对并用掉。 */
    boolean takeCode(String mobile, String code) {
        String c = smsCodes.get(mobile);
        if (c == null || !c.equals(code.trim())) return false;
        smsCodes.remove(mobile);
        return true;
    }

    static boolean isMobile(String m) {
        return m != null && m.matches("1\\d{10}");
    }
}
