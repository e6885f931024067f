package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of one invitation: Table holds the request (its first row is shown), Table1 the 3D
 * cases uploaded for it.
 */
public class DesignInvitedDetailBean {

    public int success;
    public DataBean Data;

    public static class DataBean {

        public List<TableSubBean> Table;
        public List<Table1SubBean> Table1;
    }

    public static class TableSubBean {

        public String createTime;
        public String FaceImage;
        public String Nickname;
        public String huxingImg;
        public String huxingName;
        public String xiaoquName;
        public String district;
        public String userPhone;
        public String request;
        /**
         * Comma-separated image URLs.
         */
        public String imgUrls;
    }

    public static class Table1SubBean {

        public String case_image;
        public String link;
    }
}
