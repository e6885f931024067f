package com.pelbenor.imapic.bean;

/**
 * One product's review in the body of an order-review request.
 */
public class MultiProductBean {

    public int OrderId;
    public int ProductId;
    public String Content;
    public int LikeType;
}
