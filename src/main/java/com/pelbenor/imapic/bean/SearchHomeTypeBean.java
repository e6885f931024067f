package com.pelbenor.imapic.bean;

import java.util.List;

/** Communities whose name matches the search text. */
public class SearchHomeTypeBean {

    public int success;
    public List<DataBean> Data;

    public static class DataBean {
        public String CommunityName;
    }
}
