package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * A page of photos carrying one tag.
 */
public class InspirationFindPhotoBean {

    public boolean success;
    public String msg;
    public List<InspirationDetailBean.ResultBean.BoardPhotosBean> result;
}
