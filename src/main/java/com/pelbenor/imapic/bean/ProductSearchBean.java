/*
 * Each result row is one found product with its id, name, photo and three price fields.
 * ProductAboutBean has the same fields, except that its price is a String and it has no discount
 * pair.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/** Product search results; the suggestion lists use productName only. */
public class ProductSearchBean {

    public boolean success;
    public List<ResultBean> result;

    public static class ResultBean {
        public int id;
        public String productName;
        public double price;
        public double discount;
        public double discountPrice;
        public String andriodAr;
        public int isVRGoods;
        public String photoUrl;
    }
}
