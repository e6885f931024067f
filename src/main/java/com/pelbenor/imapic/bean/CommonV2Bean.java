package com.pelbenor.imapic.bean;

/**
 * Reply of the box and album changes. Data carries the new album's id where one is made.
 */
public class CommonV2Bean {

    public int success;
    public String Message;
    public int Data;
}
