/*
 * Shows colour options for a product chosen in the first menu. On success it opens the conditions
 * panel and fills its colour grid in two columns, hiding the layout list that shares the panel.
 * Picking a colour requests the sub products of parentId with that colour's Id, then closes the
 * panel.
 */
package com.pelbenor.imapic.ui.web

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MenuBoxPropertyAdapter
import com.pelbenor.imapic.bean.MenuBoxPropertyBean
import com.pelbenor.imapic.network.HttpObserver

class SingleProductSubColorRequestObserver(val activity: LandscapeGuideWebViewActivity, val parentId: String) : HttpObserver<MenuBoxPropertyBean>() {

    override fun onSuccess(model: MenuBoxPropertyBean) {
        activity.secondMenuView.findViewById<FrameLayout>(R.id.UI_ProductSubConditions).visibility = View.VISIBLE
        val menuBoxPropertyAdapter = MenuBoxPropertyAdapter(activity, model.Data as ArrayList<MenuBoxPropertyBean.DataBean>)
        menuBoxPropertyAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val data = adapter.data[position] as MenuBoxPropertyBean.DataBean
                // The picked color's Id goes in the colour argument; the layout stays empty.
                activity.getSingleProductSubRequest(parentId, "", data.Id.toString())
                // The panel closes as soon as a colour is picked, without waiting for the new
                // request to finish.
                activity.secondMenuView.findViewById<FrameLayout>(R.id.UI_ProductSubConditions).visibility = View.GONE
            }
        }
        val productSubConditionsColor = activity.secondMenuView.findViewById<RecyclerView>(R.id.UI_ProductSubConditionsColor)
        productSubConditionsColor.adapter = menuBoxPropertyAdapter
        productSubConditionsColor.layoutManager = GridLayoutManager(activity, 2)
        productSubConditionsColor.isNestedScrollingEnabled = false
        // Only the colour list stays visible in the panel; the layout list is hidden.
        productSubConditionsColor.visibility = View.VISIBLE
        activity.secondMenuView.findViewById<RecyclerView>(R.id.UI_ProductSubConditionsLayout).visibility = View.GONE
    }

    override fun onCompleted() {
        activity.hideProgress()
    }

}
