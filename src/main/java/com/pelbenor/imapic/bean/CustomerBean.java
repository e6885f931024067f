package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of the customer service request. The product screen keeps it once a first entry exists
 * but reads nothing from the entries.
 */
public class CustomerBean {

    public boolean success;
    public List<ResultBean> result;

    public static class ResultBean {
    }
}
