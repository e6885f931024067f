package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Colours to filter a model-library category by.
 */
public class MenuBoxPropertyBean {

    public List<DataBean> Data;

    public static class DataBean {

        public int Id;
        public String ImageUrl;
    }
}
