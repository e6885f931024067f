/*
 * Code and Message wrap the answer; each Data entry names one recommended case by caseId, with
 * index_image as its image.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/** Cases recommended by the recognition screens. */
public class RecognitionWorkBean {

    public int Code;
    public String Message;
    public List<DataBean> Data;

    public static class DataBean {
        public int caseId;
        public String index_image;
    }
}
