package com.pelbenor.imapic.bean;

import java.util.List;

/** One page of the boards I saved photos into, in the shape of a board's details. */
public class PictureBoardBean {

    public List<BoardDetailsBean.ResultBean> result;
}
