/*
 * Holds the data shown before an order is submitted: an address record, a user amount, express
 * options, a real amount, points and coupon fields. Every field has a plain getter and setter, and
 * nothing is calculated, so real_amount is never reduced by coupon_amount or point here.
 */
package com.evrevex.qushimarket.model;

import java.util.ArrayList;

public class SubmitOrderInfoModel {


    /**
     * Null until setAddress_book runs; the AddressModel is stored by reference.
     */
    private AddressModel address_book;

    private double user_amount;

    /**
     * Typed as ArrayList, not List, so the setter takes only an ArrayList or a subclass; the
     * getter returns that same object.
     */
    private ArrayList<ExpressModel> express_list;
    private double real_amount;

    private int coupon_num;

    private int point;

    /**
     * coupon_num and is_coupon are ints and coupon_amount a double; they are set independently and
     * none is derived from another.
     */
    private double coupon_amount;

    private int is_coupon;

    public int getIs_coupon() {
        return is_coupon;
    }

    public void setIs_coupon(int is_coupon) {
        this.is_coupon = is_coupon;
    }

    public double getCoupon_amount() {
        return coupon_amount;
    }

    public void setCoupon_amount(double coupon_amount) {
        this.coupon_amount = coupon_amount;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getCoupon_num() {
        return coupon_num;
    }

    public void setCoupon_num(int coupon_num) {
        this.coupon_num = coupon_num;
    }

    public void setUser_amount(double user_amount) {
        this.user_amount = user_amount;
    }

    public AddressModel getAddress_book() {
        return address_book;
    }

    public void setAddress_book(AddressModel address_book) {
        this.address_book = address_book;
    }

    public void setExpress_list(ArrayList<ExpressModel> express_list) {
        this.express_list = express_list;
    }

    public double getUser_amount() {
        return user_amount;
    }

    public ArrayList<ExpressModel> getExpress_list() {
        return express_list;
    }

    public double getReal_amount() {
        return real_amount;
    }

    public void setReal_amount(double real_amount) {
        this.real_amount = real_amount;
    }
}
