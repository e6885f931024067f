/*
 * Wraps a page of strategy cases in Code, Message, success and Data. Each row carries the case id,
 * name, image with its pixel size, tag text, author face and name, date, the comment, collection
 * and share counts, and a collection flag.
 */
package com.pelbenor.imapic.bean;

/**
 * A page of renovation guides (strategy cases).
 */
public class GuidanceListBean {

    public int Code;
    public String Message;
    public String success;
    public DataBean Data;

    public static class DataBean {

        public java.util.List<ListBean> List;

        public static class ListBean {

            public int CaseId;
            public String CaseName;
            public String CaseImage;
            public int ImageWidth;
            public int ImageHeight;
            public String CaseTags;
            public String FaceImage;
            public String NickName;
            public String Nickname;
            public String Date;
            public int CommentCount;
            public int CollectionCount;
            public int ShareCount;
            public int IsCollection;
        }
    }
}
