package com.pelbenor.imapic.bean;

import java.util.List;

/** Tag groups for a new 2D work; Key names the id a group fills (spaceId, styleId, shapeId). */
public class Work2DCaseTagBean {

    public int success;
    public List<DataBean> Data;

    public static class DataBean {
        public String ParentName;
        public String Key;
        public List<TagListBean> TagList;
    }

    public static class TagListBean {
        public int Id;
        public String TagName;
        public boolean IsSelect;
    }
}
