/*
 * Rows match ShopBannerBean's. Price is a String, so any arithmetic on it has to parse it first.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/** Products of a buy list. */
public class ShopBuyBean {

    public int success;
    public List<DataBean> Data;

    public static class DataBean {
        public int ProductId;
        public String ProductName;
        public String PhotoUrl;
        public String Price;
    }
}
