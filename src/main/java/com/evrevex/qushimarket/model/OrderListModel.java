/*
 * Holds one row of an order list: order id and number, amount, goods count, status, payment
 * status, seller and user ids, one image and title, and a rating. Each field has a getter and
 * setter that pass the value through unchanged; nothing is derived or checked, and unset fields
 * stay null or 0.
 */
package com.evrevex.qushimarket.model;

public class OrderListModel {

    private String img_url;
    private String seller_name;
    private int id;
    /**
     * order_amount is one double for the whole row; no per-item price is kept here to rebuild it
     * from.
     */
    private double order_amount;
    private int goods_num;
    /**
     * status is text while payment_status is an int; the two are set independently.
     */
    private String status;
    private int seller_id;
    private int user_id;
    private String add_time;
    private int payment_status;
    private String order_no;

    /**
     * Only one title and one img_url are held per row, even when goods_num is greater than one.
     */
    private String title;

    // rating
    private int pingfen;

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder_amount(double order_amount) {
        this.order_amount = order_amount;
    }

    public void setGoods_num(int goods_num) {
        this.goods_num = goods_num;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setPayment_status(int payment_status) {
        this.payment_status = payment_status;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public int getId() {
        return id;
    }

    public double getOrder_amount() {
        return order_amount;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public String getStatus() {
        return status;
    }

    public int getSeller_id() {
        return seller_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getAdd_time() {
        return add_time;
    }

    public int getPayment_status() {
        return payment_status;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPingfen() {
        return pingfen;
    }

    public void setPingfen(int pingfen) {
        this.pingfen = pingfen;
    }
}
