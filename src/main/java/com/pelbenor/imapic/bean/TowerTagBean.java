package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Filters of the case feed: item1 sort entries (Items), item2 locations, item3 layouts and
 * item4 options, each a list of groups (childs).
 */
public class TowerTagBean {

    public DataBean Data;

    public static class DataBean {
        public FilterBean item1;
        public FilterBean item2;
        public FilterBean item3;
        public FilterBean item4;
    }

    public static class FilterBean {
        public String Name;
        public List<ItemsBean> Items;
        public List<ChildsBean> childs;
    }

    /** A filter group; isSelect marks the group shown or holding a selection. */
    public static class ChildsBean {
        public String Name;
        public boolean IsMultiple;
        public boolean isSelect;
        public List<ItemsBean> Items;
    }

    /**
     * A filter value; parentIndex is the index of its group, set on the device. Name repeats
     * ItemName for the search screen's title, and Index is the value's place in its group.
     */
    public static class ItemsBean {
        public String ItemName;
        public String Name;
        public int Index;
        public String ItemValue;
        public String ImageUrl;
        public boolean IsSelect;
        public int parentIndex;
    }
}
