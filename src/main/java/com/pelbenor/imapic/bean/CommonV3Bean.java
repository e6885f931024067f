package com.pelbenor.imapic.bean;

/**
 * Reply of the password reset.
 */
public class CommonV3Bean {

    public boolean success;
    public String msg;
}
