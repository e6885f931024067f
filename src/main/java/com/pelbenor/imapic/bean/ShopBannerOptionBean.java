package com.pelbenor.imapic.bean;

import java.util.List;

/** One page of products of a banner category. */
public class ShopBannerOptionBean {

    public boolean success;
    public List<ResultBean> result;

    public static class ResultBean {
        public int id;
        public String productName;
        public String photoUrl;
        public String price;
    }
}
