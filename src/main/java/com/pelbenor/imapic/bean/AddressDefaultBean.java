package com.pelbenor.imapic.bean;

import java.io.Serializable;

/**
 * Reply of the default-address and address-info requests: one address. Its ResultBean is also the
 * row type of the address lists and travels between screens as a Serializable extra.
 */
public class AddressDefaultBean {

    public boolean success;
    public ResultBean result;

    public static class ResultBean implements Serializable {

        public int id;
        public String consignee;
        public String mobile;
        public int districtId;
        public String provinceName;
        public String cityName;
        public String districtName;
        public String addressDetail;
        public int tagId;
        public String tagName;
        public boolean isDefault;
    }
}
