package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static shopserver.Shop.fmt;

/**
 * 商城服务替身（测试用）：应用打开的网页，由数据现做的简单 HTML。
 * 商品链接调用 WebActivity 的 JS 接口 jsObj.HtmlcallJava2_id / HtmlcallJava2_keywords；
 * 规格页调用 GoodsDetailActivity 的 control.toastMessage（立即购买）与 control.toCartGoodsId（加入购物车后）。
 * 找不到的页面返回 null（404）。
 */
class Pages {

    static String page(Shop s, String path) {
        Matcher m;
        if (path.equals("/mobile/shop.aspx")) return goodsPage(s, "全部商品", s.rows("goods"), true);
        if (path.equals("/mobile/hot_shop.aspx")) {
            List<JSONObject> l = s.rows("goods");
            l.sort(Comparator.comparingInt((JSONObject g) -> GoodsActions.sales(s, g)).reversed());
            return goodsPage(s, "热销榜", l, false);
        }
        if (path.equals("/mobile/new_shop.aspx")) {
            List<JSONObject> l = s.rows("goods");
            l.sort(Comparator.comparing((JSONObject g) -> g.getString("add_time")).reversed());
            return goodsPage(s, "新品速递", l, false);
        }
        if ((m = match("/mobile/content/(\\d+)\\.aspx", path)) != null) {
            JSONObject c = s.db.getJSONObject("contents").getJSONObject(m.group(1));
            return c == null ? null : html(c.getString("title"), "<p>" + esc(c.getString("body")) + "</p>");
        }
        if ((m = match("/mobile/goods_contents/(\\d+)\\.aspx", path)) != null) {
            JSONObject g = s.goods(Integer.parseInt(m.group(1)));
            if (g == null) return null;
            StringBuilder b = new StringBuilder("<p>" + esc(g.getString("content")) + "</p>");
            for (int k = 1; k <= 3; k++) b.append("<img src=\"/upload/goods/").append(g.getIntValue("id")).append("_").append(k).append(".jpg\">");
            return html(g.getString("title"), b.toString());
        }
        if ((m = match("/mobile/store/(\\d+)\\.aspx", path)) != null) {
            int seller = Integer.parseInt(m.group(1));
            if (s.find("sellers", "id", seller) == null) return null;
            return goodsPage(s, s.sellerName(seller), s.rows("goods", "seller_id", seller), false);
        }
        if ((m = match("/goods_show/(\\d+)/(\\d+)\\.aspx", path)) != null) {
            JSONObject g = s.goods(Integer.parseInt(m.group(1)));
            return g == null ? null : specPage(g, Integer.parseInt(m.group(2)));
        }
        return null;
    }

    private static String goodsPage(Shop s, String title, List<JSONObject> goods, boolean keywords) {
        StringBuilder b = new StringBuilder();
        if (keywords) {
            b.append("<p>");
            for (Object k : s.table("hot_keys"))
                b.append("<a class=\"tag\" href=\"javascript:void(0)\" onclick=\"window.jsObj.HtmlcallJava2_keywords('")
                        .append(esc((String) k)).append("')\">").append(esc((String) k)).append("</a> ");
            b.append("</p>");
        }
        b.append("<ul>");
        for (JSONObject g : goods)
            b.append("<li><a href=\"javascript:void(0)\" onclick=\"window.jsObj.HtmlcallJava2_id('").append(g.getIntValue("id"))
                    .append("')\"><img src=\"").append(Shop.img(g)).append("\">").append(esc(g.getString("title")))
                    .append(" <b>¥").append(fmt(g.getDoubleValue("sell_price"))).append("</b></a></li>");
        return html(title, b.append("</ul>").toString());
    }

    private static String specPage(JSONObject g, int userId) {
        int id = g.getIntValue("id");
        StringBuilder b = new StringBuilder("<p><b id=\"price\">¥" + fmt(g.getDoubleValue("sell_price")) + "</b></p><p>"
                + esc(g.getString("spec_title") == null ? "规格" : g.getString("spec_title")) + "：</p><p>");
        List<JSONObject> skus = Shop.rows(g.getJSONArray("skus"));
        if (skus.isEmpty()) skus.add(Shop.sku(g, 0).fluentPut("title", "默认"));
        for (JSONObject k : skus)
            b.append("<button class=\"spec\" onclick=\"pick(this,").append(k.getIntValue("goods_id")).append(",")
                    .append(k.getDoubleValue("sell_price")).append(",'").append(esc(k.getString("title"))).append("')\">")
                    .append(esc(k.getString("title"))).append("</button> ");
        b.append("</p><p><button onclick=\"buy()\">立即购买</button> <button onclick=\"cart()\">加入购物车</button></p>")
                .append("<script>var sel=null,A=").append(id).append(",U=").append(userId).append(";")
                .append("function pick(el,id,price,text){sel={id:id,price:price,text:text};")
                .append("var bs=document.getElementsByClassName('spec');for(var i=0;i<bs.length;i++)bs[i].style.background='';")
                .append("el.style.background='#f95d4a';document.getElementById('price').innerHTML='¥'+price.toFixed(2);}")
                .append("function buy(){if(!sel){alert('请选择规格');return;}window.control.toastMessage(sel.id+'-'+sel.price+'-'+sel.text);}")
                .append("function cart(){if(!sel){alert('请选择规格');return;}if(U==0){window.control.toCartGoodsId();return;}")
                .append("var x=new XMLHttpRequest();x.open('GET','/api/app/cart.ashx?action=cart_add&article_id='+A+'&goods_id='+sel.id+'&user_id='+U+'&quantity=1');")
                .append("x.onload=function(){window.control.toCartGoodsId();};x.send();}</script>");
        return html(g.getString("title"), b.toString());
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:8px}img{width:64px;height:64px;margin:4px}"
                + "li{list-style:none;margin:6px 0}a{color:#333;text-decoration:none}.tag{padding:2px 6px;border:1px solid #ccc}"
                + "button{padding:6px 10px;margin:2px}</style></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String t) {
        return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
