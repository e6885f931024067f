/*
 * Holds one page of collected boxes. Data wraps the page's entries, and each entry carries a box
 * id, a name and an image.
 */
package com.pelbenor.imapic.bean;

/**
 * Reply of my collected boxes, one page.
 */
public class BoxCollecBean {

    public int success;
    public DataBean Data;

    public static class DataBean {

        public java.util.List<ListBean> List;

        public static class ListBean {

            public int BoxId;
            public String Name;
            public String Image;
        }
    }
}
