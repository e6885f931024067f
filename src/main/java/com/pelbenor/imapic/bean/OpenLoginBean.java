package com.pelbenor.imapic.bean;

/**
 * The account bound to a WeChat/QQ open id; result is null when there is none.
 */
public class OpenLoginBean {

    public boolean success;
    public String msg;
    public ResultBean result;

    public static class ResultBean {

        public int id;
        public String token;
        public String userName;
        public int userType;
        public String nickName;
        public String faceImage;
        public String cellPhone;
    }
}
