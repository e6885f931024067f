package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * A page of users someone follows, or of their followers.
 */
public class MyFollowUserBean {

    public boolean success;
    public String msg;
    public List<ResultBean> result;

    public static class ResultBean {

        public int id;
        public String nickName;
        public String faceImage;
        /** 1 when I follow this user. */
        public int isFollow;
        /** Same fact as isFollow, as the "my follows" list reads it. */
        public boolean isUserFollowed;
    }
}
