/*
 * Holds a whole cart answer: totals for amount, express fee, points and quantity, the cart
 * contents as a list of SellerModel, and a goods_rec list of GoodsModel. Fields are set and read
 * through plain accessors with no checks, and no total is computed here from the lists.
 */
package com.evrevex.qushimarket.model;

import java.util.List;

/**
 * 购物车实体
 */
public class CartModel {
    /**
     * The amount fields are doubles set as given; this class does not derive real_amount or
     * payable_amount from order_amount and express_fee.
     */
    private double order_amount;
    private double express_fee;
    private int cart_id;
    private double real_amount;
    private double payable_amount;
    private int user_id;
    private int total_point;
    /**
     * total_quantity is stored as given, not counted from cart_list.
     */
    private int total_quantity;
    /**
     * Both lists stay null until set, so callers must handle null as well as an empty list.
     */
    private List<SellerModel> cart_list;
    private List<GoodsModel> goods_rec;

    public void setOrder_amount(double order_amount) {
        this.order_amount = order_amount;
    }

    public void setExpress_fee(double express_fee) {
        this.express_fee = express_fee;
    }

    public void setCart_id(int cart_id) {
        this.cart_id = cart_id;
    }

    public void setReal_amount(double real_amount) {
        this.real_amount = real_amount;
    }

    public void setPayable_amount(double payable_amount) {
        this.payable_amount = payable_amount;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setTotal_point(int total_point) {
        this.total_point = total_point;
    }

    public void setTotal_quantity(int total_quantity) {
        this.total_quantity = total_quantity;
    }

    public double getOrder_amount() {
        return order_amount;
    }

    public double getExpress_fee() {
        return express_fee;
    }

    public int getCart_id() {
        return cart_id;
    }

    public double getReal_amount() {
        return real_amount;
    }

    public double getPayable_amount() {
        return payable_amount;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getTotal_point() {
        return total_point;
    }

    public int getTotal_quantity() {
        return total_quantity;
    }

    public List<SellerModel> getCart_list() {
        return cart_list;
    }

    public void setCart_list(List<SellerModel> cart_list) {
        this.cart_list = cart_list;
    }

    public List<GoodsModel> getGoods_rec() {
        return goods_rec;
    }

    public void setGoods_rec(List<GoodsModel> goods_rec) {
        this.goods_rec = goods_rec;
    }
}
