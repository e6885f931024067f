package com.pelbenor.imapic.bean;

import java.util.List;

/** Body of an order submit; groupbuyingCode is set for group-buy orders only. */
public class TempBean {

    public String AddressId;
    public List<SubmitOrderProductBean> ProductInfo;
    public String groupbuyingCode;
}
