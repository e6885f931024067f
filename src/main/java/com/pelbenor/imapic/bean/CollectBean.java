/*
 * Holds one page of collected products. Each ResultBean can pass between screens because it writes
 * every field, isSelect included, to a Parcel and its Parcel constructor reads them back in the
 * same order. That order is id, productName, photoUrl, price, discount, discountStr, andriodAr,
 * isVRGoods, isSelect, and both methods must keep it.
 */
package com.pelbenor.imapic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of collected products, one page. A chosen ResultBean goes back to the invitation screen
 * in a Parcelable list; isSelect is local state of that chooser.
 */
public class CollectBean {

    public boolean success;
    public List<ResultBean> result;

    public static class ResultBean implements Parcelable {

        public int id;
        public String productName;
        public String photoUrl;
        public double price;
        public double discount;
        public String discountStr;
        public String andriodAr;
        /**
         * 1 when the product has a 3D model.
         */
        public int isVRGoods;
        public boolean isSelect;

        public ResultBean() {
        }

        /**
         * This constructor mirrors writeToParcel exactly; if one side gains or reorders a field,
         * every later value is misread.
         */
        protected ResultBean(Parcel in) {
            id = in.readInt();
            productName = in.readString();
            photoUrl = in.readString();
            price = in.readDouble();
            discount = in.readDouble();
            discountStr = in.readString();
            andriodAr = in.readString();
            isVRGoods = in.readInt();
            // isSelect is parcelled too, so an item chosen on one screen is still marked selected
            // when it arrives; it is stored as one byte, 1 for true.
            isSelect = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(productName);
            dest.writeString(photoUrl);
            dest.writeDouble(price);
            dest.writeDouble(discount);
            dest.writeString(discountStr);
            dest.writeString(andriodAr);
            dest.writeInt(isVRGoods);
            dest.writeByte((byte) (isSelect ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * This static field is needed to rebuild the beans when the Parcelable list is read back;
         * newArray only allocates a typed array.
         */
        public static final Creator<ResultBean> CREATOR = new Creator<ResultBean>() {
            @Override
            public ResultBean createFromParcel(Parcel in) {
                return new ResultBean(in);
            }

            @Override
            public ResultBean[] newArray(int size) {
                return new ResultBean[size];
            }
        };
    }
}
