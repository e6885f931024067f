package com.pelbenor.imapic.bean;

import java.util.List;

/** Boxes (scenes) that contain a product. */
public class ProductAboutBoxBean {

    public List<DataBean> Data;

    public static class DataBean {
        public int boxId;
        public String boxName;
        public String boxImage;
    }
}
