package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of the spaces a design can start from.
 */
public class DesignSpaceSelectedBean {

    public int code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {

        public int spaceId;
        public String spaceName;
        public String imgUrl;
    }
}
