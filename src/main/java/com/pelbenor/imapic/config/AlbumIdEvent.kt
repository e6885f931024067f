package com.pelbenor.imapic.config

import com.pelbenor.imapic.bean.MyBoxPhoto

/**
 * The album picked to add photos to: [id] is the album id ("-1" when there is no album, "" when
 * the picker was left without a choice), [type] tells a cancel (3) apart, and [list] carries
 * photos to add, when the poster has them.
 */
open class AlbumIdEvent(
    val id: String = "",
    val type: Int = 0,
    val list: ArrayList<MyBoxPhoto> = ArrayList()
)
