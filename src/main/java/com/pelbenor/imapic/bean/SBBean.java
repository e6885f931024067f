package com.pelbenor.imapic.bean;

/**
 * Plain result of many box and design calls: success 1 means done. Data carries a created id
 * (house type or case) where a call returns one; NewData carries the share link of a rendering.
 */
public class SBBean {

    public int success;
    public String Data;
    public NewDataBean NewData;

    public static class NewDataBean {
        public String newdejian;
    }
}
