package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * A list of communities with their design counts; only its adapter reads it.
 */
public class DesignListBean {

    public List<ResultBean> result;

    public static class ResultBean {

        public String communityName;
        public String address;
        public String photoUrl;
        /**
         * 0 普通住宅, 2 品牌公寓, 3 精品酒店, 4 民宿.
         */
        public int useType;
        /**
         * 0 平层式, 1 复式楼, 2 别墅.
         */
        public int structure;
        public String buildDate;
        public int caseCount;
        public int ucCount;
    }
}
