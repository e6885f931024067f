package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Item categories of combinations (first menu of the 3D editor).
 */
public class MenuProductBean {

    public List<DataBean> Data;

    public static class DataBean {

        public int Id;
        public String Name;
        public String Icon;
        public String SelectIcon;
        /** Set by the screen for the chosen category. */
        public boolean isSelected;
    }
}
