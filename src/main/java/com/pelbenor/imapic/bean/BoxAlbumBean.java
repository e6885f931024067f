package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of my rendering albums.
 */
public class BoxAlbumBean {

    public int success;
    public List<DataBean> Data;

    public static class DataBean {

        public int Id;
        public String AlbumName;
        /**
         * Cover image URL.
         */
        public String img;
    }
}
