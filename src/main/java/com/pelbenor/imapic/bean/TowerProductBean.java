package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * One page of the case feed. With ishot set the page is in resultModels; otherwise the filters
 * matched nothing and hotphotos holds popular cases instead.
 */
public class TowerProductBean {

    public int success;
    public DataBean Data;

    public static class DataBean {
        public boolean ishot;
        public List<resultModelsBean> resultModels;
        public List<resultModelsBean> hotphotos;
    }

    public static class resultModelsBean {
        public int Id;
        public int photoid;
        public String PhotoLocalUrl;
        public int Width;
        public int Height;
    }
}
