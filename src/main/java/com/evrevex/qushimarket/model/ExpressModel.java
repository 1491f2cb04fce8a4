/*
 * Holds one shipping option with an id, fee, title and code, and implements Parcelable so it can
 * be passed in an Intent or Bundle. writeToParcel and CREATOR write and read the four fields in
 * the same order.
 */
package com.evrevex.qushimarket.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpressModel implements Parcelable {

    private int id;
    private double express_fee;
    private String title;
    private String express_code;

    public void setId(int id) {
        this.id = id;
    }

    public void setExpress_fee(double express_fee) {
        this.express_fee = express_fee;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExpress_code(String express_code) {
        this.express_code = express_code;
    }

    public int getId() {
        return id;
    }

    public double getExpress_fee() {
        return express_fee;
    }

    public String getTitle() {
        return title;
    }

    public String getExpress_code() {
        return express_code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, title, express_code, express_fee, and createFromParcel reads in exactly
        // this order, so changing one side alone mixes up the fields.
        dest.writeInt(this.id);
        dest.writeString(title);
        dest.writeString(express_code);
        dest.writeDouble(express_fee);
    }

    public static final Parcelable.Creator<ExpressModel> CREATOR = new Parcelable.Creator<ExpressModel>() {
        @Override
        public ExpressModel createFromParcel(Parcel source) {
            // Fields are assigned directly, which works because the creator is nested in the same
            // class.
            ExpressModel mExpressModel = new ExpressModel();
            mExpressModel.id = source.readInt();
            mExpressModel.title = source.readString();
            mExpressModel.express_code = source.readString();
            mExpressModel.express_fee = source.readDouble();
            return mExpressModel;
        }

        @Override
        public ExpressModel[] newArray(int size) {
            return new ExpressModel[0];
        }
    };
}
