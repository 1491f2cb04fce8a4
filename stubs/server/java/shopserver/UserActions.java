/*
 * Maps each action string for the user, address, settings, notice and red-packet calls onto the
 * in-memory tables of a Shop and answers with status objects, throwing Fail with 404 for any
 * unknown action. Several actions depend on each other through state kept on Shop: codes stored in
 * smsCodes by send_verify_sms_code are checked with takeCode during registration, password reset
 * and mobile binding. The two branches of verify_useruame must run in order, because the first
 * adds the user name to resetVerified and the second only sets a password for a name found there.
 * Notices are handed out one per call from the front of each user's queue. Red-packet prizes cycle
 * through the reds rows using a per-user red_count.
 */
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import shopserver.Shop.Fail;
import shopserver.Shop.Req;

import static shopserver.Shop.fmt;
import static shopserver.Shop.money;
import static shopserver.Shop.now;
import static shopserver.Shop.status;

/**
 * 商城服务替身（测试用）：users.ashx、address.ashx、setting.ashx、notice.ashx、red.ashx 的各 action。
 */
class UserActions {

    private static final Random random = new Random();

    static JSONObject users(Shop s, String action, Req r) {
        switch (action) {
            case "send_verify_sms_code": {
                String mobile = r.s("mobile").trim();
                if (!Shop.isMobile(mobile)) return status(2, "手机号码格式不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                s.smsCodes.put(mobile, code);
                // 短信网关的替身：验证码只记在日志里，测试从 ShopServer.smsCode 读取
                System.out.println("[短信] " + mobile + " 验证码：" + code);
                return status(1, "验证码已发送，请注意查收");
            }
            case "register_mobile": {
                String mobile = r.s("mobile").trim(), password = r.s("password"), salt = r.o("salt").trim();
                if (!Shop.isMobile(mobile)) return status(2, "手机号码格式不正确");
                if (byName(s, mobile) != null) return status(4, "该手机号已注册");
                if (password.length() < 6) return status(5, "密码不能少于6位");
                JSONObject inviter = null;
                if (!salt.isEmpty()) {
                    for (JSONObject u : s.rows("users")) if (salt.equalsIgnoreCase(u.getString("salt"))) inviter = u;
                    if (inviter == null) return status(6, "邀请码不存在");
                }
                if (!s.takeCode(mobile, r.s("code"))) return status(3, "验证码错误");
                JSONObject u = s.add("users", new JSONObject().fluentPut("user_name", mobile).fluentPut("mobile", mobile)
                        .fluentPut("password", password).fluentPut("nick_name", "").fluentPut("role_name", "普通会员")
                        .fluentPut("amount", 0.0).fluentPut("inviter", inviter == null ? 0 : inviter.getIntValue("id"))
                        .fluentPut("is_bank", 0).fluentPut("avatar", "").fluentPut("free_shake", 1).fluentPut("red_chances", 3)
                        .fluentPut("add_time", now()));
                u.put("salt", String.format("QS%04d", u.getIntValue("id")));
                if (inviter != null) s.notice(inviter.getIntValue("id"), 3, "您邀请的好友 " + mobile + " 已注册成为会员");
                return status(1, "" + u.getIntValue("id"));
            }
            case "login": {
                String name = r.s("user_name").trim(), password = r.s("password");
                JSONObject u = byName(s, name);
                if (u == null || !password.equals(u.getString("password"))) return status(2, "用户名或密码错误");
                return status(1, "" + u.getIntValue("id"));
            }
            case "verify_useruame":
                if (r.p.containsKey("mobile_code")) {        // 找回密码第一步：核对手机与验证码，回答用户名
                    String mobile = r.s("mobile").trim();
                    JSONObject u = byMobile(s, mobile);
                    if (u == null) return status(2, "该手机号未注册");
                    if (!s.takeCode(mobile, r.s("mobile_code"))) return status(2, "验证码错误");
                    s.resetVerified.add(u.getString("user_name"));
                    return status(1, u.getString("user_name"));
                } else {                                     // 第二步：为已核对过的用户设新密码
                    String name = r.s("username"), password = r.s("password");
                    JSONObject u = byName(s, name);
                    if (u == null || !s.resetVerified.contains(name)) return status(2, "请先验证手机号码");
                    u.put("password", password);
                    s.resetVerified.remove(name);
                    return status(1, "密码修改成功，请用新密码登录");
                }
            case "bind_mobile": {
                JSONObject u = s.user(r.i("user_id"));
                String mobile = r.s("mobile").trim();
                if (u == null) return status(4, "请先登录");
                if (!Shop.isMobile(mobile)) return status(2, "手机号码格式不正确");
                JSONObject other = byMobile(s, mobile);
                if (other != null && other != u) return status(3, "该手机号已被绑定");
                if (!s.takeCode(mobile, r.s("code"))) return status(2, "验证码错误");
                u.put("mobile", mobile);
                return status(1, "绑定成功");
            }
            case "user": {
                JSONObject u = s.user(r.i("user_id"));
                return new JSONObject().fluentPut("userinfo", u == null ? null : userInfo(s, u));
            }
            case "user_profile": {
                JSONObject u = s.user(r.i("user_id"));
                if (u == null) return status(2, "请先登录");
                String[] bank = {"shenfenzheng", "bank_name", "bank_account", "bank_no"};
                boolean changed = false;
                for (String k : bank) changed |= !r.s(k).equals(u.getString(k) == null ? "" : u.getString(k));
                u.put("nick_name", r.s("nick_name"));
                for (String k : bank) u.put(k, r.s(k));
                if (changed) u.put("is_bank", 1);            // 银行信息改过：重新审核（审核通过为 2）
                return status(1, changed ? "修改成功，银行信息审核中" : "修改成功");
            }
            case "user_avatar_crop": {
                JSONObject u = s.user(r.i("user_id"));
                if (u == null) throw new Fail(404, "用户不存在");
                byte[] jpeg;
                try {
                    jpeg = Base64.getMimeDecoder().decode(r.s("avatar"));
                } catch (IllegalArgumentException e) {
                    throw new Fail(400, "头像数据不正确");
                }
                if (jpeg.length == 0) throw new Fail(400, "头像数据为空");
                String path = "/upload/avatar/" + u.getIntValue("id") + "_" + (s.uploads.size() + 1) + ".jpg";
                s.uploads.put(path, jpeg);
                u.put("avatar", path);
                return status(1, path);
            }
            case "point": {
                int uid = r.i("user_id");
                if (s.user(uid) == null) return new JSONObject();
                int[] p = s.points(uid);
                return new JSONObject().fluentPut("point_log", new JSONObject().fluentPut("now_point", p[0])
                        .fluentPut("use_point", p[1]).fluentPut("total_point", p[2]));
            }
            case "point_log": {
                List<JSONObject> l = new ArrayList<>();
                JSONObject u = s.user(r.i("user_id"));
                if (u != null) for (JSONObject x : newest(s.rows("point_logs", "user_id", u.getIntValue("id"))))
                    l.add(logRow(u, x).fluentPut("value", x.getIntValue("value")));
                return Shop.page(r, "point_log", l);
            }
            case "ProfitModel": {
                JSONObject u = s.user(r.i("user_id"));
                if (u == null) return status(0, "请先登录");
                double[] p = s.profits(u.getIntValue("id"));
                JSONObject res = p[0] > 0 ? status(2, "可转收益" + fmt(p[0]) + "元") : status(1, "暂无可转成余额的收益");
                return res.fluentPut("ProfitModel", new JSONObject().fluentPut("totalFriends", friends(s, u).size())
                        .fluentPut("pre_money", p[1]).fluentPut("total_money", p[0]).fluentPut("salt", u.getString("salt"))
                        .fluentPut("zhuanprofit", p[2]).fluentPut("kezhuanmoney", p[0]));
            }
            case "profit_amount": {
                JSONObject u = s.user(r.i("user_id"));
                if (u == null) return status(2, "请先登录");
                double v = Shop.parseAmount(r.s("profit")), have = s.profits(u.getIntValue("id"))[0];
                if (v <= 0) return status(2, "请输入正确的金额");
                if (v > have) return status(3, "转换金额不能大于当前收益" + fmt(have) + "元");
                s.addProfit(u.getIntValue("id"), 0, u.getIntValue("id"), -v, "收益转成余额");
                s.changeBalance(u, v, "收益转入余额" + fmt(v) + "元");
                return status(1, fmt(s.profits(u.getIntValue("id"))[0]));
            }
            case "profit_log": {
                int type = r.i("type_id");
                List<JSONObject> l = new ArrayList<>();
                JSONObject u = s.user(r.i("user_id"));
                if (u != null) for (JSONObject x : newest(s.rows("profit_logs", "user_id", u.getIntValue("id"))))
                    if (x.getIntValue("type_id") == type) {
                        JSONObject from = s.user(x.getIntValue("from_user"));
                        l.add(logRow(from == null ? u : from, x).fluentPut("value", x.getDoubleValue("value")));
                    }
                return Shop.page(r, "point_log", l);
            }
            case "goods_friend": {
                JSONObject u = s.user(r.i("user_id"));
                JSONArray a = new JSONArray();
                if (u != null) for (JSONObject f : friends(s, u))
                    a.add(new JSONObject().fluentPut("id", f.getIntValue("id")).fluentPut("user_name", f.getString("user_name"))
                            .fluentPut("nick_name", f.getString("nick_name")).fluentPut("avatar", f.getString("avatar"))
                            .fluentPut("add_time", f.getString("add_time")));
                return new JSONObject().fluentPut("good_friend_list", a);
            }
            case "amount_recharge": {
                JSONObject u = s.user(r.i("user_id"));
                if (u == null) return status(2, "请先登录");
                double v = Shop.parseAmount(r.s("amount"));
                int pay = r.i("payment_id");
                if (v <= 0) return status(2, "请输入正确的充值金额");
                if (pay != 3 && pay != 4) return status(3, "请选择支付方式");
                // 充值单建好即为未付：支付宝、微信的替身从不回告到账
                JSONObject c = s.add("recharges", new JSONObject().fluentPut("user_id", u.getIntValue("id")).fluentPut("amount", v)
                        .fluentPut("payment_id", pay).fluentPut("is_get", 0).fluentPut("add_time", now()));
                c.put("order_no", "R" + Shop.today() + String.format("%04d", c.getIntValue("id")));
                return status(1, "充值订单已提交，请完成支付").fluentPut("pay", new JSONObject().fluentPut("id", c.getIntValue("id"))
                        .fluentPut("order_id", c.getIntValue("id")).fluentPut("order_no", c.getString("order_no"))
                        .fluentPut("title", "余额充值").fluentPut("remark", "余额充值" + fmt(v) + "元")
                        .fluentPut("price", v).fluentPut("real_amount", v));
            }
            case "amount_cash": {
                JSONObject u = s.user(r.i("user_id"));
                if (u == null) return status(2, "请先登录");
                if (u.getIntValue("is_bank") != 2) return status(3, "请先绑定银行信息并通过审核");
                double v = Shop.parseAmount(r.s("amount"));
                if (v <= 0) return status(2, "请输入正确的提现金额");
                if (v > u.getDoubleValue("amount")) return status(2, "余额不足");
                s.add("amount_logs", new JSONObject().fluentPut("user_id", u.getIntValue("id")).fluentPut("title", "提现" + fmt(v) + "元")
                        .fluentPut("types", 1).fluentPut("is_get", 0).fluentPut("amount", v).fluentPut("add_time", now()));
                s.changeBalance(u, -v, "申请提现" + fmt(v) + "元");
                return status(1, fmt(u.getDoubleValue("amount")));
            }
            case "amount_log": {   // 支出：购物（types 0）与提现（types 1，is_get 0 处理中 / 1 失败 / 2 成功）
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject x : newest(s.rows("amount_logs", "user_id", r.i("user_id"))))
                    l.add(copy(x, "id", "title", "types", "is_get", "amount", "add_time"));
                return Shop.page(r, "amount_log", l);
            }
            case "income_log": {   // 收入：充值单（is_get 1 = 已到账）
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject x : newest(s.rows("recharges", "user_id", r.i("user_id"))))
                    l.add(copy(x, "id", "amount", "is_get", "add_time").fluentPut("title", x.getString("order_no")).fluentPut("types", 2));
                return Shop.page(r, "amount_log", l);
            }
            default:
                throw new Fail(404, "未知的 action：" + action);
        }
    }

    static JSONObject address(Shop s, String action, Req r) {
        switch (action) {
            case "address_list": {
                JSONArray a = new JSONArray();
                for (JSONObject x : s.rows("addresses", "user_id", r.i("user_id"))) a.add(addressRow(x));
                return new JSONObject().fluentPut("address_list", a);
            }
            case "address_add": {
                int id = r.i("id"), uid = r.i("user_id");
                String ok = id == 0 ? "添加成功" : "修改成功", no = id == 0 ? "添加失败" : "修改失败";
                if (s.user(uid) == null) return status(2, no);
                JSONObject a = id == 0 ? new JSONObject().fluentPut("user_id", uid) : s.find("addresses", "id", id);
                if (a == null || a.getIntValue("user_id") != uid) return status(2, no);
                String name = r.s("receiver_name").trim(), mobile = r.s("receiver_mobile").trim(), detail = r.s("receiver_address").trim();
                String province = r.o("receiver_province").trim(), city = r.o("receiver_city").trim(), district = r.o("receiver_area").trim();
                // 修改时不重选地区，三项为空：保留原地区
                if (province.isEmpty() && city.isEmpty() && district.isEmpty() && id != 0) {
                    province = a.getString("province");
                    city = a.getString("city");
                    district = a.getString("district");
                }
                if (name.isEmpty() || mobile.isEmpty() || detail.isEmpty() || province.isEmpty()) return status(2, no);
                a.fluentPut("name", name).fluentPut("mobile", mobile).fluentPut("tel", r.o("receiver_tel").trim())
                        .fluentPut("province", province).fluentPut("city", city).fluentPut("district", district)
                        .fluentPut("address", detail);
                List<JSONObject> mine = s.rows("addresses", "user_id", uid);
                boolean isDefault = "1".equals(r.o("is_default").trim()) || mine.isEmpty() || (mine.size() == 1 && id != 0);
                if (isDefault) for (JSONObject x : mine) x.put("is_default", 0);
                a.put("is_default", isDefault ? 1 : a.getIntValue("is_default"));
                if (id == 0) s.add("addresses", a);
                return status(1, ok);
            }
            default:
                throw new Fail(404, "未知的 action：" + action);
        }
    }

    static JSONObject setting(Shop s, String action, Req r) {
        switch (action) {
            case "version":
                return new JSONObject().fluentPut("version", version(s));
            case "feedback": {
                String content = r.s("content").trim();
                if (content.isEmpty()) return status(2, "内容不能为空");
                s.feedback.add(content);
                return status(1, "感谢您的反馈，我们会尽快处理");
            }
            default:
                throw new Fail(404, "未知的 action：" + action);
        }
    }

    /** 每条通知只发一次：取出队首；没有时 status 0。 */
    static JSONObject notice(Shop s, String action, Req r) {
        if (!action.equals("notice")) throw new Fail(404, "未知的 action：" + action);
        List<JSONObject> q = s.notices.get(r.i("user_id"));
        if (q == null || q.isEmpty()) return status(0, "");
        return new JSONObject().fluentPut("success", q.remove(0));
    }

    /**
     * 摇红包：每人有若干次摇奖机会（red_chances）与可能的一次免费摇奖（free_shake，可选积分或现金）。
     * 奖品按 seed 的 reds 顺序轮流（每人一个计数）；金额为 0 的一项是没摇到。
     * grab_red：没摇到 status 1，不能摇 status 2，摇到 status 3 并带 red。
     */
    static JSONObject red(Shop s, String action, Req r) {
        switch (action) {
            case "login_red": {
                JSONObject u = s.user(r.i("user_id"));
                if (u == null) return status(0, "登录后即可摇红包");
                if (u.getIntValue("free_shake") > 0) return status(1, "您有一次免费摇奖机会，请选择奖励：积分或现金红包");
                return status(0, "今天还有" + u.getIntValue("red_chances") + "次摇奖机会");
            }
            case "grab_red": {
                JSONObject u = s.user(r.i("user_id"));
                int type = r.i("type_id");
                JSONObject res;
                if (u == null) {
                    res = status(2, "请先登录");
                } else {
                    boolean free = type > 0 && u.getIntValue("free_shake") > 0;
                    if (!free && u.getIntValue("red_chances") <= 0) {
                        res = status(2, "今天的摇奖机会已用完，明天再来吧");
                    } else {
                        if (free) u.put("free_shake", u.getIntValue("free_shake") - 1);
                        else u.put("red_chances", u.getIntValue("red_chances") - 1);
                        res = grab(s, u, free ? type : 0);
                    }
                }
                boolean hasFree = u != null && u.getIntValue("free_shake") > 0;
                return res.fluentPut("red_text", new JSONObject().fluentPut("isfree", hasFree ? 1 : 0)
                        .fluentPut("free_text", hasFree ? "您有一次免费摇奖机会，请选择奖励：积分或现金红包" : ""));
            }
            case "get_red_history": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject x : newest(s.rows("red_logs", "user_id", r.i("user_id"))))
                    l.add(copy(x, "id", "title", "content", "img_url", "amount", "user_amount", "is_get", "add_time"));
                return Shop.page(r, "red_list", l);
            }
            default:
                throw new Fail(404, "未知的 action：" + action);
        }
    }

    /** type 0 普通摇（现金）、1 免费摇积分、2 免费摇现金；免费摇奖必中。 */
    private static JSONObject grab(Shop s, JSONObject u, int type) {
        List<JSONObject> reds = s.rows("reds");
        for (int tries = 0; tries < reds.size(); tries++) {
            int n = u.getIntValue("red_count");
            u.put("red_count", n + 1);
            JSONObject p = reds.get(n % reds.size());
            boolean win = type == 1 ? p.getIntValue("point") > 0 : p.getDoubleValue("amount") > 0;
            if (!win && type == 0) return status(1, "很遗憾，没有摇到红包，再接再厉");
            if (!win) continue;
            int uid = u.getIntValue("id");
            JSONObject log = new JSONObject().fluentPut("user_id", uid).fluentPut("title", p.getString("title"))
                    .fluentPut("img_url", p.getString("img_url")).fluentPut("is_get", 1).fluentPut("add_time", now());
            String text;
            if (type == 1) {
                s.addPoint(uid, p.getIntValue("point"), "摇红包获得积分");
                text = "恭喜您摇到" + p.getIntValue("point") + "积分";
                log.fluentPut("amount", 0.0).fluentPut("content", text);
            } else {
                double v = p.getDoubleValue("amount");
                s.changeBalance(u, v, "摇红包获得" + fmt(v) + "元");
                text = p.getString("content") + "：" + fmt(v) + "元";
                log.fluentPut("amount", v).fluentPut("content", text);
            }
            log.put("user_amount", u.getDoubleValue("amount"));
            s.add("red_logs", log);
            return status(3, text).fluentPut("red", copy(log, "id", "title", "content", "img_url", "amount", "user_amount", "is_get", "add_time"));
        }
        return status(1, "很遗憾，没有摇到红包，再接再厉");
    }

    // ---------- 共用 ----------

    static JSONObject version(Shop s) {
        JSONObject v = s.db.getJSONObject("version");
        String name = "qushimarket_" + v.getString("app_version") + ".apk";
        return new JSONObject().fluentPut("app_version", v.getString("app_version")).fluentPut("app_name", name)
                .fluentPut("app_path", "http://203.0.113.10/upload/app/" + name).fluentPut("app_remark", v.getString("app_remark"));
    }

    static JSONObject byName(Shop s, String name) {
        for (JSONObject u : s.rows("users")) if (name.equals(u.getString("user_name")) || name.equals(u.getString("mobile"))) return u;
        return null;
    }

    static JSONObject byMobile(Shop s, String mobile) {
        for (JSONObject u : s.rows("users")) if (mobile.equals(u.getString("mobile"))) return u;
        return null;
    }

    static List<JSONObject> friends(Shop s, JSONObject u) {
        return s.rows("users", "inviter", u.getIntValue("id"));
    }

    static JSONObject userInfo(Shop s, JSONObject u) {
        int uid = u.getIntValue("id");
        JSONObject i = copy(u, "id", "user_name", "nick_name", "mobile", "shenfenzheng", "bank_name", "bank_account", "bank_no",
                "avatar", "amount", "exp", "salt", "role_name", "is_bank", "sex", "qq", "area", "address");
        i.put("point", s.points(uid)[0]);
        int[] kinds = new int[5];
        for (JSONObject o : s.rows("orders", "user_id", uid)) for (int k = 1; k <= 4; k++) if (OrderActions.inKind(o, k)) kinds[k]++;
        return i.fluentPut("payment_num", kinds[1]).fluentPut("express_num", kinds[2]).fluentPut("ship_num", kinds[3])
                .fluentPut("order_pinglun_num", kinds[4]).fluentPut("order_status_num", s.rows("orders", "user_id", uid).size())
                .fluentPut("collect_num", s.rows("favourites", "user_id", uid).size());
    }

    static JSONObject addressRow(JSONObject a) {
        return copy(a, "id", "name", "mobile", "tel", "address", "is_default")
                .fluentPut("area", a.getString("province") + " " + a.getString("city") + " " + a.getString("district"));
    }

    private static JSONObject logRow(JSONObject who, JSONObject x) {
        return new JSONObject().fluentPut("avatar", who.getString("avatar")).fluentPut("user_name", who.getString("user_name"))
                .fluentPut("add_time", x.getString("add_time")).fluentPut("remark", x.getString("remark"));
    }

    static List<JSONObject> newest(List<JSONObject> l) {
        Collections.reverse(l);
        return l;
    }

    static JSONObject copy(JSONObject from, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) if (from.get(k) != null) o.put(k, from.get(k));
        return o;
    }
}
