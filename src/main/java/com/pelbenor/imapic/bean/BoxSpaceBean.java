package com.pelbenor.imapic.bean;

/**
 * Reply type of the box space request. No screen sends that request, so nothing of the reply is
 * read.
 */
public class BoxSpaceBean {
}
