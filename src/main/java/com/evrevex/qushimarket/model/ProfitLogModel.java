/*
 * Same shape as the points record, but value is a double, so fractions such as 12.5 gained or -3.2
 * converted fit. A value of exactly 0 falls on the "converted" side of the rule above. The other
 * fields stay the server's strings, named after its JSON keys.
 */
package com.evrevex.qushimarket.model;

/**
 * One earnings record: value > 0 gained, otherwise converted.
 */
public class ProfitLogModel {

    private String avatar;
    private String user_name;
    private String add_time;
    private String remark;
    private double value;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
