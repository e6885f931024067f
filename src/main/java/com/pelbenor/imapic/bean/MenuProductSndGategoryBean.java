package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Second-level categories to filter combinations by.
 */
public class MenuProductSndGategoryBean {

    public List<DataBean> Data;

    public static class DataBean {

        public String Id;
        public String Name;
    }
}
