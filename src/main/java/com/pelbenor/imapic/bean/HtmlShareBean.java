package com.pelbenor.imapic.bean;

/**
 * Share request a case web page sends through the JavaScript bridge.
 */
public class HtmlShareBean {

    public String type;
    public String imgUrl;
    public String title;
    public String url;
    public String box;
    public String pelbenor;
    public String desc;
}
