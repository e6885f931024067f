package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * My collected products, in the 3D editor menu.
 */
public class MenuMyCollectionProductBean {

    public DataBean Data;

    public static class DataBean {

        public List<ListBean> List;
    }

    public static class ListBean {

        public String ProductName;
        public String ProductImg;
        public double ProdcutPrice;
        /** Discount label; empty when there is no discount. */
        public String DiscountStr;
        /** Multiplier applied to the price when there is a discount. */
        public double DiscountPrice;
    }
}
