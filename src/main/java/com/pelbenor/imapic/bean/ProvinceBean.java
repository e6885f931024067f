package com.pelbenor.imapic.bean;

import java.util.List;

/** Districts, matched by name to find the id of the area picked in the address editor. */
public class ProvinceBean {

    public ResultBean result;

    public static class ResultBean {

        public List<DistrictsBean> districts;

        public static class DistrictsBean {
            public int id;
            public String districtName;
        }
    }
}
