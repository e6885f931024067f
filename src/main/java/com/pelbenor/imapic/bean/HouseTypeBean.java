package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * House types of a community, shown on the map screens.
 */
public class HouseTypeBean {

    public int success;
    public String message;
    public List<DataBean> Data;

    public static class DataBean {

        public int Id;
        public String HouseTypeName;
        public String HousePhotot;
        public String CommunityName;
        public String Address;
    }
}
