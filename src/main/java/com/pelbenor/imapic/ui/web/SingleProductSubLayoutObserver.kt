/*
 * Shows the layouts returned for a category as a two-column grid in the second menu's conditions
 * area and hides the colour list, so only layouts are offered.
 * SingleProductSubLayoutItemClickListener receives this observer, so it can read parentId when a
 * layout is picked. onCompleted hides the progress.
 */
package com.pelbenor.imapic.ui.web

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MenuBoxLayoutAdapter
import com.pelbenor.imapic.bean.MenuBoxLayoutBean
import com.pelbenor.imapic.network.HttpObserver

/** Layouts to filter the picked category's single products by; a pick goes through SingleProductSubLayoutItemClickListener. */
class SingleProductSubLayoutObserver(val activity: LandscapeGuideWebViewActivity, val parentId: String) : HttpObserver<MenuBoxLayoutBean>() {
    override fun onSuccess(model: MenuBoxLayoutBean) {
        // The conditions frame may be hidden from an earlier state, so it is shown before either
        // list is filled.
        activity.secondMenuView.findViewById<FrameLayout>(R.id.UI_ProductSubConditions).visibility = View.VISIBLE
        val layoutAdapter = MenuBoxLayoutAdapter(activity, model.Data as ArrayList<MenuBoxLayoutBean.DataBean>)
        layoutAdapter.onItemClickListener = SingleProductSubLayoutItemClickListener(this)
        activity.secondMenuView.findViewById<RecyclerView>(R.id.UI_ProductSubConditionsLayout).run {
            adapter = layoutAdapter
            layoutManager = GridLayoutManager(activity, 2)
            // With nested scrolling off, the grid scrolls with its enclosing scroll view rather
            // than on its own.
            isNestedScrollingEnabled = false
            visibility = View.VISIBLE
        }
        // The layout and colour lists share the frame; hiding the colour list leaves exactly one
        // visible.
        activity.secondMenuView.findViewById<RecyclerView>(R.id.UI_ProductSubConditionsColor).visibility = View.GONE
    }

    override fun onCompleted() {
        activity.hideProgress()
    }
}
