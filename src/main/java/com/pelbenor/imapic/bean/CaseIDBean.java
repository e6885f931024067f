package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of the cases a photo belongs to.
 */
public class CaseIDBean {

    public int Code;
    public String Message;
    public List<DataBean> Data;

    public static class DataBean {

        public int case_id;
        public int housetype_id;
    }
}
