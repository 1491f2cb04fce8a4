/*
 * Holds money figures and a friend count as plain fields with getters and setters. Nothing here
 * relates pre_money, total_money, zhuanprofit and kezhuanmoney to each other; each double reads
 * back exactly as set, or 0.0 if never set.
 */
package com.evrevex.qushimarket.model;

public class ProfitModel {

    /**
     * totalFriends is the only camelCase field among these models, and its accessors follow that
     * name as written.
     */
    private int totalFriends;
    private double pre_money;
    private double total_money;
    private String salt;
    private double zhuanprofit;
    private double kezhuanmoney;

    public int getTotalFriends() {
        return totalFriends;
    }

    public void setTotalFriends(int totalFriends) {
        this.totalFriends = totalFriends;
    }

    public double getPre_money() {
        return pre_money;
    }

    public void setPre_money(double pre_money) {
        this.pre_money = pre_money;
    }

    public double getTotal_money() {
        return total_money;
    }

    public void setTotal_money(double total_money) {
        this.total_money = total_money;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public double getZhuanprofit() {
        return zhuanprofit;
    }

    public void setZhuanprofit(double zhuanprofit) {
        this.zhuanprofit = zhuanprofit;
    }

    public double getKezhuanmoney() {
        return kezhuanmoney;
    }

    public void setKezhuanmoney(double kezhuanmoney) {
        this.kezhuanmoney = kezhuanmoney;
    }
}
