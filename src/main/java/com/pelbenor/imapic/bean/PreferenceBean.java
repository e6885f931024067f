package com.pelbenor.imapic.bean;

import java.util.List;

/** Interest categories offered after sign-up. isSelect is set on the device only. */
public class PreferenceBean {

    public boolean success;
    public List<ResultBean> result;

    public static class ResultBean {
        public int id;
        public String imageLocalUrl;
        public boolean isSelect;
    }
}
