package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Regions of a photo: object dots and framed areas, each with its tags, positions in photo
 * pixels.
 */
public class InspirationRegionBean {

    public boolean success;
    public String msg;
    public ResultBean result;

    public static class ResultBean {

        public String photoLocalUrl;
        public int width;
        public int height;
        /** Positive when I like the photo. */
        public int isLike;
        public List<TagsBean> tags;
        public List<ObjectsBean> objects;
        public List<AreasBean> areas;

        public static class TagsBean {

            public int id;
            public String tagName;
            /** 0 for the tags shown as chips. */
            public int tagType;
        }

        public static class ObjectsBean {

            public float x;
            public float y;
            public List<TagsBean> tags;
        }

        public static class AreasBean {

            public float x;
            public float y;
            public float width;
            public float height;
            public List<TagsBean> tags;
        }
    }
}
