package com.pelbenor.imapic.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Replacement pictures of a green-land case, with its store and my appointment there.
 */
public class GreenChangeBean {

    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {

        public List<DataReplaceBean> data;
        public StoreBean store;
        public AppointmentBean appointment;
        public String brandUrl;
    }

    public static class DataReplaceBean {

        public int caseId;
        public String replaceImg;
        public String bigImg;
        /** Nonzero for the case shown now. */
        public int is_base;
    }

    /** Passed to the appointment screen as the Serializable extra "storeBean". */
    public static class StoreBean implements Serializable {

        public int id;
        public int caseId;
        public String storeName;
        public String address;
        public double latitude;
        public double longitude;
    }

    /** Passed to the appointment screen as the Serializable extra "appointmentBean". */
    public static class AppointmentBean implements Serializable {

        public String appointmentTime;
        public String tel;
        public String telName;
    }
}
