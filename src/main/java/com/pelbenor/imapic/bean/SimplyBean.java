package com.pelbenor.imapic.bean;

/** Plain success flag with an optional message. */
public class SimplyBean {

    public boolean success;
    public String msg;
}
