/*
 * Groups the cart lines of one seller as parsed from the cart list, with field names following the
 * JSON keys. The server's checked flag arrives as the int is_check. It is kept apart from the
 * boolean ischeck, which only setIscheck changes. cart_items holds CartInfoModel entries and stays
 * null until the parser or setCart_items fills it.
 */
package com.evrevex.qushimarket.model;

import java.util.List;

/**
 * One seller's group in the cart (cart_list), with that seller's goods lines.
 */
public class SellerModel {

    private int seller_id;
    private String seller_name;
    private String title;
    private int is_check;
    private boolean ischeck;
    private List<CartInfoModel> cart_items;

    public int getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIs_check() {
        return is_check;
    }

    public void setIs_check(int is_check) {
        this.is_check = is_check;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public List<CartInfoModel> getCart_items() {
        return cart_items;
    }

    public void setCart_items(List<CartInfoModel> cart_items) {
        this.cart_items = cart_items;
    }
}
