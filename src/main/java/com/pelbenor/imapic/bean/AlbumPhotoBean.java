package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of the album photo request: the renderings in one album, each shaped like a rendering of
 * the photo timeline.
 */
public class AlbumPhotoBean {

    public int success;
    public List<HttpBoxPhotoBean.DataBean.PicsBean> Data;
}
