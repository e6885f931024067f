package com.pelbenor.imapic.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Cart contents grouped by brand. Screens also build these by hand for the order confirmation
 * screen, which receives them as a Serializable extra.
 */
public class ProductBean {

    public List<ResultBean> result;

    /** Brand header row (item type 0); its expandable children are the brand's products. */
    public static class ResultBean extends AbstractExpandableItem<ResultBean.ProductsBean>
            implements MultiItemEntity, Serializable {

        public int brandId;
        public String brandName;
        public boolean isSelect;
        public List<ProductsBean> products = new ArrayList<>();

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public int getLevel() {
            return 0;
        }

        /** Product row (item type 1). */
        public static class ProductsBean implements MultiItemEntity, Serializable {

            /** Cart entry id (0 for products not taken from the cart). */
            public int id;
            public int productId;
            public String productName;
            public String productImage;
            public double price;
            public double discount;
            public int number;
            public boolean isSelect;
            public boolean isActiveProduct;
            /** Comma-separated parameter ids of a group-buy product. */
            public String ParaIds;
            public List<ProductParasesBean> productParases = new ArrayList<>();
            /** Set on the last product of a brand on the confirmation screen. */
            public boolean isTotal;
            public int totalCount;
            public double totalSum;

            @Override
            public int getItemType() {
                return 1;
            }

            /** A chosen specification value. */
            public static class ProductParasesBean implements Serializable {
                public int id;
                public String name;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
