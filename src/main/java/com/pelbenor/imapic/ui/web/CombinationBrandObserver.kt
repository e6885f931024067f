/*
 * Fills the second menu's sub-conditions panel with a two-column grid of brands once the request
 * succeeds. Picking a brand asks the activity for combination results under parentId filtered by
 * that brand, then closes the panel. The brand grid and the classification list share the panel,
 * so showing one hides the other.
 */
package com.pelbenor.imapic.ui.web

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MenuProductBrandAdapter
import com.pelbenor.imapic.bean.MenuProductBrandBean
import com.pelbenor.imapic.network.HttpObserver

/**
 * Description：全景展厅 我的组合，箱体品牌数据
 */
class CombinationBrandObserver(private val activity: LandscapeGuideWebViewActivity, private val parentId: Int)
    : HttpObserver<MenuProductBrandBean>() {

    override fun onSuccess(model: MenuProductBrandBean) {
        // The panel is made visible before the grid is filled.
        activity.secondMenuView.findViewById<FrameLayout>(R.id.UI_BoxSubConditions).visibility = View.VISIBLE
        val brandAdapter = MenuProductBrandAdapter(activity, model.Data as ArrayList<MenuProductBrandBean.DataBean>)
        brandAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data[position] as MenuProductBrandBean.DataBean
            // The brand Id goes in the second argument, and the classification and last arguments
            // are left as empty strings.
            activity.getCombinationSubRequest(parentId.toString(), data.Id, "", "")
            // The panel closes as soon as a brand is chosen, without waiting for the request.
            activity.secondMenuView.findViewById<FrameLayout>(R.id.UI_BoxSubConditions).visibility = View.GONE
        }
        activity.secondMenuView.findViewById<RecyclerView>(R.id.UI_BoxSubConditionsBrand).run {
            adapter = brandAdapter
            // With two columns, five brands take three rows, and the last row holds one brand.
            layoutManager = GridLayoutManager(activity, 2)
            isNestedScrollingEnabled = false
            visibility = View.VISIBLE
        }
        activity.secondMenuView.findViewById<RecyclerView>(R.id.UI_BoxSubConditionsClassification).visibility = View.GONE
    }

    /**
     * The progress indicator is hidden once the request ends.
     */
    override fun onCompleted() {
        activity.hideProgress()
    }
}
