package com.pelbenor.imapic.bean;

/**
 * Answer to joining a case's group buying.
 */
public class JoinGroupbuyingBean {

    public int Code;
    public String Message;
    public DataBean Data;

    public static class DataBean {

        /** Code of the group buying joined. */
        public String code;
        /** The unpaid group order, when one already exists. */
        public int orderId;
    }
}
