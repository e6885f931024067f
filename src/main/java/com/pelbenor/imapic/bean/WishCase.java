/*
 * Wish-list photo response: a success flag plus each photo's name, description, creation date and
 * local URL.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/** Photos on the wish list. */
public class WishCase {

    public boolean success;
    public List<ResultBean> result;

    public static class ResultBean {
        public String photoName;
        public String description;
        public String createDate;
        public String photoLocalUrl;
    }
}
