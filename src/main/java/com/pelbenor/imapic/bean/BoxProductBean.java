package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of a box's buy list: its products grouped by brand.
 */
public class BoxProductBean {

    public int success;
    public DataBean Data;

    public static class DataBean {

        public List<LstPBean> lstP;

        public static class LstPBean {

            public int BrandId;
            public String BrandName;
            public List<ProductListBean> ProductList;

            public static class ProductListBean {

                public int ProductId;
                public String ProductName;
                public String Image;
                public double Price;
                /**
                 * Comma-separated SKU names, paired by index with ParaIds.
                 */
                public String SkuName;
                public String ParaIds;
            }
        }
    }
}
