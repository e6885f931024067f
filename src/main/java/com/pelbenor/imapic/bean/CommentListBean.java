package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of my comments, one page.
 */
public class CommentListBean {

    public boolean success;
    public String msg;
    public List<CommentBean> result;

    public static class CommentBean {

        /**
         * Id of the commented photo, as text.
         */
        public String itemId;
        public String itemName;
        public String photoUrl;
        public String content;
        public String modifiedDate;
    }
}
