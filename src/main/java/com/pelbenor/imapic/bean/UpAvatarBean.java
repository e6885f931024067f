package com.pelbenor.imapic.bean;

/** The stored head image after an upload. */
public class UpAvatarBean {

    public DataBean Data;

    public static class DataBean {
        public int id;
        public String bimg;
    }
}
