package com.pelbenor.imapic.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A themed picture with tappable product areas and share texts. Passed on through ARouter as a
 * Serializable.
 */
public class ShopThemeDetailBean implements Serializable {

    public int Code;
    public String Message;
    public int success;
    public DataBean Data;

    public static class DataBean implements Serializable {

        public String image;
        public int width;
        public int height;
        public String shareLink;
        public String shareTitle;
        public String shareDescription;
        public List<ProductListBean> productList;

        public static class ProductListBean implements Serializable {
            public int productId;
            /** "left,top,right,bottom" in pixels of the source image. */
            public String rect;
        }
    }
}
