/*
 * Holds a community's floor plans. Each DataBean parcels its five fields in a fixed order:
 * huxingId, imgUrl, struct, name, district. Its Parcel constructor reads them back in that order,
 * so a plan picked on one screen arrives whole on the next.
 */
package com.pelbenor.imapic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of a community's floor plans (户型). The chosen DataBean goes to the invitation screens
 * as a Parcelable extra.
 */
public class DecorationHouseTypeDetailBean {

    public int success;
    public List<DataBean> Data;

    public static class DataBean implements Parcelable {

        public int huxingId;
        public String imgUrl;
        public String struct;
        public String name;
        public String district;

        public DataBean() {
        }

        /**
         * The reads must match writeToParcel one for one; a field added to only one side misreads
         * every field after it.
         */
        protected DataBean(Parcel in) {
            huxingId = in.readInt();
            imgUrl = in.readString();
            struct = in.readString();
            name = in.readString();
            district = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This writes the int first and then the four strings, the same sequence the Parcel
            // constructor consumes.
            dest.writeInt(huxingId);
            dest.writeString(imgUrl);
            dest.writeString(struct);
            dest.writeString(name);
            dest.writeString(district);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
