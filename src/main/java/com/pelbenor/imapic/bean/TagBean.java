package com.pelbenor.imapic.bean;

import java.util.List;

/** Photo tags for the tag chips, in the shape of a photo detail's tags. */
public class TagBean {

    public boolean success;
    public String msg;
    public List<ResultBean> result;

    /** A photo tag; the older photo tab also reads its type. */
    public static class ResultBean extends InspirationDetailBean.ResultBean.AbortTagsBean {
        public int type;
    }
}
