package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of a board's review detail: its photos, my like type and text, and the review count.
 */
public class BoardCommentDetailBean {

    public boolean success;
    public ResultBean result;

    public static class ResultBean {

        public List<PhotosBean> photos;
        /**
         * 0 none, 1 like, 2 dislike.
         */
        public int likeType;
        public String content;
        public int commentCount;

        public static class PhotosBean {

            public String photoLocalUrl;
        }
    }
}
