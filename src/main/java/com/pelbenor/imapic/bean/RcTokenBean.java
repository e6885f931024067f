package com.pelbenor.imapic.bean;

/** Response type of GetRcToken. No screen makes that call or reads a field of it. */
public class RcTokenBean {
}
