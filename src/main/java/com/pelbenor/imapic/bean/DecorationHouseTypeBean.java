package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of the community (小区) search, one page.
 */
public class DecorationHouseTypeBean {

    public int success;
    public List<DataBean> Data;

    public static class DataBean {

        public String xiaoquId;
        public String name;
        public String district;
        public int huxingCount;
    }
}
