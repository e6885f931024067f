/*
 * Mirrors the search-filter answer: the top price plus lists of brands, styles, colours and
 * category groups. Each choice has its own row type, and the isSelect flags record what the user
 * picked.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Search filter choices: brands, styles, colours, category groups (材质, 尺寸, ...) and the top
 * price. isSelect and a brand's index (its pinyin initial) are kept on the device.
 */
public class ProductFiltrateBean {

    public boolean success;
    public ResultBean result;

    public static class ResultBean {

        public float maxprice;
        public List<BrandsBean> brands;
        public List<StylesBean> styles;
        public List<ColorsBean> colors;
        public List<PcsBean> pcs;

        public static class BrandsBean extends BaseBean {
            public int id;
            public String brandName;
            public String index;
            public boolean isSelect;

            /**
             * Lets device code build a brand entry without a server answer; index stays null and
             * isSelect false until set.
             */
            public BrandsBean(int id, String brandName) {
                this.id = id;
                this.brandName = brandName;
            }
        }

        public static class StylesBean extends BaseBean {
            public String key;
            public String name;
            public boolean isSelect;
        }

        /**
         * Unlike styles and category values, colours do not extend BaseBean.
         */
        public static class ColorsBean {
            public String key;
            public String imgUrl;
            public boolean isSelect;
        }

        public static class PcsBean {

            public String categoryName;
            /**
             * The values of one group, each with its own key and isSelect flag.
             */
            public List<PCatesBean> pCates;

            public static class PCatesBean extends BaseBean {
                public String key;
                public String categoryName;
                public boolean isSelect;
            }
        }
    }
}
