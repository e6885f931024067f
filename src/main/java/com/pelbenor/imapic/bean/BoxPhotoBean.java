package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of my renderings as a tree: years, their months, their days, each level with its own
 * pictures. dt is the unpadded year, month or day number as text.
 */
public class BoxPhotoBean {

    public int success;
    public List<DataBean> Data;

    public static class DataBean {

        public String dt;
        public List<HttpBoxPhotoBean.DataBean.PicsBean> pics;
        public List<SubsBeanX> subs;

        public static class SubsBeanX {

            public String dt;
            public List<HttpBoxPhotoBean.DataBean.PicsBean> pics;
            public List<SubsBean> subs;

            public static class SubsBean {

                public String dt;
                public List<HttpBoxPhotoBean.DataBean.PicsBean> pics;
            }
        }
    }
}
