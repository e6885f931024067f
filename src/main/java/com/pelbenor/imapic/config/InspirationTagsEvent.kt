package com.pelbenor.imapic.config

/** The tag ids picked on the tag screen. */
open class InspirationTagsEvent(val tags: ArrayList<Int>)
