package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Layout plans (3D cases) of a house type or a community.
 */
public class LayoutPlanBean {

    public boolean success;
    public String msg;
    public List<HouseTypeDetailBean.ResultBean.CaseListInfosBean> result;
}
