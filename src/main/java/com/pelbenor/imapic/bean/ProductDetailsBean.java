/*
 * Mirrors the product-details answer: a success flag and one result holding the product, its
 * brand, stores, reviews, attributes and formats. Only the store type can go through a Parcel; the
 * other nested types are plain field holders. ProDescBean sits in the outer class, so its name is
 * ProductDetailsBean.ProDescBean and not a member of ResultBean.
 */
package com.pelbenor.imapic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A product's details with its brand, stores, latest review and description images. */
public class ProductDetailsBean {

    public boolean success;
    public ResultBean result;

    public static class ResultBean {

        public int id;
        public String productName;
        public double price;
        public double discount;
        public double discountPrice;
        public List<String> productPhotos;
        public int brandId;
        public String brandName;
        public String brandLogo;
        public List<String> brandStyleList;
        public String categoryName;
        /**
         * Declared as ArrayList, not List, because an Intent's Parcelable-list extra takes an
         * ArrayList, so the list can be handed over as it is.
         */
        public ArrayList<BrandAddressBean> brandAddress;
        public boolean isCollect;
        public boolean isProduct;
        public int commentCount;
        public List<LastCommentBean> lastComment;
        /** JSON array text of description images; the screen parses it into proDescList. */
        public String proDesc;
        public List<ProDescBean> proDescList;
        public String modelShow;
        public String androidar;
        public List<ProductAttributeBean> productAttribute;
        public List<ProFormatsBean> proFormats;

        /** A store of the brand; handed to the map screen as a Parcelable list. */
        public static class BrandAddressBean implements Parcelable {
            public String address;
            public String phone;
            public String cityName;
            public double latitude;
            public double longitude;

            public BrandAddressBean() {
            }

            /**
             * Reads in the exact order writeToParcel writes: address, phone and cityName, then
             * latitude and longitude. Adding or reordering a field means changing both methods
             * together, or values land in the wrong fields.
             */
            protected BrandAddressBean(Parcel in) {
                address = in.readString();
                phone = in.readString();
                cityName = in.readString();
                latitude = in.readDouble();
                longitude = in.readDouble();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(address);
                dest.writeString(phone);
                dest.writeString(cityName);
                dest.writeDouble(latitude);
                dest.writeDouble(longitude);
            }

            /**
             * 0 because none of the written fields is a file descriptor.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Parcel uses CREATOR to rebuild stores on the receiving side; newArray returns an
             * array of the given size filled with nulls.
             */
            public static final Creator<BrandAddressBean> CREATOR = new Creator<BrandAddressBean>() {
                @Override
                public BrandAddressBean createFromParcel(Parcel in) {
                    return new BrandAddressBean(in);
                }

                @Override
                public BrandAddressBean[] newArray(int size) {
                    return new BrandAddressBean[size];
                }
            };
        }

        public static class LastCommentBean {
            public String nickname;
            public String faceImage;
            public String content;
            public String modifiedDate;
        }

        public static class ProductAttributeBean {
            public String attrName;
            public float attrValue;
        }

        public static class ProFormatsBean {
            public String propName;
            public String propValue;
        }
    }

    public static class ProDescBean {
        public int width;
        public int height;
        public int index;
        public String description;
        public String url;
    }
}
