package com.pelbenor.imapic.bean;

import java.util.List;

/** Full-reduction tiers: spending limitAmount on active products takes discountAmount off. */
public class ProductFullReduction {

    public int code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public double limitAmount;
        public double discountAmount;
        public String remark;
    }
}
