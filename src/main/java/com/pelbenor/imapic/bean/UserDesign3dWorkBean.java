/*
 * Each Data entry is one case with its description, image and size, and share link. IsCollection
 * is an int flag, and it sits beside the collection, comment and fabulous counts.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/** A designer's 3D works (cases). */
public class UserDesign3dWorkBean {

    public List<DataBean> Data;

    public static class DataBean {
        public int id;
        public String Description;
        public String imgUrl;
        public int width;
        public int height;
        public String ShareLink;
        public int IsCollection;
        public int collectioncount;
        public int commentcount;
        public int fabulouscount;
    }
}
