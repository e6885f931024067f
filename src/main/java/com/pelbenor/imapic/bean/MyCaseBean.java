/*
 * Carries a coded reply whose Data holds one entry per case, each a flat set of fields: picture
 * and link, author, like, collection and comment counts, and house facts.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * My 3D cases, released or not.
 */
public class MyCaseBean {

    public int Code;
    public String Message;
    public List<DataBean> Data;

    public static class DataBean {

        public int CaseId;
        public String CaseName;
        public String Image;
        public String andriodCaseUrl;
        public int UserId;
        public String NickName;
        public String Avatar;
        public int FabulousCount;
        public int CollectionCount;
        public int CommentCount;
        public String CreateDate;
        public String CommunityName;
        public String BuildArea;
        public String HouseInfo;
        public String Description;
    }
}
