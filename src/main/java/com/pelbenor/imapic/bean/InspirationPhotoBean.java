package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * A page of inspiration photos: found by an image (imageList) or by tags (photos, with the tags
 * of the query in abortTags).
 */
public class InspirationPhotoBean {

    public boolean success;
    public String msg;
    public ResultBean result;

    public static class ResultBean {

        public List<InspirationDetailBean.ResultBean.BoardPhotosBean> imageList;
        public List<InspirationDetailBean.ResultBean.BoardPhotosBean> photos;
        public List<InspirationDetailBean.ResultBean.AbortTagsBean> abortTags;
    }
}
