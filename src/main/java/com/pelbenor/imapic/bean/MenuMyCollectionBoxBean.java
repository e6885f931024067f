package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * My collected boxes, in the 3D editor menu.
 */
public class MenuMyCollectionBoxBean {

    public DataBean Data;

    public static class DataBean {

        public List<ListBean> List;
    }

    public static class ListBean {

        public int Id;
        public String Name;
        public String Image;
        /** 0 when not collected. */
        public int IsCollect;
    }
}
