package com.pelbenor.imapic.bean;

import java.util.List;

/** Profile facts of a user with the users they follow and their fans. */
public class UserDetailsDataBean {

    public UsermodelBean usermodel;
    public List<FansBean> follow;
    public List<FansBean> fans;

    public static class UsermodelBean {
        public String AffectiveStr;
        public String Constellation;
        public String Occupation;
        public String Hobby;
        public String Description;
    }

    public static class FansBean {
        public int Id;
        public String FaceImage;
    }
}
