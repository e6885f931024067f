package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of a photo's comments, with whether I follow each commenter (1) or not (0).
 */
public class BoardsCommentBean {

    public List<ResultBean> result;

    public static class ResultBean {

        public int userId;
        public String nickname;
        public String faceImage;
        public String content;
        public String modifiedDate;
        public int isFollowing;
    }
}
