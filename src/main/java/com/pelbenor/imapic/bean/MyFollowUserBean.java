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
        /** True while the user is not yet followed (the "my follows" list then shows 加关注). */
        public boolean isUserFollowed;
    }
}
