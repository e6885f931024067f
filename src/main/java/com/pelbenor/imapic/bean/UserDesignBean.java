/*
 * Data holds both lists of one answer. Table rows carry only an image URL, while Table1 rows carry
 * UserDesign3dWorkBean's case fields without width and height.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/** A designer's works: Table holds 2D photos, Table1 3D cases. */
public class UserDesignBean {

    public DataBean Data;

    public static class DataBean {
        public List<TableBean> Table;
        public List<Table1Bean> Table1;
    }

    /**
     * A 2D row has no id or size, only the image URL.
     */
    public static class TableBean {
        public String imgUrl;
    }

    public static class Table1Bean {
        public int id;
        public String Description;
        public String imgUrl;
        public String ShareLink;
        public int IsCollection;
        public int collectioncount;
        public int commentcount;
        public int fabulouscount;
    }
}
