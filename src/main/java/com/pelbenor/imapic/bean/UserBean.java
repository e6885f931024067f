package com.pelbenor.imapic.bean;

import java.io.Serializable;

/**
 * Login answer (token, user id, error_description on failure) and the signed-in user's profile.
 * result is cached on disk as a Serializable.
 */
public class UserBean {

    public boolean success;
    public int userId;
    public String access_token;
    public String error_description;
    public ResultBean result;

    public static class ResultBean implements Serializable {
        public int userType;
        public String userName;
        public String nickName;
        public String faceImage;
        public String token;
        public int following;
        public int follower;
    }
}
