package com.pelbenor.imapic.bean;

/**
 * A system setting such as the user agreement: its title and its page, base64-encoded.
 */
public class HtmlTextBean {

    public boolean success;
    public String msg;
    public ResultBean result;

    public static class ResultBean {

        public String configTitle;
        public String configValue;
    }
}
