package com.pelbenor.imapic.bean;

import java.util.List;

/** Products similar to the one on the details screen. */
public class ProductAboutBean {

    public boolean success;
    public List<ResultBean> result;

    public static class ResultBean {
        public int id;
        public String price;
        public String productName;
        public String andriodAr;
        public int isVRGoods;
        public String photoUrl;
    }
}
