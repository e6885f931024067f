package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Products offered on the rendering screen, each marked when I like it.
 */
public class InspirationInterestProductBean {

    public int success;
    public String Message;
    public List<DataBean> Data;

    public static class DataBean {

        public int productId;
        public String ProductName;
        public String PhotoUrl;
        public double Price;
        /** Positive when I like the product. */
        public int isLike;
    }
}
