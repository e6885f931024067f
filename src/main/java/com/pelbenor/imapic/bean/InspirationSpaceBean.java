package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Space categories of the inspiration tag filter.
 */
public class InspirationSpaceBean {

    public int success;
    public String Message;
    public List<DataBean> Data;

    public static class DataBean {

        public int id;
        public String CategoryName;
        /** Set by the screen for the chosen space. */
        public boolean isChecked;
    }
}
