/*
 * Each Data entry is one photo, given by photoId and imgUrl, with width and height for its size.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/** A designer's 2D works (photos). */
public class UserDesign2dWorkBean {

    public List<DataBean> Data;

    public static class DataBean {
        public int photoId;
        public String imgUrl;
        public int width;
        public int height;
    }
}
