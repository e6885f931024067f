package com.pelbenor.imapic.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/** Products on the wish list, grouped by brand. */
public class WishProductBean {

    public boolean success;
    public List<ResultBean> result;

    /** Brand header row (item type 0); its expandable children are productLists. */
    public static class ResultBean extends AbstractExpandableItem<ResultBean.ProductListsBean>
            implements MultiItemEntity {

        public String brandName;
        public boolean isSelect;
        public List<ProductListsBean> productLists;

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public int getLevel() {
            return 0;
        }

        /** Product row (item type 1); url is the page the buy button opens. */
        public static class ProductListsBean implements MultiItemEntity {
            public int id;
            public String productName;
            public String photoUrl;
            public double price;
            public int number;
            public String url;
            public boolean isSelect;

            @Override
            public int getItemType() {
                return 1;
            }
        }
    }
}
