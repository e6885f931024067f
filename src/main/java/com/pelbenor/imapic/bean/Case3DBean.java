package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of a designer's 3D works; isSelect is local state of the upload picker.
 */
public class Case3DBean {

    public int success;
    public String Message;
    public List<DataBean> Data;

    public static class DataBean {

        public int id;
        public String case_image;
        public boolean isSelect;
    }
}
