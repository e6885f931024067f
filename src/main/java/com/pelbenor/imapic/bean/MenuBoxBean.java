package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Model-library categories of single products (first menu of the 3D editor).
 */
public class MenuBoxBean {

    public List<DataBean> Data;

    public static class DataBean {

        public int Id;
        public String Name;
        public String SelectImg;
        public String UnSelectImg;
        /** Set by the screen for the chosen category. */
        public boolean isSelected;
    }
}
