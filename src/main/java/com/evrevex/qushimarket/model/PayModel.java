/*
 * Carries one payable order or recharge between screens as a Parcelable, so an activity can read
 * it back with getParcelableExtra("pay"). The protected Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, and CREATOR ties the two together for the platform.
 * The pay screens read order_no and real_amount for display, order_id for the balance request, and
 * title, remark and price for the Alipay order string.
 */
package com.evrevex.qushimarket.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The order (or recharge) to pay, handed from screen to screen as the extra "pay".
 */
public class PayModel implements Parcelable {

    private int id;
    private int order_id;
    private String order_no;
    private String title;
    private String remark;
    private double price;
    private double real_amount;
    private String accept_name;
    private String address;

    public PayModel() {
    }

    /**
     * Must read the same types in the same order as writeToParcel. Adding, removing or moving a
     * field on one side only shifts every later read and yields wrong values.
     */
    protected PayModel(Parcel in) {
        id = in.readInt();
        order_id = in.readInt();
        order_no = in.readString();
        title = in.readString();
        remark = in.readString();
        price = in.readDouble();
        real_amount = in.readDouble();
        accept_name = in.readString();
        address = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(order_id);
        dest.writeString(order_no);
        dest.writeString(title);
        dest.writeString(remark);
        dest.writeDouble(price);
        dest.writeDouble(real_amount);
        dest.writeString(accept_name);
        dest.writeString(address);
    }

    /**
     * Must be public, static and named CREATOR so the platform can find it when unpacking the
     * extra; without it the object cannot be rebuilt from the parcel.
     */
    public static final Creator<PayModel> CREATOR = new Creator<PayModel>() {
        @Override
        public PayModel createFromParcel(Parcel in) {
            return new PayModel(in);
        }

        @Override
        public PayModel[] newArray(int size) {
            return new PayModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getReal_amount() {
        return real_amount;
    }

    public void setReal_amount(double real_amount) {
        this.real_amount = real_amount;
    }

    public String getAccept_name() {
        return accept_name;
    }

    public void setAccept_name(String accept_name) {
        this.accept_name = accept_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
