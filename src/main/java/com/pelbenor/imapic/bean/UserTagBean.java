package com.pelbenor.imapic.bean;

import java.util.ArrayList;
import java.util.List;

/** Tag groups of the tag editor; the group typed "已选标签" holds the user's current tags. */
public class UserTagBean {

    public DataBean Data;

    public static class DataBean {

        public List<TagsBeanX> tags;

        public static class TagsBeanX {

            public String TagType;
            public ArrayList<TagsBean> tags;

            /** A tag; IsSelect 1 means chosen. ID -1 marks the "add custom tag" entry. */
            public static class TagsBean {
                public int ID;
                public String TagName;
                public int IsSelect;

                public TagsBean(int ID) {
                    this.ID = ID;
                }

                public TagsBean(String tagName) {
                    this.TagName = tagName;
                }
            }
        }
    }
}
