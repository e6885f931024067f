/*
 * Only Data is read from the answer. Each entry is one case with its image and link, its author's
 * nickname, face image, sex and age, and its comment, collection and share counts.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/** A designer's cases to pick one from for labelling. */
public class SelectCaseByDesignerBean {

    public List<DataBean> Data;

    public static class DataBean {
        public int CaseId;
        public String CaseName;
        public String CaseImage;
        public String Link;
        public String Nickname;
        public String FaceImage;
        public int Sex;
        public int Age;
        public int CommentCount;
        public int CollectionCount;
        public int ShareCount;
    }
}
