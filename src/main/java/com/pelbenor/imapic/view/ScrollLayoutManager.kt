package com.pelbenor.imapic.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * A LinearLayoutManager with scrolling turned off: the list is laid out in full inside a scrolling
 * parent, which does the scrolling.
 */
class ScrollLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun canScrollVertically(): Boolean = false

    override fun canScrollHorizontally(): Boolean = false
}
