package com.pelbenor.imapic.bean;

/**
 * A city to pick on the location screen.
 */
public class LocationBean {

    public String name;
}
