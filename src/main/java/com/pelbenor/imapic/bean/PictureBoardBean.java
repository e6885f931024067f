package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * A page of a user's boards (my boards to save a photo into, my collected pictures).
 */
public class PictureBoardBean {

    public boolean success;
    public String msg;
    public List<BoardDetailsBean.ResultBean> result;
}
