/*
 * Holds one goods entry: seller, image, id, title, two prices and an add time, each in a private
 * field with a plain getter and setter. No method computes, checks or converts anything, so every
 * value reads back exactly as set, and unset fields stay null, 0 or 0.0.
 */
package com.evrevex.qushimarket.model;

public class GoodsModel {

    private String seller_name;
    private String img_url;
    private int id;
    /**
     * sell_price and market_price are separate doubles; nothing here ties one to the other or
     * keeps either non-negative.
     */
    private double sell_price;
    private String title;
    private double market_price;
    private int seller_id;
    /**
     * add_time is kept as raw text; no date parsing happens here.
     */
    private String add_time;

    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSell_price(double sell_price) {
        this.sell_price = sell_price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMarket_price(double market_price) {
        this.market_price = market_price;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public int getId() {
        return id;
    }

    public double getSell_price() {
        return sell_price;
    }

    public String getTitle() {
        return title;
    }

    public double getMarket_price() {
        return market_price;
    }

    public int getSeller_id() {
        return seller_id;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
