package com.pelbenor.imapic.ui.web

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

/** The combination grid's items register no child views, so there is no child click to act on. */
object MenuProductDetailItemChildClickListener : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {}
}
