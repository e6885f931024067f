/*
 * Models the order list in two row levels for an expandable multi-type list: each ResultBean is a
 * level-0 header of item type 0, and its OrderDetialsBean products are item-type-1 rows added
 * under it. Orders pass between screens by Java serialization and products by Parcel. Products
 * also implement Serializable so that a serialized order carries them along. PparasBean rides
 * inside products on both paths.
 */
package com.pelbenor.imapic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * My orders. Each order is a header row; its products are added to it as sub-item rows.
 */
public class OrderListBean {

    public boolean success;
    public String msg;
    public List<ResultBean> result;

    /**
     * An order, item type 0. The confirmation screen hands a list of them on as a Serializable
     * extra.
     */
    public static class ResultBean extends AbstractExpandableItem<ResultBean.OrderDetialsBean>
            implements MultiItemEntity, Serializable {

        public int orderID;
        public int userID;
        public int addressID;
        /** 1 for a normal order. */
        public int orderType;
        /** 1 unpaid, 2 in progress, 3 done, 4 closed. */
        public int orderStatus;
        /** Nonzero once reviewed. */
        public int isComment;
        public String brandName;
        public String createTime;
        public double price;
        public String itemCount;
        /**
         * Must hold Serializable elements, since the whole order is serialized; OrderDetialsBean
         * and its PparasBean list both are.
         */
        public List<OrderDetialsBean> orderDetials;

        @Override
        public int getItemType() {
            return 0;
        }

        /**
         * Level 0 puts every order at the top of the expansion tree; products declare no level.
         */
        @Override
        public int getLevel() {
            return 0;
        }

        /**
         * A product of an order, item type 1. The screens fill the fields from titleIndex on from
         * the order it belongs to. The review screen gets a list of them as parcelables.
         */
        public static class OrderDetialsBean implements MultiItemEntity, Parcelable, Serializable {

            public int id;
            public int userID;
            public int orderID;
            public int productID;
            public String productName;
            public String productImg;
            /** Unit price. */
            public double amount;
            public int quantity;
            public int orderStatus;
            public int isComment;
            public String createTime;
            public List<PparasBean> pparas;
            /** The review typed on the review screen. */
            public String comment;
            /** Index of the order in the list the screen shows. */
            public int titleIndex;
            /** True on the last product of an order, which shows the order's totals. */
            public boolean isTotal;
            /**
             * These are parcelled like the other fields, so the figures the screen filled in still
             * reach the review screen.
             */
            public int totalCount;
            public double totalSum;
            public int parentOrderId;
            public double parentPrice;
            /** 99 for a group-buying order. */
            public int parentOrderType;
            public double dBDiscount;

            public OrderDetialsBean() {
            }

            /**
             * Reads fields in exactly the order writeToParcel writes them. A Parcel has no keys,
             * so adding, removing or reordering a field on one side only shifts every later value,
             * for example a double read where an int was written.
             */
            protected OrderDetialsBean(Parcel in) {
                id = in.readInt();
                userID = in.readInt();
                orderID = in.readInt();
                productID = in.readInt();
                productName = in.readString();
                productImg = in.readString();
                amount = in.readDouble();
                quantity = in.readInt();
                orderStatus = in.readInt();
                isComment = in.readInt();
                createTime = in.readString();
                // Pairs with writeTypedList in writeToParcel and builds each element with
                // PparasBean.CREATOR.
                pparas = in.createTypedArrayList(PparasBean.CREATOR);
                comment = in.readString();
                titleIndex = in.readInt();
                // A boolean travels as one byte: true is written as 1, and any nonzero byte reads
                // back as true.
                isTotal = in.readByte() != 0;
                totalCount = in.readInt();
                totalSum = in.readDouble();
                parentOrderId = in.readInt();
                parentPrice = in.readDouble();
                parentOrderType = in.readInt();
                dBDiscount = in.readDouble();
            }

            /**
             * Writes all twenty-one fields in declaration order.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeInt(userID);
                dest.writeInt(orderID);
                dest.writeInt(productID);
                dest.writeString(productName);
                dest.writeString(productImg);
                dest.writeDouble(amount);
                dest.writeInt(quantity);
                dest.writeInt(orderStatus);
                dest.writeInt(isComment);
                dest.writeString(createTime);
                dest.writeTypedList(pparas);
                dest.writeString(comment);
                dest.writeInt(titleIndex);
                dest.writeByte((byte) (isTotal ? 1 : 0));
                dest.writeInt(totalCount);
                dest.writeDouble(totalSum);
                dest.writeInt(parentOrderId);
                dest.writeDouble(parentPrice);
                dest.writeInt(parentOrderType);
                dest.writeDouble(dBDiscount);
            }

            /**
             * Returns 0 because no field holds a file descriptor, so no special contents flag is
             * needed.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Android finds this public static field by the name CREATOR to rebuild products from
             * a Parcel; renaming it breaks unparcelling.
             */
            public static final Creator<OrderDetialsBean> CREATOR = new Creator<OrderDetialsBean>() {
                @Override
                public OrderDetialsBean createFromParcel(Parcel in) {
                    // Each call reads one product, so the Parcel's position must start at that
                    // product's first int.
                    return new OrderDetialsBean(in);
                }

                @Override
                public OrderDetialsBean[] newArray(int size) {
                    // Returns an array of nulls of the given size for the framework to fill.
                    return new OrderDetialsBean[size];
                }
            };

            /**
             * Type 1 tells the adapter to draw a product row rather than an order header.
             */
            @Override
            public int getItemType() {
                return 1;
            }

            /** A chosen product parameter: its group name and value. */
            public static class PparasBean implements Parcelable, Serializable {

                public String parentName;
                public String paras;

                public PparasBean() {
                }

                /**
                 * Reads the two strings in the order writeToParcel writes them: parentName, then
                 * paras.
                 */
                protected PparasBean(Parcel in) {
                    parentName = in.readString();
                    paras = in.readString();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(parentName);
                    dest.writeString(paras);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Used by the product's createTypedArrayList call to rebuild each parameter.
                 */
                public static final Creator<PparasBean> CREATOR = new Creator<PparasBean>() {
                    @Override
                    public PparasBean createFromParcel(Parcel in) {
                        return new PparasBean(in);
                    }

                    @Override
                    public PparasBean[] newArray(int size) {
                        return new PparasBean[size];
                    }
                };
            }
        }
    }
}
