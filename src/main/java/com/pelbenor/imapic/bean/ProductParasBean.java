/*
 * Each result entry is one specification group named by parentName, with its values in paras; a
 * value is known by its id and shown by paraName.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/** A product's specification groups and their values. */
public class ProductParasBean {

    public boolean success;
    public List<ResultBean> result;

    public static class ResultBean {

        public String parentName;
        public List<ParasBean> paras;

        public static class ParasBean {
            public int id;
            public String paraName;
        }
    }
}
