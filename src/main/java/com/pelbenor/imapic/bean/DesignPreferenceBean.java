package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of one preference group (colours, materials or styles): each tag and whether I chose it
 * (1) or not (0).
 */
public class DesignPreferenceBean {

    public int success;
    public List<DataBean> Data;

    public static class DataBean {

        public int Id;
        public String TagName;
        public String ImageUrl;
        public int IsChosen;
    }
}
