package com.pelbenor.imapic.bean;

import java.util.List;

/** Style filter entries of a house type's plan list. */
public class PlanStyleBean {

    public boolean success;
    public List<ResultBean> result;

    public static class ResultBean {
        public int id;
        public String name;
    }
}
