package com.pelbenor.imapic.bean;

/**
 * Comments, or replies to a comment, on a photo or a case.
 */
public class InspirationCommentBean {

    public int Code;
    public String Message;
    public DataBean Data;

    public static class DataBean {

        public java.util.List<ListBean> List;

        public static class ListBean {

            public int CommentId;
            public int UserId;
            public String NickName;
            public String Avatar;
            public String Content;
            public String Createdate;
            public int FabulousCount;
            /** 1 when I liked the comment. */
            public int IsFabulous;
            public int ReplyCount;
            /** Name of the latest replier. */
            public String ReNickName;
        }
    }
}
