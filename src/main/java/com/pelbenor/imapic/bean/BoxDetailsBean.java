package com.pelbenor.imapic.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Reply of a box's detail: the box and its products.
 */
public class BoxDetailsBean {

    public int success;
    public DataBean Data;

    public static class DataBean {

        public int boxId;
        public String boxName;
        public String boxImage;
        /**
         * Share page URL.
         */
        public String pelbenor;
        /**
         * 1 collected, 0 not.
         */
        public int IsCollect;
        public List<ProductListBean> ProductList;

        /**
         * Product row; the screen sets ItemType (0 left, 1 right layout) before showing it.
         */
        public static class ProductListBean implements MultiItemEntity {

            public int ItemType;
            public int ProductId;
            public String ProductName;
            public String SkuName;
            public String Image;
            public double Price;
            public double Discount;
            public String DiscountStr;

            @Override
            public int getItemType() {
                return ItemType;
            }
        }
    }
}
