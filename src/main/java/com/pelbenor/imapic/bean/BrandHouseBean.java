package com.pelbenor.imapic.bean;

/**
 * Reply of the brand house list, one page; only its adapter reads it, as no screen sends the
 * request yet.
 */
public class BrandHouseBean {

    public DataBean Data;

    public static class DataBean {

        public java.util.List<ListBean> List;

        public static class ListBean {

            public String Image;
        }
    }
}
