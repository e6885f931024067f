package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Function (GN) and size (CC) tags of one space category.
 */
public class InspirationSpaceSubBean {

    public int success;
    public String Message;
    public DataBean Data;

    public static class DataBean {

        public List<GNTagsBean> GNTags;
        public List<CCTagsBean> CCTags;
    }

    public static class GNTagsBean {

        public int tagId;
        public String tagname;
        /** Set by the screen for a chosen tag. */
        public boolean isChecked;
    }

    public static class CCTagsBean {

        public int tagId;
        public String tagname;
        /** Set by the screen for a chosen tag. */
        public boolean isChecked;
    }
}
