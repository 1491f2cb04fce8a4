package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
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
 * 商城服务替身（测试用）：home.ashx、category.ashx、goods.ashx、cart.ashx、coupon.ashx 的各 action。
 */
class GoodsActions {

    static JSONObject home(Shop s, String action, Req r) {
        if (!action.equals("home")) throw new Fail(404, "未知的 action：" + action);
        JSONObject h = (JSONObject) s.db.getJSONObject("home").clone();
        JSONArray rec = new JSONArray();
        for (Object id : h.getJSONArray("goods_rec")) rec.add(s.goodsRow(s.goods((Integer) id)));
        h.put("goods_rec", rec);
        h.put("version", UserActions.version(s));
        return new JSONObject().fluentPut("home", h);
    }

    static JSONObject category(Shop s, String action, Req r) {
        if (!action.equals("category")) throw new Fail(404, "未知的 action：" + action);
        return new JSONObject().fluentPut("category", s.table("categories"));
    }

    static JSONObject goods(Shop s, String action, Req r) {
        switch (action) {
            case "goods_list": {
                int uid = r.i("user_id"), cat = r.i("category_id"), order = r.i("orderby");
                String keyword = r.o("keyword").trim();
                double from = Shop.parseAmount(r.o("sprice")), to = Shop.parseAmount(r.o("eprice"));
                Set<Integer> cats = cat == 0 ? null : categoryAndBelow(s, cat);
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject g : s.rows("goods")) {
                    double price = g.getDoubleValue("sell_price");
                    if (cats != null && !cats.contains(g.getIntValue("category_id"))) continue;
                    if (!keyword.isEmpty() && !g.getString("title").toLowerCase().contains(keyword.toLowerCase())
                            && !categoryTitle(s, g.getIntValue("category_id")).contains(keyword)) continue;
                    if ((from > 0 && price < from) || (to > 0 && price > to)) continue;
                    found.add(g);
                }
                Comparator<JSONObject> c;
                switch (order) {
                    case 1: c = Comparator.comparingInt((JSONObject g) -> g.getIntValue("id")).reversed(); break;
                    case 2: c = Comparator.comparingDouble(g -> g.getDoubleValue("sell_price")); break;
                    case 3: c = Comparator.comparingDouble((JSONObject g) -> g.getDoubleValue("sell_price")).reversed(); break;
                    case 4: c = Comparator.comparingInt((JSONObject g) -> sales(s, g)).reversed(); break;
                    case 5: c = Comparator.comparingInt(g -> sales(s, g)); break;
                    default: c = Comparator.comparingInt(g -> g.getIntValue("id"));
                }
                found.sort(c);
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject g : found) rows.add(s.goodsRow(g));
                return Shop.page(r, "goods_list", rows).fluentPut("cartcount", cartCount(s, uid));
            }
            case "goods_like": {   // 猜你喜欢：卖得最多的 6 件
                List<JSONObject> all = s.rows("goods");
                all.sort(Comparator.comparingInt((JSONObject g) -> sales(s, g)).reversed());
                JSONArray a = new JSONArray();
                for (JSONObject g : all.subList(0, Math.min(6, all.size()))) a.add(s.goodsRow(g));
                return new JSONObject().fluentPut("goods_list", a);
            }
            case "goods_key":
                return new JSONObject().fluentPut("key_list", s.table("hot_keys"));
            case "goods_detail":
                return new JSONObject().fluentPut("goods_detail", detail(s, r.i("id"), r.i("user_id")));
            case "add_good_like": {   // 收藏 / 取消收藏
                int uid = r.i("user_id"), id = r.i("good_id");
                if (s.user(uid) == null || s.goods(id) == null) return status(2, "收藏失败");
                for (JSONObject f : s.rows("favourites", "user_id", uid))
                    if (f.getIntValue("article_id") == id) {
                        s.table("favourites").remove(f);
                        return status(3, "已取消收藏");
                    }
                s.table("favourites").add(new JSONObject().fluentPut("user_id", uid).fluentPut("article_id", id).fluentPut("add_time", now()));
                return status(1, "收藏成功");
            }
            case "good_like_list": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject f : newest(s.rows("favourites", "user_id", r.i("user_id"))))
                    l.add(s.goodsRow(s.goods(f.getIntValue("article_id"))));
                return Shop.page(r, "goods_list", l);
            }
            case "good_history_list": {   // 曾经购买：已付款或已完成订单里的商品，新的在前，不重复
                List<JSONObject> l = new ArrayList<>();
                Set<Integer> seen = new HashSet<>();
                for (JSONObject o : newest(s.rows("orders", "user_id", r.i("user_id"))))
                    if (o.getIntValue("payment_status") == 2 || o.getIntValue("status_id") == 3)
                        for (JSONObject line : s.rows(o.getJSONArray("lines")))
                            if (seen.add(line.getIntValue("article_id")))
                                l.add(s.goodsRow(s.goods(line.getIntValue("article_id"))).fluentPut("add_time", o.getString("add_time")));
                return Shop.page(r, "goods_list", l);
            }
            case "goods_comment": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject c : newest(s.rows("comments", "article_id", r.i("article_id")))) l.add(commentRow(c));
                return Shop.page(r, "comment_list", l);
            }
            case "goods_add_comment":
                return OrderActions.comment(s, r);
            default:
                throw new Fail(404, "未知的 action：" + action);
        }
    }

    static JSONObject detail(Shop s, int id, int uid) {
        JSONObject g = s.goods(id);
        if (g == null) throw new Fail(404, "商品不存在");
        int seller = g.getIntValue("seller_id");
        JSONObject sellerRow = s.find("sellers", "id", seller);
        List<JSONObject> comments = newest(s.rows("comments", "article_id", id));
        JSONArray latest = new JSONArray();
        for (JSONObject c : comments.subList(0, Math.min(3, comments.size()))) latest.add(commentRow(c));
        JSONArray albums = new JSONArray();
        for (int k = 1; k <= 3; k++) {
            String path = "/upload/goods/" + id + "_" + k + ".jpg";
            albums.add(new JSONObject().fluentPut("id", id * 10 + k).fluentPut("article_id", id).fluentPut("original_path", path)
                    .fluentPut("thumb_path", path).fluentPut("remark", ""));
        }
        JSONArray like = new JSONArray();
        for (JSONObject o : s.rows("goods"))
            if (o != g && o.getIntValue("category_id") / 10 == g.getIntValue("category_id") / 10) like.add(s.goodsRow(o));
        JSONArray spec = new JSONArray();
        if (g.getJSONArray("skus") != null) {
            JSONArray items = new JSONArray();
            for (JSONObject k : s.rows(g.getJSONArray("skus")))
                items.add(new JSONObject().fluentPut("spec_id", k.getIntValue("goods_id")).fluentPut("article_id", id)
                        .fluentPut("parent_id", 1).fluentPut("title", k.getString("title")).fluentPut("img_url", Shop.img(g)));
            spec.add(new JSONObject().fluentPut("spec_id", 1).fluentPut("article_id", id)
                    .fluentPut("title", g.getString("spec_title")).fluentPut("goods_spec_item", items));
        }
        boolean collected = false;
        for (JSONObject f : s.rows("favourites", "user_id", uid)) collected |= f.getIntValue("article_id") == id;
        double[] score = sellerScores(s, seller);
        int sold = s.sold(id);
        return new JSONObject().fluentPut("id", id).fluentPut("goods_id", 0).fluentPut("title", g.getString("title"))
                .fluentPut("sell_price", g.getDoubleValue("sell_price")).fluentPut("market_price", g.getDoubleValue("market_price"))
                .fluentPut("service", g.getString("service")).fluentPut("acceptance", "支持七天无理由退换货")
                .fluentPut("avatar", sellerRow == null ? "" : sellerRow.getString("avatar")).fluentPut("point", g.getIntValue("point"))
                .fluentPut("seller_id", seller).fluentPut("seller_name", s.sellerName(seller))
                .fluentPut("seller_point1", String.format("%.1f", score[0])).fluentPut("seller_point2", String.format("%.1f", score[1]))
                .fluentPut("seller_point3", String.format("%.1f", score[2])).fluentPut("seller_points", latest)
                .fluentPut("monthSaleCount", g.getIntValue("month_sales") + sold).fluentPut("totalSaleCount", g.getIntValue("sales") + sold)
                .fluentPut("totalSellerPoint", comments.size()).fluentPut("img_url", Shop.img(g))
                .fluentPut("cart_num", cartCount(s, uid)).fluentPut("iscollect", collected)
                .fluentPut("goods_albums", albums).fluentPut("goods_like", like).fluentPut("goods_spec", spec)
                .fluentPut("chengnuo", s.table("chengnuo"));
    }

    /** 店铺三项评分：该店商品评价的平均分，没有评价时 5.0。 */
    static double[] sellerScores(Shop s, int seller) {
        double[] sum = new double[3];
        int n = 0;
        for (JSONObject c : s.rows("comments")) {
            JSONObject g = s.goods(c.getIntValue("article_id"));
            if (g == null || g.getIntValue("seller_id") != seller) continue;
            n++;
            for (int k = 0; k < 3; k++) sum[k] += c.getDoubleValue("point" + (k + 1));
        }
        for (int k = 0; k < 3; k++) sum[k] = n == 0 ? 5.0 : sum[k] / n;
        return sum;
    }

    static JSONObject commentRow(JSONObject c) {
        return copy(c, "id", "article_id", "user_id", "user_name", "remark", "point1", "point2", "point3", "add_time");
    }

    static int sales(Shop s, JSONObject g) {
        return g.getIntValue("sales") + s.sold(g.getIntValue("id"));
    }

    static Set<Integer> categoryAndBelow(Shop s, int id) {
        Set<Integer> ids = new HashSet<>();
        for (JSONObject one : s.rows("categories"))
            for (JSONObject two : Shop.rows(one.getJSONArray("category_two")))
                for (JSONObject three : Shop.rows(two.getJSONArray("category_three")))
                    if (id == one.getIntValue("id") || id == two.getIntValue("id") || id == three.getIntValue("id"))
                        ids.add(three.getIntValue("id"));
        return ids;
    }

    static String categoryTitle(Shop s, int id) {
        for (JSONObject one : s.rows("categories"))
            for (JSONObject two : Shop.rows(one.getJSONArray("category_two")))
                for (JSONObject three : Shop.rows(two.getJSONArray("category_three")))
                    if (three.getIntValue("id") == id) return three.getString("title");
        return "";
    }

    // ---------- 购物车 ----------

    static final Set<String> CART = Set.of("cart_add", "cart_list", "cart_list_buy", "cart_del", "cart_del_all", "cart_updatte",
            "cart_update_check", "cart_update_seller", "cart_update_check_users");

    static JSONObject cart(Shop s, String action, Req r) {
        if (!CART.contains(action)) throw new Fail(404, "未知的 action：" + action);
        int uid = r.i("user_id");
        if (action.equals("cart_list")) return new JSONObject().fluentPut("cart", cartModel(s, uid, s.rows("cart", "user_id", uid)));
        if (action.equals("cart_list_buy"))
            return new JSONObject().fluentPut("cart", cartModel(s, uid, selected(s, uid, r.o("article_ids"))));
        if (action.equals("cart_del_all")) {
            s.table("cart").removeAll(s.rows("cart", "user_id", uid));
            return status(1, "清空购物车成功");
        }
        if (action.equals("cart_update_check_users") || action.equals("cart_update_seller")) {
            int check = r.i("check") == 1 ? 1 : 0;
            int seller = action.equals("cart_update_seller") ? r.i("seller_id") : -1;
            for (JSONObject l : s.rows("cart", "user_id", uid))
                if (seller < 0 || s.goods(l.getIntValue("article_id")).getIntValue("seller_id") == seller) l.put("is_check", check);
            return status(1, "操作成功");
        }
        int article = r.i("article_id"), goodsId = r.i("goods_id");
        JSONObject line = null;
        for (JSONObject l : s.rows("cart", "user_id", uid))
            if (l.getIntValue("article_id") == article && l.getIntValue("goods_id") == goodsId) line = l;
        switch (action) {
            case "cart_add": {
                JSONObject g = s.goods(article);
                int quantity = quantity(r.s("quantity"));
                if (s.user(uid) == null || g == null || Shop.sku(g, goodsId) == null || quantity < 1) return status(2, "加入购物车失败");
                if (line == null)
                    s.add("cart", new JSONObject().fluentPut("user_id", uid).fluentPut("article_id", article).fluentPut("goods_id", goodsId)
                            .fluentPut("quantity", quantity).fluentPut("is_check", 1));
                else line.put("quantity", line.getIntValue("quantity") + quantity);
                return status(1, "" + cartCount(s, uid));
            }
            case "cart_update_check":
                if (line == null) return status(2, "购物车里没有这件商品");
                line.put("is_check", r.i("check") == 1 ? 1 : 0);
                return status(1, "操作成功");
            case "cart_updatte": {
                int quantity = quantity(r.s("quantity"));
                if (line == null || quantity < 1) return status(2, "更新购物车失败");
                line.put("quantity", quantity);
                return status(1, fmt(cartModel(s, uid, s.rows("cart", "user_id", uid)).getDoubleValue("real_amount")));
            }
            case "cart_del":
                if (line == null) return status(2, "删除购物车失败");
                s.table("cart").remove(line);
                return status(1, "删除购物车成功").fluentPut("carts", cartModel(s, uid, s.rows("cart", "user_id", uid)));
            default:
                throw new Fail(404, "未知的 action：" + action);
        }
    }

    static int quantity(String q) {
        try {
            return Integer.parseInt(q.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int cartCount(Shop s, int uid) {
        int n = 0;
        for (JSONObject l : s.rows("cart", "user_id", uid)) n += l.getIntValue("quantity");
        return n;
    }

    /** 结算的购物车行：勾选的行；article_ids（"12,15,"）不空时再限于这些商品。 */
    static List<JSONObject> selected(Shop s, int uid, String articleIds) {
        Set<String> ids = new HashSet<>();
        for (String id : articleIds.split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : s.rows("cart", "user_id", uid))
            if (x.getIntValue("is_check") == 1 && (ids.isEmpty() || ids.contains("" + x.getIntValue("article_id")))) l.add(x);
        return l;
    }

    /** CartModel：按店铺分组；每行的勾选同时给 is_check（购物车页读）与 isChecked（结算读）。 */
    static JSONObject cartModel(Shop s, int uid, List<JSONObject> lines) {
        Map<Integer, JSONObject> sellers = new LinkedHashMap<>();
        double checked = 0;
        int points = 0, count = 0;
        for (JSONObject l : lines) {
            JSONObject g = s.goods(l.getIntValue("article_id"));
            JSONObject k = Shop.sku(g, l.getIntValue("goods_id"));
            int seller = g.getIntValue("seller_id"), q = l.getIntValue("quantity"), check = l.getIntValue("is_check");
            JSONObject group = sellers.computeIfAbsent(seller, id -> new JSONObject().fluentPut("seller_id", id)
                    .fluentPut("seller_name", s.sellerName(id)).fluentPut("is_check", 1).fluentPut("cart_items", new JSONArray()));
            group.put("title", "包裹" + sellers.size());
            if (check != 1) group.put("is_check", 0);
            group.getJSONArray("cart_items").add(new JSONObject().fluentPut("id", l.getIntValue("id")).fluentPut("user_id", uid)
                    .fluentPut("article_id", g.getIntValue("id")).fluentPut("goods_id", l.getIntValue("goods_id"))
                    .fluentPut("title", g.getString("title")).fluentPut("img_url", Shop.img(g))
                    .fluentPut("sell_price", k.getDoubleValue("sell_price")).fluentPut("user_price", k.getDoubleValue("sell_price"))
                    .fluentPut("spec_text", k.getString("title")).fluentPut("point", g.getIntValue("point"))
                    .fluentPut("goods_no", "SN" + g.getIntValue("id") + "-" + l.getIntValue("goods_id")).fluentPut("stock_quantity", 999)
                    .fluentPut("seller_id", seller).fluentPut("quantity", q).fluentPut("is_check", check).fluentPut("isChecked", check == 1));
            count += q;
            if (check == 1) {
                checked += q * k.getDoubleValue("sell_price");
                points += q * g.getIntValue("point");
            }
        }
        JSONArray rec = new JSONArray();
        for (Object id : s.db.getJSONObject("home").getJSONArray("goods_rec")) rec.add(s.goodsRow(s.goods((Integer) id)));
        checked = money(checked);
        return new JSONObject().fluentPut("cart_list", new JSONArray(new ArrayList<>(sellers.values()))).fluentPut("goods_rec", rec)
                .fluentPut("cart_id", uid).fluentPut("user_id", uid).fluentPut("order_amount", checked).fluentPut("express_fee", 0.0)
                .fluentPut("real_amount", checked).fluentPut("payable_amount", checked).fluentPut("total_point", points)
                .fluentPut("total_quantity", count);
    }

    // ---------- 优惠券 ----------

    static JSONObject coupon(Shop s, String action, Req r) {
        if (!action.equals("coupon_list") && !action.equals("select_coupon")) throw new Fail(404, "未知的 action：" + action);
        int uid = r.i("user_id");
        switch (action) {
            case "coupon_list": {
                int st = r.i("status");
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject c : s.rows("coupons", "user_id", uid)) if (c.getIntValue("status") == st) l.add(couponRow(c));
                return Shop.page(r, "coupon_list", l);
            }
            case "select_coupon": {
                JSONArray a = new JSONArray();
                for (JSONObject c : s.rows("coupons", "user_id", uid)) if (c.getIntValue("status") == 0) a.add(couponRow(c));
                return new JSONObject().fluentPut("coupon_list", a);
            }
            default:
                throw new Fail(404, "未知的 action：" + action);
        }
    }

    static JSONObject couponRow(JSONObject c) {
        return copy(c, "id", "type_id", "title", "img_url", "amount", "user_id", "status", "remark", "add_time", "use_time", "pass_time");
    }
}
