package com.pelbenor.imapic.bean

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * A row of the rendering grids: a date header, or one picture in t. Kotlin, because callers name
 * the header constructor's arguments.
 */
class MyBoxPhoto : SectionEntity<HttpBoxPhotoBean.DataBean.PicsBean> {

    /** The header's text; callers pass an empty t with it. */
    constructor(isHeader: Boolean, t: String, header: String) : super(isHeader, header)

    constructor(t: HttpBoxPhotoBean.DataBean.PicsBean) : super(t)

    /** Date text the header rows show; null on picture rows. */
    val date: String?
        get() = header
}
