/*
 * Holds one cart line as read from the server: the chosen goods and spec, quantity, prices, stock
 * and seller, plus two selection markers. Every field has a plain getter and setter with no
 * checks, so negative quantities or prices pass through unchanged, and String fields stay null
 * until set.
 */
package com.evrevex.qushimarket.model;

public class CartInfoModel {

    /**
     * id, goods_id and article_id are three separate ids, and this class does not relate them.
     */
    private int id;
    private int goods_id;
    private int article_id;
    private int quantity;
    private int user_id;
    private int point;
    /**
     * Prices are doubles, so totals built from them can carry binary rounding, as 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double user_price;
    private String goods_no;
    private String spec_text;
    private String title;
    private String img_url;
    private double sell_price;
    /**
     * Stored apart from quantity; nothing here caps quantity at stock_quantity.
     */
    private int stock_quantity;
    private int seller_id;
    /**
     * This boolean flag is reached through isChecked and setIsChecked and is independent of the
     * int is_check below; nothing in this class keeps the two in step.
     */
    private boolean isChecked;

    private int is_check; // 用于在商家商品列表中，判断 当前商家下因要下单而选择的商品


    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setGoods_no(String goods_no) {
        this.goods_no = goods_no;
    }

    public void setUser_price(double user_price) {
        this.user_price = user_price;
    }

    public void setSpec_text(String spec_text) {
        this.spec_text = spec_text;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSell_price(double sell_price) {
        this.sell_price = sell_price;
    }

    public void setStock_quantity(int stock_quantity) {
        this.stock_quantity = stock_quantity;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getGoods_no() {
        return goods_no;
    }

    public double getUser_price() {
        return user_price;
    }

    public String getSpec_text() {
        return spec_text;
    }

    public int getId() {
        return id;
    }

    public int getPoint() {
        return point;
    }

    public int getArticle_id() {
        return article_id;
    }

    public String getTitle() {
        return title;
    }

    public double getSell_price() {
        return sell_price;
    }

    public int getStock_quantity() {
        return stock_quantity;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public int getSeller_id() {
        return seller_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getIs_check() {
        return is_check;
    }

    public void setIs_check(int is_check) {
        this.is_check = is_check;
    }
}
