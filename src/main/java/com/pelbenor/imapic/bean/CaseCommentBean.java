package com.pelbenor.imapic.bean;

/**
 * Reply type of the case comment request that takes a token. No screen sends that request (the
 * comment screens use the one answering InspirationCommentBean), so nothing of the reply is read.
 */
public class CaseCommentBean {
}
