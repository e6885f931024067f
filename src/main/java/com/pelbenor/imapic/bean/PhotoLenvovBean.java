package com.pelbenor.imapic.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Style photos for the photo picker, filtered by tag. QueryPhotosByConditionV4 answers its photos as a list
 * (InspirationByImageActivity reads it so, through InspirationFindPhotoBean): result is that list, and photos reads it.
 */
public class PhotoLenvovBean {

    public ResultBean result;

    public static class ResultBean extends ArrayList<ResultBean.PhotosBean> {

        public List<PhotosBean> getPhotos() {
            return this;
        }

        public static class PhotosBean {
            public int id;
            public int height;
            public String photoLocalUrl;
        }
    }
}
