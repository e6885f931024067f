package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Floor-area choices of the green-land action screen.
 */
public class GreenAreaSizeBean {

    public int code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {

        public int areaSize;
        /** Set by the screen for the chosen chip; not part of the response. */
        public boolean isChecked;
    }
}
