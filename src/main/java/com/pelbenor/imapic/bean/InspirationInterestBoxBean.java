package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Boxes offered on the rendering screen, each marked when I like it.
 */
public class InspirationInterestBoxBean {

    public int success;
    public String Message;
    public List<DataBean> Data;

    public static class DataBean {

        public int boxId;
        public String name;
        public String facePic;
        /** Positive when I like the box. */
        public int isLike;
    }
}
