/*
 * Delivery address record that writes itself to a Parcel field by field; the reading constructor
 * and writeToParcel must use the same order and types.
 */
package com.evrevex.qushimarket.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address; area holds "province city district", address the detail.
 */
public class AddressModel implements Parcelable {

    private int id;
    private String name;
    private String mobile;
    private String tel;
    private String area;
    private String address;
    /**
     * AddressListAdapter shows the default marker only when this is 1.
     */
    private int is_default;

    public AddressModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, name, mobile, tel, area,
     * address, is_default. A new field must go in the same place in both.
     */
    protected AddressModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        mobile = in.readString();
        tel = in.readString();
        area = in.readString();
        address = in.readString();
        is_default = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; Parcel writes null strings and reads them back as null.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(tel);
        dest.writeString(area);
        dest.writeString(address);
        dest.writeInt(is_default);
    }

    /**
     * Required static field through which Android rebuilds instances from a Parcel.
     */
    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        @Override
        public AddressModel[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new AddressModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }
}
