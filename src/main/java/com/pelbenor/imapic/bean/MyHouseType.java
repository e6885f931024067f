package com.pelbenor.imapic.bean;

/**
 * Detail of one of my 3D cases: the house type it was made for.
 */
public class MyHouseType {

    public int Code;
    public String Message;
    public DataBean Data;

    public static class DataBean {

        public DetailBean detail;
    }

    public static class DetailBean {

        public String HouseTypeImage;
    }
}
