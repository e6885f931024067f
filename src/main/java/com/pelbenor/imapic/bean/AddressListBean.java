package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of the address list request; its rows have the same shape as the default address.
 */
public class AddressListBean {

    public boolean success;
    public List<AddressDefaultBean.ResultBean> result;
}
