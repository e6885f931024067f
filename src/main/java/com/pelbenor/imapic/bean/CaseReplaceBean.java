package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of the cases that can replace a photo's scene. isCollect marks the chosen one on screen
 * (1 chosen, 0 not).
 */
public class CaseReplaceBean {

    public int Code;
    public String Message;
    public List<DataBean> Data;

    public static class DataBean {

        public int caseId;
        public int replceId;
        public String bigImg;
        public String replaceImg;
        public int isCollect;
    }
}
