package com.pelbenor.imapic.bean;

import java.util.List;

/** Gift lines of the current activity; amount is highlighted inside gift. */
public class SoftGuidanceBean {

    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {

        public List<ListBean> list;

        public static class ListBean {
            public String gift;
            public int amount;
        }
    }
}
