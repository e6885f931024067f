/*
 * Wraps green-land case pictures in a code, a message and a data object whose list rows each give
 * an id, a case id, a house-type id, a pixel size and a picture URL.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Green-land cases for one floor area.
 */
public class GreenActionBean {

    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {

        public List<ListBean> list;
    }

    public static class ListBean {

        public int id;
        public int caseId;
        public int housetype_id;
        public int width;
        public int height;
        public String photoLocalUrl;
    }
}
