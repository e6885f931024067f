/*
 * Holds the city list reply: a success flag and, for each city, its id and name.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of the city list.
 */
public class CityBean {

    public boolean success;
    public List<ResultBean> result;

    public static class ResultBean {

        public int id;
        public String cityName;
    }
}
