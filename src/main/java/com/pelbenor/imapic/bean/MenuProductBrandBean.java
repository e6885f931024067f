package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Brands to filter combinations by.
 */
public class MenuProductBrandBean {

    public List<DataBean> Data;

    public static class DataBean {

        public String Id;
        public String Image;
    }
}
