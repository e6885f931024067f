package com.pelbenor.imapic.bean;

/**
 * Reply of the SMS code check, parsed from the raw body.
 */
public class CheckVerifyCode {

    public boolean success;
}
