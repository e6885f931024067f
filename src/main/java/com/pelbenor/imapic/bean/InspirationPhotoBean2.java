package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Photos related to one photo.
 */
public class InspirationPhotoBean2 {

    public boolean success;
    public String msg;
    public List<InspirationDetailBean.ResultBean.BoardPhotosBean> result;

    /** The screens read the flag as isSuccess. */
    public boolean isSuccess() {
        return success;
    }
}
