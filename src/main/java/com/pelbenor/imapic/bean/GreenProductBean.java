/*
 * Describes the products of a green-land case: data gives a buy count and a list of groups, and
 * each product in a group carries its name, photo, chosen parameter ids, names and image, its
 * price and discount, and its activity tags.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Products of a green-land case, in one product group.
 */
public class GreenProductBean {

    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {

        public int buyNum;
        public List<ProductListBean> productList;
    }

    public static class ProductListBean {

        /**
         * The products of this group; the group carries nothing else.
         */
        public List<ProsBean> pros;
    }

    public static class ProsBean {

        public int id;
        public String productName;
        public String photoUrl;
        public String paraIds;
        public String paraNames;
        public String paraImg;
        public double price;
        /** 0 when the product has no discount price. */
        public double discount;
        public ActiveInfoBean activeInfo;
    }

    public static class ActiveInfoBean {

        public List<ActiveTagsBean> activeTags;
    }

    public static class ActiveTagsBean {

        public String tagName;
    }
}
