package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Communities around a map point, drawn as markers.
 */
public class MapComuitiyBean {

    public int success;
    public String Message;
    public List<DataBean> Data;

    public static class DataBean {

        public int Id;
        public String Name;
        /** Number of house types; shown with "%1$d". */
        public int ApartmentCount;
        public double Latitude;
        public double Longitude;
    }
}
