package com.pelbenor.imapic.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of an add-to-cart request for several products at once.
 */
public class HttpAddToCartBean {

    public List<DataBean> infos = new ArrayList<>();

    public static class DataBean {

        public int ProductId;
        public int Number;
        public double Price;
        public String ProductImage;
        /** Ids of the chosen SKU parameters. */
        public List<Integer> Parameter;
    }
}
