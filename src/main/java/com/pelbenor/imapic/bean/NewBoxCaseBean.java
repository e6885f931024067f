package com.pelbenor.imapic.bean;

/**
 * Answer to starting a new box case; no screen reads its fields.
 */
public class NewBoxCaseBean {
}
