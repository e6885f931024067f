/*
 * Wraps the strategy case list in Code, Message and Data, where each row gives a case id,
 * description, image URL, tag text and the image's pixel width and height.
 */
package com.pelbenor.imapic.bean;

/**
 * Strategy cases of the green-land list.
 */
public class GreenLandBean {

    public int Code;
    public String Message;
    public DataBean Data;

    public static class DataBean {

        public java.util.List<ListBean> List;
    }

    public static class ListBean {

        public int CaseId;
        public String CaseDescription;
        public String CaseImage;
        public String CaseTags;
        public int Width;
        public int Height;
    }
}
