package com.pelbenor.imapic.bean;

import java.util.List;

/** All reviews of a product, in the same shape as the details screen's latest review. */
public class ProductCommentBean {

    public boolean success;
    public List<ProductDetailsBean.ResultBean.LastCommentBean> result;
}
