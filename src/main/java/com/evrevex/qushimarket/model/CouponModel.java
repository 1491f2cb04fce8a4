/*
 * Holds one coupon's id, type, title, image, amount, owner, status, remark and three time strings,
 * each with a plain getter and setter. It implements Parcelable, and describeContents returns 0,
 * meaning its parcel holds no special objects such as file descriptors.
 */
package com.evrevex.qushimarket.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponModel implements Parcelable {

    /**
     * Every field carries a leading underscore, so the accessors are named get_id, set_id and so
     * on.
     */
    private int _id;
    private int _type_id;
    private String _title;
    private String _img_url;
    /**
     * The amount is a double set as given, with no range check.
     */
    private double _amount;
    private int _user_id;
    /**
     * Status is a byte, so only -128 to 127 fit, and a wider int value would need a cast that
     * wraps.
     */
    private byte _status;
    private String _remark;
    /**
     * Times are kept as the strings received; nothing here parses or compares them.
     */
    private String _add_time;
    private String _use_time;
    private String _pass_time;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int get_type_id() {
        return _type_id;
    }

    public void set_type_id(int _type_id) {
        this._type_id = _type_id;
    }

    public String get_title() {
        return _title;
    }

    public void set_title(String _title) {
        this._title = _title;
    }

    public String get_img_url() {
        return _img_url;
    }

    public void set_img_url(String _img_url) {
        this._img_url = _img_url;
    }

    public double get_amount() {
        return _amount;
    }

    public void set_amount(double _amount) {
        this._amount = _amount;
    }

    public int get_user_id() {
        return _user_id;
    }

    public void set_user_id(int _user_id) {
        this._user_id = _user_id;
    }

    public byte get_status() {
        return _status;
    }

    public void set_status(byte _status) {
        this._status = _status;
    }

    public String get_remark() {
        return _remark;
    }

    public void set_remark(String _remark) {
        this._remark = _remark;
    }

    public String get_add_time() {
        return _add_time;
    }

    public void set_add_time(String _add_time) {
        this._add_time = _add_time;
    }

    public String get_use_time() {
        return _use_time;
    }

    public void set_use_time(String _use_time) {
        this._use_time = _use_time;
    }

    public String get_pass_time() {
        return _pass_time;
    }

    public void set_pass_time(String _pass_time) {
        this._pass_time = _pass_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
