package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of my design requests. WroksBean is also the thumbnail row that screens build from a
 * request's floor plan and image URLs.
 */
public class AppointmentBean {

    public int success;
    public List<DataBean> Data;

    public static class DataBean {

        public String CreateTime;
        public String Request;
        public String FaceImage;
        public String Nickname;
        public String LastTime;
        public String Status;
        public String HuxingImg;
        /**
         * Comma-separated image URLs.
         */
        public String ImgUrls;
        public List<WroksBean> works;
    }

    public static class WroksBean {

        public int caseId;
        public String case_image;
    }
}
