package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of the designer list, with whether I already invited each one.
 */
public class DesignerBean {

    public List<DataBean> Data;

    public static class DataBean {

        public int userId;
        public String nickName;
        public String imgUrl;
        public String marketName;
        public String jobName;
        public String experience;
        public boolean isInvitation;
    }
}
