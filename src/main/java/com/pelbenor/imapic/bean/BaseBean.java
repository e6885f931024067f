package com.pelbenor.imapic.bean;

/**
 * Common type of the product filter cards (brands, styles, categories) that one card adapter
 * shows.
 */
public class BaseBean {
}
