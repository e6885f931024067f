/*
 * Fills the second menu's sub-conditions panel with a single-column list of second-level
 * categories once the request succeeds. Picking a category asks the activity for combination
 * results under parentId filtered by that category, then closes the panel. This mirrors the brand
 * observer, which shares the same panel.
 */
package com.pelbenor.imapic.ui.web

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MenuProductSndCateGategoryAdapter
import com.pelbenor.imapic.bean.MenuProductSndGategoryBean
import com.pelbenor.imapic.network.HttpObserver

/**
 * Description：全景展厅 我的组合，箱体分类数据
 */
class CombinationClassificationObserver(private val activity: LandscapeGuideWebViewActivity, private val parentId: Int)
    : HttpObserver<MenuProductSndGategoryBean>() {

    override fun onSuccess(model: MenuProductSndGategoryBean) {
        activity.secondMenuView.findViewById<FrameLayout>(R.id.UI_BoxSubConditions).visibility = View.VISIBLE
        val categoryAdapter = MenuProductSndCateGategoryAdapter(activity, model.Data as ArrayList<MenuProductSndGategoryBean.DataBean>)
        categoryAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data[position] as MenuProductSndGategoryBean.DataBean
            // The category Id goes in the third argument, and the brand and last arguments are
            // left empty. The brand observer fills the second argument instead.
            activity.getCombinationSubRequest(parentId.toString(), "", data.Id, "")
            // The panel closes right after the request is sent, not when results arrive.
            activity.secondMenuView.findViewById<FrameLayout>(R.id.UI_BoxSubConditions).visibility = View.GONE
        }
        activity.secondMenuView.findViewById<RecyclerView>(R.id.UI_BoxSubConditionsClassification).run {
            adapter = categoryAdapter
            layoutManager = LinearLayoutManager(activity)
            isNestedScrollingEnabled = false
            visibility = View.VISIBLE
        }
        // The brand grid is hidden, so whichever of the two observers succeeded last decides which
        // list the panel shows.
        activity.secondMenuView.findViewById<RecyclerView>(R.id.UI_BoxSubConditionsBrand).visibility = View.GONE
    }

    /**
     * The progress indicator is hidden once the request ends.
     */
    override fun onCompleted() {
        activity.hideProgress()

    }

}
