/*
 * Handles a tap on a layout option by requesting the parent product's sub products with that
 * layout's Id and an empty colour argument, then closing the conditions panel.
 */
package com.pelbenor.imapic.ui.web

import android.view.View
import android.widget.FrameLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MenuBoxLayoutBean

class SingleProductSubLayoutItemClickListener(val observer: SingleProductSubLayoutObserver) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast expects the adapter to hold MenuBoxLayoutBean.DataBean items.
        val data = adapter.data[position] as MenuBoxLayoutBean.DataBean
        observer.activity.getSingleProductSubRequest(observer.parentId, data.Id.toString(), "")
        observer.activity.secondMenuView.findViewById<FrameLayout>(R.id.UI_ProductSubConditions).visibility = View.GONE
    }
}
