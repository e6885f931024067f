/*
 * Shows a category's single products in the second menu as a two-column grid. A response carrying
 * a list replaces activity.singleProductList. A response without one keeps the previous list, so
 * the grid redraws the earlier results. Tapping an item's child view asks the activity to collect
 * or uncollect it according to IsCollect. The callback then flips the flag, shows a toast and
 * redraws that item.
 */
package com.pelbenor.imapic.ui.web

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MenuBoxChildAdapter
import com.pelbenor.imapic.bean.MenuBoxChildBean
import com.pelbenor.imapic.network.HttpObserver

/** Single products of the picked category (and layout or colour): a grid whose heart collects or uncollects the box. */
class SingleProductSubRequestObserver(val activity: LandscapeGuideWebViewActivity) : HttpObserver<MenuBoxChildBean>() {
    override fun onSuccess(model: MenuBoxChildBean) {
        // Stored on the activity so the list outlives this observer and is reused when the next
        // response has no list.
        if (model.Data?.List != null) activity.singleProductList = model.Data.List as ArrayList<MenuBoxChildBean.ListBean>
        val childAdapter = MenuBoxChildAdapter(activity, activity.singleProductList)
        childAdapter.setOnItemChildClickListener { adapter, _, position ->
            val item = adapter.data[position] as MenuBoxChildBean.ListBean
            // The flag is flipped inside the callback, not here, so it changes only when the
            // activity invokes the callback.
            val callBack = object : LandscapeGuideWebViewActivity.OnBoxCollectionCallBack {
                override fun boxCollectionCallBack() {
                    // Any value other than 0 counts as collected, so 0 becomes 1 and every other
                    // value becomes 0.
                    item.IsCollect = if (item.IsCollect == 0) 1 else 0
                    ToastUtils.showShort(if (item.IsCollect == 0) "取消收藏" else "收藏成功")
                    // Redraws only this position, so the heart shows the new state without
                    // rebinding the whole grid.
                    adapter.notifyItemChanged(position)
                }
            }
            if (item.IsCollect == 0) activity.getCollectionRequest(item.Id, callBack) else activity.getCancelCollectionRequest(item.Id, callBack)
        }
        activity.secondMenuView.findViewById<RecyclerView>(R.id.UI_SecondRecyclerViewProductMenu).run {
            adapter = childAdapter
            layoutManager = GridLayoutManager(activity, 2)
            isNestedScrollingEnabled = false
        }
    }

    override fun onCompleted() {
        activity.hideProgress()
    }
}
