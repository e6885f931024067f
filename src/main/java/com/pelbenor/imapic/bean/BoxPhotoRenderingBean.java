package com.pelbenor.imapic.bean;

/**
 * Reply of the count of renderings still waiting.
 */
public class BoxPhotoRenderingBean {

    public int success;
    public DataBean Data;

    public static class DataBean {

        public int Count;
        public int type;
    }
}
