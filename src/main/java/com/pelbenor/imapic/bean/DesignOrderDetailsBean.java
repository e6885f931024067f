package com.pelbenor.imapic.bean;

/**
 * Reply of a design order: the client, the case they loved and its designer, and the design
 * made for the order once there is one (DesignCaseId > 0).
 */
public class DesignOrderDetailsBean {

    public DataBean Data;

    public static class DataBean {

        public int OrderId;
        /**
         * Design page URL that already carries a query string.
         */
        public String Link;
        /**
         * 4 cancelled.
         */
        public int Status;
        public String CreateTime;
        public String UserFace;
        public String UserName;
        public int UserSex;
        public int UserAge;
        public int Follower;
        public int Following;
        public int WorksNum;
        /**
         * Comma-separated.
         */
        public String UserTags;
        /**
         * Comma-separated.
         */
        public String Requsert_tag;
        public int LoveCaseId;
        public String LovedCaseImage;
        public String DesignerFace;
        public String DesignerName;
        public int DesignerSex;
        public int DesignerAge;
        public int IsCollection;
        public int CollectionCount;
        public int CommentCount;
        public int ShareCount;
        public String ShareLink;
        public int DesignCaseId;
        public String DesignImg;
        public String DesignDescription;
    }
}
