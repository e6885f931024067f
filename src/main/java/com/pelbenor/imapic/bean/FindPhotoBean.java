/*
 * Holds one reply of the older photo tab: tag rows to build its chips from, and photo rows that
 * each give an id, a local URL, a pixel width and height, and the author's name, face, age and
 * sex.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Photos and tag chips of the older photo tab.
 */
public class FindPhotoBean {

    public List<TagsBean> tags;
    public List<ResultBean> result;

    public static class TagsBean {

        public int id;
        public int tagType;
        public String tagName;
        public int type;
    }

    public static class ResultBean {

        public int id;
        public String photoLocalUrl;
        public int width;
        public int height;
        public String createdName;
        public String createdFaceImage;
        public int age;
        public int sex;
    }
}
