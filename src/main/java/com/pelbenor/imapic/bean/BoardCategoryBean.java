package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of the board category list.
 */
public class BoardCategoryBean {

    public boolean success;
    public List<ResultBean> result;

    public static class ResultBean {

        public int id;
        public String categoryName;
    }
}
