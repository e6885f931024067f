package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Photos recommended for the tags picked on a photo's region screen.
 */
public class InspirationAboutBean {

    public boolean success;
    public String msg;
    public ResultBean result;

    public static class ResultBean {

        public List<InspirationDetailBean.ResultBean.BoardPhotosBean> photos;
    }
}
