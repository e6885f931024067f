package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Body of the request for photos recommended by tags.
 */
public class InspirationRegionHttpBean {

    public int pageindex;
    public int pagesize;
    public int photoId;
    public int typeid;
    public List<InspirationRegionBean.ResultBean.TagsBean> tags;
}
