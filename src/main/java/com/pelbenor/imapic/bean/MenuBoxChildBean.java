package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * A page of single products of the model library.
 */
public class MenuBoxChildBean {

    public DataBean Data;

    public static class DataBean {

        public List<ListBean> List;
    }

    public static class ListBean {

        public String Name;
        public String Image;
        /** The box id, for Collection / CancelCollection. */
        public int Id;
        /** 0 when not collected. */
        public int IsCollect;
    }
}
