package com.pelbenor.imapic.bean;

import java.util.List;

/** Style tags above the photo picker. */
public class PhotoLenovoTagBean {

    public List<ResultBean> result;

    public static class ResultBean {
        public int id;
        public String tagName;
    }
}
