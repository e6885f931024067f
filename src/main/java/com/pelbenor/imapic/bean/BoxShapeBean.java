package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of the default room shapes.
 */
public class BoxShapeBean {

    public int success;
    public List<DataBean> Data;

    public static class DataBean {

        public Integer Type;
        public String Name;
        public String ImageUrl;
    }
}
