package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import shopserver.Shop.Fail;
import shopserver.Shop.Req;

import static shopserver.Shop.fmt;
import static shopserver.Shop.money;
import static shopserver.Shop.now;
import static shopserver.Shop.status;
import static shopserver.UserActions.copy;
import static shopserver.UserActions.newest;

/**
 * 商城服务替身（测试用）：orders.ashx 的各 action，以及商品评价。
 * 订单状态：status_id 1 已提交待付款、2 已付款（或货到付款）待发货/待收货、3 已收货交易完成、4 已取消；
 * payment_status 1 未付 / 2 已付；express_status_id 1 未发货 / 2 已发货（发货只由测试调用 ShopServer.shipOrder）；
 * 每行商品评价后 pingfen=1，全部评价后订单 pingfen=1。
 */
class OrderActions {

    static final String[] PAYMENTS = {"", "货到付款", "余额付款", "支付宝", "微信支付", "银联支付"};

    static final Set<String> ACTIONS = Set.of("submit_page", "order_submit", "order_buy", "orders_list", "orders_detail",
            "order_payment", "order_cancel", "order_ship", "invoice", "balance_pay");

    static JSONObject orders(Shop s, String action, Req r) {
        if (!ACTIONS.contains(action)) throw new Fail(404, "未知的 action：" + action);
        int uid = r.i("user_id");
        switch (action) {
            case "submit_page": {
                JSONObject u = s.user(uid);
                if (u == null) return new JSONObject();
                JSONObject address = null;
                for (JSONObject a : s.rows("addresses", "user_id", uid))
                    if (address == null || a.getIntValue("is_default") == 1) address = a;
                int coupons = 0;
                for (JSONObject c : s.rows("coupons", "user_id", uid)) if (c.getIntValue("status") == 0) coupons++;
                JSONObject cart = GoodsActions.cartModel(s, uid, GoodsActions.selected(s, uid, ""));
                return new JSONObject().fluentPut("submit_page", new JSONObject().fluentPut("user_amount", u.getDoubleValue("amount"))
                        .fluentPut("coupon_amount", s.db.getDoubleValue("coupon_min_amount")).fluentPut("coupon_num", coupons)
                        .fluentPut("is_coupon", coupons > 0 ? 1 : 0).fluentPut("point", cart.getIntValue("total_point"))
                        .fluentPut("address_book", address == null ? null : UserActions.addressRow(address))
                        .fluentPut("express_list", s.table("express")).fluentPut("real_amount", cart.getDoubleValue("real_amount")));
            }
            case "order_submit": {
                List<JSONObject> cart = GoodsActions.selected(s, uid, r.o("article_ids"));
                List<int[]> lines = new ArrayList<>();
                for (JSONObject l : cart)
                    lines.add(new int[]{l.getIntValue("article_id"), l.getIntValue("goods_id"), l.getIntValue("quantity")});
                JSONObject res = create(s, uid, lines, r);
                if (res.containsKey("pay")) s.table("cart").removeAll(cart);
                return res;
            }
            case "order_buy": {
                int n = GoodsActions.quantity(r.s("goods_num"));
                JSONObject g = s.goods(r.i("article_id"));
                if (n < 1 || g == null || Shop.sku(g, r.i("goods_id")) == null) return status(2, "购买的商品或数量不正确");
                List<int[]> lines = new ArrayList<>();
                lines.add(new int[]{g.getIntValue("id"), r.i("goods_id"), n});
                return create(s, uid, lines, r);
            }
            case "orders_list": {
                int kind = r.i("kind_id");
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject o : newest(s.rows("orders", "user_id", uid))) if (kind == 0 || inKind(o, kind)) l.add(listRow(s, o));
                return Shop.page(r, "orders_list", l);
            }
            case "orders_detail": {
                JSONObject o = order(s, uid, r.i("id"));
                if (o == null) throw new Fail(404, "订单不存在");
                return new JSONObject().fluentPut("order_detail", detail(s, o));
            }
            case "order_payment": {
                JSONObject o = order(s, uid, r.i("order_id"));
                int pay = r.i("payment_id");
                if (o == null) return status(3, "订单不存在");
                if (o.getIntValue("status_id") >= 3 || o.getIntValue("payment_status") == 2) return status(2, "订单已支付或已关闭");
                if (pay < 1 || pay > 4) return status(3, "暂不支持该支付方式");
                o.put("payment_id", pay);
                o.put("status_id", pay == 1 ? 2 : 1);    // 货到付款：等待发货；其余：等待付款
                return status(1, "已选择" + PAYMENTS[pay]).fluentPut("pay", payModel(o));
            }
            case "balance_pay": {
                JSONObject o = order(s, uid, r.i("order_id"));
                if (o == null || o.getIntValue("status_id") >= 3 || o.getIntValue("payment_status") == 2) return status(3, "该订单无需付款");
                JSONObject u = s.user(uid);
                double due = o.getDoubleValue("order_amount");
                if (u.getDoubleValue("amount") < due) return status(2, "余额不足，当前余额" + fmt(u.getDoubleValue("amount")) + "元");
                s.changeBalance(u, -due, "订单" + o.getString("order_no") + "支付" + fmt(due) + "元");
                s.add("amount_logs", new JSONObject().fluentPut("user_id", uid).fluentPut("title", "购买商品，订单号：" + o.getString("order_no"))
                        .fluentPut("types", 0).fluentPut("is_get", 1).fluentPut("amount", due).fluentPut("add_time", now()));
                o.fluentPut("payment_id", 2).fluentPut("payment_status", 2).fluentPut("status_id", 2).fluentPut("pay_time", now());
                return status(1, "支付成功").fluentPut("pay", payModel(o));
            }
            case "order_cancel": {
                JSONObject o = order(s, uid, r.i("order_id"));
                if (o == null || o.getIntValue("status_id") == 4) return status(3, "订单不存在或已取消");
                if (o.getIntValue("status_id") == 3 || o.getIntValue("express_status_id") == 2) return status(2, "订单已发货，不能取消");
                o.put("status_id", 4);
                JSONObject c = s.find("coupons", "id", o.getIntValue("coupon_id"));
                if (c != null) c.fluentPut("status", 0).fluentPut("use_time", "");
                if (o.getIntValue("payment_status") == 2) {
                    s.changeBalance(s.user(uid), o.getDoubleValue("order_amount"), "订单" + o.getString("order_no") + "取消，退款已退回余额");
                    o.put("payment_status", 1);
                }
                return status(1, "订单已取消");
            }
            case "order_ship": {   // 确认收货
                JSONObject o = order(s, uid, r.i("order_id"));
                if (o == null || o.getIntValue("status_id") != 2) return status(3, "订单不存在或不能确认收货");
                if (o.getIntValue("express_status_id") != 2) return status(2, "订单还没有发货");
                receive(s, o);
                return status(1, "确认收货成功");
            }
            case "invoice": {
                JSONObject o = order(s, uid, r.i("order_id"));
                String name = r.s("invoic_name").trim();
                if (o == null || o.getIntValue("status_id") == 4) return status(2, "订单不存在或已取消");
                if (o.getIntValue("is_invoice") == 1) return status(2, "该订单已申请过发票");
                if (name.isEmpty()) return status(2, "发票抬头不能为空");
                String address = r.i("address_type") == 0 ? o.getString("area") + " " + o.getString("address") : r.s("address").trim();
                o.fluentPut("is_invoice", 1).fluentPut("invoice_title", r.o("invoic_title")).fluentPut("invoice_name", name)
                        .fluentPut("invoice_address", address);
                s.invoices.add(new JSONObject().fluentPut("order_id", o.getIntValue("id")).fluentPut("title", r.o("invoic_title"))
                        .fluentPut("name", name).fluentPut("address", address).fluentPut("add_time", now()));
                return status(1, "发票申请已提交");
            }
            default:
                throw new Fail(404, "未知的 action：" + action);
        }
    }

    /** 下单（购物车结算与立即购买共用）：校验、算金额、用掉优惠券，回答 status 1 与 pay。 */
    static JSONObject create(Shop s, int uid, List<int[]> lines, Req r) {
        if (s.user(uid) == null) return status(2, "请先登录");
        if (lines.isEmpty()) return status(2, "请选择购买商品");
        JSONObject address = s.find("addresses", "id", r.i("address_id"));
        if (address == null || address.getIntValue("user_id") != uid) return status(3, "收货地址不能为空");
        int pay = r.i("payment_id");
        if (pay < 1 || pay > 5) return status(4, "支付方式不能为空");
        JSONObject express = s.find("express", "id", r.i("express_id"));
        if (express == null) return status(5, "配送方式不能为空");
        JSONObject o = build(s, uid, lines, address, pay, express);
        int couponId = r.i("coupon_id");
        if (couponId != 0) {
            JSONObject c = s.find("coupons", "id", couponId);
            if (c == null || c.getIntValue("user_id") != uid || c.getIntValue("status") != 0) return status(6, "优惠券不可用");
            if (o.getDoubleValue("real_amount") <= s.db.getDoubleValue("coupon_min_amount"))
                return status(7, "订单少于" + fmt(s.db.getDoubleValue("coupon_min_amount")) + "元无法使用购物券");
            c.fluentPut("status", 1).fluentPut("use_time", now());
            o.fluentPut("coupon_id", couponId).fluentPut("coupon_amount", c.getDoubleValue("amount"));
        }
        o.put("order_amount", money(Math.max(0, o.getDoubleValue("real_amount") + o.getDoubleValue("express_fee") - o.getDoubleValue("coupon_amount"))));
        String[] bi = r.o("balance_integral").split(",", 2);   // “发票抬头类型,买家留言”
        o.fluentPut("is_invoice", "1".equals(r.o("is_invoice")) ? 1 : 0).fluentPut("invoice_title", bi[0])
                .fluentPut("message", bi.length > 1 ? bi[1].trim() : "");
        s.add("orders", o);
        o.put("order_no", "QS" + Shop.today() + String.format("%04d", o.getIntValue("id")));
        return status(1, "订单提交成功").fluentPut("pay", payModel(o));
    }

    static JSONObject build(Shop s, int uid, List<int[]> lines, JSONObject address, int pay, JSONObject express) {
        JSONArray rows = new JSONArray();
        double total = 0;
        int points = 0, lineId = 0;
        for (JSONObject o : s.rows("orders")) for (JSONObject l : s.rows(o.getJSONArray("lines"))) lineId = Math.max(lineId, l.getIntValue("id"));
        for (int[] l : lines) {
            JSONObject g = s.goods(l[0]), k = Shop.sku(g, l[1]);
            double price = k.getDoubleValue("sell_price");
            total += price * l[2];
            points += g.getIntValue("point") * l[2];
            rows.add(new JSONObject().fluentPut("id", ++lineId).fluentPut("article_id", l[0]).fluentPut("goods_id", l[1])
                    .fluentPut("title", g.getString("title")).fluentPut("img_url", Shop.img(g)).fluentPut("real_price", price)
                    .fluentPut("goods_num", l[2]).fluentPut("spec_text", k.getString("title")).fluentPut("seller_id", g.getIntValue("seller_id"))
                    .fluentPut("seller_name", s.sellerName(g.getIntValue("seller_id"))).fluentPut("point", g.getIntValue("point"))
                    .fluentPut("pingfen", 0));
        }
        return new JSONObject().fluentPut("user_id", uid).fluentPut("add_time", now()).fluentPut("pay_time", "")
                .fluentPut("accept_name", address.getString("name")).fluentPut("mobile", address.getString("mobile"))
                .fluentPut("area", UserActions.addressRow(address).getString("area")).fluentPut("address", address.getString("address"))
                .fluentPut("payment_id", pay).fluentPut("payment_status", 1).fluentPut("status_id", pay == 1 ? 2 : 1)
                .fluentPut("express_id", express.getIntValue("id")).fluentPut("express_title", express.getString("title"))
                .fluentPut("express_code", express.getString("express_code")).fluentPut("express_fee", express.getDoubleValue("express_fee"))
                .fluentPut("express_status_id", 1).fluentPut("postid", "").fluentPut("coupon_id", 0).fluentPut("coupon_amount", 0.0)
                .fluentPut("real_amount", money(total)).fluentPut("point_all", points).fluentPut("is_invoice", 0)
                .fluentPut("message", "").fluentPut("pingfen", 0).fluentPut("lines", rows);
    }

    /** seed.json 里的订单：与下单同样算金额，再推到 state 指定的状态。 */
    static void seedOrder(Shop s, JSONObject so) {
        List<int[]> lines = new ArrayList<>();
        for (Object l : so.getJSONArray("lines")) {
            JSONArray a = (JSONArray) l;
            lines.add(new int[]{a.getIntValue(0), a.getIntValue(1), a.getIntValue(2)});
        }
        JSONObject o = build(s, so.getIntValue("user_id"), lines, s.find("addresses", "id", so.getIntValue("address_id")),
                so.getIntValue("payment_id"), s.find("express", "id", so.getIntValue("express_id")));
        o.put("order_amount", money(o.getDoubleValue("real_amount") + o.getDoubleValue("express_fee")));
        o.put("add_time", so.getString("add_time"));
        s.add("orders", o);
        o.put("order_no", "QS" + so.getString("add_time").substring(0, 10).replace("-", "") + String.format("%04d", o.getIntValue("id")));
        if (so.getString("state").equals("received"))
            o.fluentPut("payment_status", 2).fluentPut("status_id", 3).fluentPut("pay_time", so.getString("add_time"))
                    .fluentPut("express_status_id", 2).fluentPut("postid", postid(o));
    }

    /** 发货（测试调用）：只有已付款或货到付款、未发货的订单。 */
    static boolean ship(Shop s, int orderId) {
        JSONObject o = s.find("orders", "id", orderId);
        if (o == null || o.getIntValue("status_id") != 2 || o.getIntValue("express_status_id") == 2) return false;
        o.fluentPut("express_status_id", 2).fluentPut("postid", postid(o));
        return true;
    }

    static String postid(JSONObject o) {
        return o.getString("express_code").toUpperCase() + String.format("%010d", o.getIntValue("id"));
    }

    /** 确认收货：交易完成；货到付款此时算已付；送积分，给自己购物返利、给邀请人好友返利。 */
    static void receive(Shop s, JSONObject o) {
        int uid = o.getIntValue("user_id");
        o.put("status_id", 3);
        if (o.getIntValue("payment_status") != 2) o.fluentPut("payment_status", 2).fluentPut("pay_time", now());
        if (o.getIntValue("point_all") > 0) s.addPoint(uid, o.getIntValue("point_all"), "购物赠送积分，订单号：" + o.getString("order_no"));
        double base = o.getDoubleValue("real_amount");
        double own = money(base * s.db.getDoubleValue("rebate_rate")), invite = money(base * s.db.getDoubleValue("invite_rate"));
        if (own > 0) s.addProfit(uid, 0, uid, own, "购物返利");
        int inviter = s.user(uid).getIntValue("inviter");
        if (invite > 0 && s.user(inviter) != null) s.addProfit(inviter, 1, uid, invite, "好友购物返利");
    }

    /** goods_add_comment：评价已完成订单里的一行商品。 */
    static JSONObject comment(Shop s, Req r) {
        int uid = r.i("user_id");
        JSONObject o = order(s, uid, r.i("order_id")), u = s.user(uid);
        String remark = r.s("remark").trim();
        if (o == null || o.getIntValue("status_id") != 3) return status(2, "订单完成后才能评价");
        JSONObject line = null;
        for (JSONObject l : s.rows(o.getJSONArray("lines"))) if (l.getIntValue("id") == r.i("good_id")) line = l;
        if (line == null || line.getIntValue("article_id") != r.i("article_id")) return status(2, "订单里没有这件商品");
        if (line.getIntValue("pingfen") == 1) return status(2, "这件商品已评价过了");
        if (remark.isEmpty()) return status(2, "评价内容不能为空");
        JSONObject c = new JSONObject().fluentPut("article_id", line.getIntValue("article_id")).fluentPut("user_id", uid)
                .fluentPut("order_id", o.getIntValue("id")).fluentPut("seller_id", line.getIntValue("seller_id"))
                .fluentPut("user_name", r.o("ni_name").trim().isEmpty() ? u.getString("user_name") : r.o("ni_name").trim())
                .fluentPut("remark", remark).fluentPut("add_time", now());
        for (int k = 1; k <= 3; k++) c.put("point" + k, score(r.s("point" + k)));
        s.add("comments", c);
        line.put("pingfen", 1);
        boolean all = true;
        for (JSONObject l : s.rows(o.getJSONArray("lines"))) all &= l.getIntValue("pingfen") == 1;
        if (all) o.put("pingfen", 1);
        return status(1, "评价成功，感谢您的评价");
    }

    static double score(String v) {
        try {
            return Math.max(0, Math.min(5, Double.parseDouble(v.trim())));
        } catch (NumberFormatException e) {
            throw new Fail(400, "评分不正确");
        }
    }

    // ---------- 共用 ----------

    static JSONObject order(Shop s, int uid, int id) {
        JSONObject o = s.find("orders", "id", id);
        return o == null || o.getIntValue("user_id") != uid ? null : o;
    }

    /** 订单列表的分类：1 待付款、2 待发货、3 待收货、4 待评价。 */
    static boolean inKind(JSONObject o, int kind) {
        int st = o.getIntValue("status_id");
        boolean shipped = o.getIntValue("express_status_id") == 2;
        switch (kind) {
            case 1: return st == 1;
            case 2: return st == 2 && !shipped;
            case 3: return st == 2 && shipped;
            case 4: return st == 3 && o.getIntValue("pingfen") == 0;
            default: return false;
        }
    }

    static String statusText(JSONObject o) {
        switch (o.getIntValue("status_id")) {
            case 1: return "待付款";
            case 2: return o.getIntValue("express_status_id") == 2 ? "待收货" : "待发货";
            case 3: return "交易完成";
            default: return "已取消";
        }
    }

    /** 订单的商品按店铺分成包裹。 */
    static Map<Integer, List<JSONObject>> packages(Shop s, JSONObject o) {
        Map<Integer, List<JSONObject>> m = new LinkedHashMap<>();
        for (JSONObject l : s.rows(o.getJSONArray("lines"))) m.computeIfAbsent(l.getIntValue("seller_id"), k -> new ArrayList<>()).add(l);
        return m;
    }

    static JSONObject listRow(Shop s, JSONObject o) {
        List<JSONObject> lines = s.rows(o.getJSONArray("lines"));
        int n = 0;
        for (JSONObject l : lines) n += l.getIntValue("goods_num");
        Map<Integer, List<JSONObject>> p = packages(s, o);
        return copy(o, "id", "order_no", "order_amount", "add_time", "user_id", "payment_status", "pingfen")
                .fluentPut("seller_id", lines.get(0).getIntValue("seller_id")).fluentPut("seller_name", lines.get(0).getString("seller_name"))
                .fluentPut("goods_num", n).fluentPut("status", statusText(o)).fluentPut("title", "共" + p.size() + "个包裹")
                .fluentPut("img_url", lines.get(0).getString("img_url"));
    }

    static JSONObject detail(Shop s, JSONObject o) {
        JSONArray sellers = new JSONArray();
        int k = 0;
        for (Map.Entry<Integer, List<JSONObject>> e : packages(s, o).entrySet()) {
            JSONArray goods = new JSONArray();
            int rated = 1;
            for (JSONObject l : e.getValue()) {
                goods.add(copy(l, "id", "article_id", "title", "img_url", "real_price", "goods_num", "spec_text", "seller_id", "seller_name", "pingfen")
                        .fluentPut("order_id", o.getIntValue("id")).fluentPut("statuss", o.getIntValue("status_id")));
                rated &= l.getIntValue("pingfen");
            }
            sellers.add(new JSONObject().fluentPut("id", ++k).fluentPut("seller_id", e.getKey()).fluentPut("seller_name", s.sellerName(e.getKey()))
                    .fluentPut("title", "包裹" + k).fluentPut("status", o.getIntValue("status_id")).fluentPut("pingfen", rated).fluentPut("goods", goods));
        }
        boolean shipped = o.getIntValue("express_status_id") == 2;
        return copy(o, "id", "order_no", "add_time", "area", "address", "accept_name", "mobile", "pay_time", "real_amount", "express_fee",
                "order_amount", "is_invoice", "status_id", "payment_status", "express_status_id", "payment_id", "message", "user_id", "postid")
                .fluentPut("payment_way", PAYMENTS[o.getIntValue("payment_id")]).fluentPut("status", statusText(o))
                .fluentPut("point_all", "" + o.getIntValue("point_all")).fluentPut("tel", s.db.getString("service_tel"))
                .fluentPut("type_company", shipped ? o.getString("express_title") : "").fluentPut("type", o.getString("express_code"))
                .fluentPut("coupon_amount", o.getDoubleValue("coupon_amount")).fluentPut("sellers", sellers);
    }

    /** PayModel：付款页与成功页读的订单信息（real_amount 为应付金额）。 */
    static JSONObject payModel(JSONObject o) {
        return new JSONObject().fluentPut("id", o.getIntValue("id")).fluentPut("order_id", o.getIntValue("id"))
                .fluentPut("order_no", o.getString("order_no")).fluentPut("title", "趣市商城订单" + o.getString("order_no"))
                .fluentPut("remark", o.getString("message")).fluentPut("price", o.getDoubleValue("order_amount"))
                .fluentPut("real_amount", o.getDoubleValue("order_amount")).fluentPut("accept_name", o.getString("accept_name"))
                .fluentPut("address", o.getString("area") + " " + o.getString("address"));
    }
}
