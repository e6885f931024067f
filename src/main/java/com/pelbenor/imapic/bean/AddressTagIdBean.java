package com.pelbenor.imapic.bean;

/**
 * Reply of adding an address tag: the new tag's id.
 */
public class AddressTagIdBean {

    public boolean success;
    public int result;
}
