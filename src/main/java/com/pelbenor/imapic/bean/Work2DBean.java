/*
 * Response listing the user's 2D works: an int success flag and, per photo, its id, image URL,
 * width and height.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/** My 2D works (photos). */
public class Work2DBean {

    public int success;
    public List<DataBean> Data;

    public static class DataBean {
        public int photoId;
        public String imgUrl;
        public int width;
        public int height;
    }
}
