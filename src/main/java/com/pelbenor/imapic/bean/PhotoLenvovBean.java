package com.pelbenor.imapic.bean;

import java.util.List;

/** Style photos for the photo picker, filtered by tag. */
public class PhotoLenvovBean {

    public ResultBean result;

    public static class ResultBean {

        public List<PhotosBean> photos;

        public static class PhotosBean {
            public int id;
            public int height;
            public String photoLocalUrl;
        }
    }
}
