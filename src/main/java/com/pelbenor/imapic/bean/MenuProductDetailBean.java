package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * A page of combination items.
 */
public class MenuProductDetailBean {

    public DataBean Data;

    public static class DataBean {

        public List<ListBean> List;
    }

    public static class ListBean {

        public String ItemName;
        public String Image;
        /** The item's model id, for getitemgeometry. */
        public String UUID;
    }
}
