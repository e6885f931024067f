package com.pelbenor.imapic.bean;

import java.util.List;

/** Price and image for a choice of specification values, and the values it rules out. */
public class ProductParasClickBean {

    public boolean success;
    public ResultBean result;

    public static class ResultBean {
        public String paraImg;
        public double price;
        public double discount;
        public double discountPrice;
        public List<Integer> disableParas;
    }
}
