/*
 * Fills the activity's first menu with the combination categories from an HTTP response and wires
 * each category to the second menu. A tap hides the first menu and shows the second with only its
 * box sub-layout visible. It titles that layout with the category name, points the brand and
 * classification buttons at requests for the category's id, and loads the category's items at
 * once. All views belong to the activity, so firstMenuView and secondMenuView must exist before a
 * response arrives.
 */
package com.pelbenor.imapic.ui.web

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MenuProductAdapter
import com.pelbenor.imapic.bean.MenuProductBean
import com.pelbenor.imapic.network.HttpObserver

/** First menu of combinations: a tap opens the category's items, with its brand and classification filters. */
class CombinationRequestObserver(val activity: LandscapeGuideWebViewActivity) : HttpObserver<MenuProductBean>() {
    override fun onSuccess(model: MenuProductBean) {
        val productAdapter = MenuProductAdapter(activity, model.Data as ArrayList<MenuProductBean.DataBean>)
        productAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data[position] as MenuProductBean.DataBean
            activity.firstMenuView.visibility = View.GONE
            activity.secondMenuView.visibility = View.VISIBLE
            // The second menu holds three sub-layouts; product and collection are hidden so the
            // box layout alone shows.
            activity.secondMenuView.findViewById<View>(R.id.UI_ProductSubLayout).visibility = View.GONE
            activity.secondMenuView.findViewById<View>(R.id.UI_CollectionSubLayout).visibility = View.GONE
            activity.secondMenuView.findViewById<View>(R.id.UI_BoxSubLayout).visibility = View.VISIBLE
            activity.secondMenuView.findViewById<TextView>(R.id.UI_TvBoxSubName).run {
                text = data.Name
                // Closing the second menu this way leaves both menus hidden, because the first was
                // set GONE above.
                setOnClickListener { activity.secondMenuView.visibility = View.GONE }
            }
            // Each click captures this category's id, so the buttons always refer to the most
            // recently tapped category.
            activity.secondMenuView.findViewById<View>(R.id.UI_TvBoxSubBrand).setOnClickListener { activity.getCombinationBrandRequest(data.Id) }
            activity.secondMenuView.findViewById<View>(R.id.UI_TvBoxSubClassification).setOnClickListener { activity.getCombinationClassificationRequest(data.Id) }
            // The id goes as text, with empty strings for the two other arguments.
            activity.getCombinationSubRequest(data.Id.toString(), "", "")
        }
        activity.firstMenuView.findViewById<TextView>(R.id.UI_TvBack).setOnClickListener { activity.firstMenuView.visibility = View.GONE }
        activity.firstMenuView.findViewById<RecyclerView>(R.id.UI_FirstRecyclerViewProductMenu).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = productAdapter
        }
    }

    override fun onCompleted() {
        // Runs when the request ends and hides the progress shown while it was pending.
        activity.hideProgress()
    }
}
