/*
 * Plain holder for one goods review as the server sends it. Field names follow the JSON keys so
 * the parser can bind them. add_time stays the server's text rather than a parsed date.
 */
package com.evrevex.qushimarket.model;

/**
 * One review of a goods item.
 */
public class CommentModel {

    private String user_name;
    private String remark;
    private double point1;
    private String add_time;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getPoint1() {
        return point1;
    }

    public void setPoint1(double point1) {
        this.point1 = point1;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
