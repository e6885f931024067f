package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Layouts to filter a model-library category by.
 */
public class MenuBoxLayoutBean {

    public List<DataBean> Data;

    public static class DataBean {

        public int Id;
        public String ImageUrl;
    }
}
