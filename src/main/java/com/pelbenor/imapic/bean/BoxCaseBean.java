package com.pelbenor.imapic.bean;

/**
 * Reply type of the box case request. No screen sends that request, so nothing of the reply is
 * read.
 */
public class BoxCaseBean {
}
