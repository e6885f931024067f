package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of the address tag list. isSelect is local state of the tag chooser, not sent by the
 * server.
 */
public class AddressTagBean {

    public boolean success;
    public List<ResultBean> result;

    public static class ResultBean {

        public int id;
        public String tagName;
        public boolean isSelect;
    }
}
