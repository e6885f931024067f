package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of the design invitations a designer received.
 */
public class DesignInvitedBean {

    public int success;
    public List<DataBean> Data;

    public static class DataBean {

        public String orderid;
        public String createTime;
        public String FaceImage;
        public String Nickname;
        public String xiaoquName;
        public String userPhone;
        public String request;
        /**
         * 1, 2 or 3 as text.
         */
        public String status;
        public String huxingImg;
        /**
         * Comma-separated image URLs.
         */
        public String imgUrls;
    }
}
