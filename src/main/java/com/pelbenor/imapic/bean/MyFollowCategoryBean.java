/*
 * Holds a success flag, a message and the followed categories, each an id, name, image address and
 * follow flag.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Categories I follow.
 */
public class MyFollowCategoryBean {

    public boolean success;
    public String msg;
    public List<ResultBean> result;

    public static class ResultBean {

        public int id;
        public String categoryName;
        public String imageLocalUrl;
        public boolean isFollow;
    }
}
