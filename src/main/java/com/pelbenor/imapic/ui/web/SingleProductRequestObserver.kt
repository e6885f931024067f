/*
 * Builds the first-level product menu from a successful response and links it to the second menu.
 * Tapping an item hides the first menu and shows the product sub layout, hiding the box and
 * collection layouts. It puts the item's name on that layout and requests the item's sub products
 * with empty layout and colour arguments. The layout and colour buttons each request their own
 * options for that item and keep only one of the two checked. onCompleted hides the progress
 * indicator.
 */
package com.pelbenor.imapic.ui.web

import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MenuBoxAdapter
import com.pelbenor.imapic.bean.MenuBoxBean
import com.pelbenor.imapic.network.HttpObserver

class SingleProductRequestObserver(val activity: LandscapeGuideWebViewActivity) : HttpObserver<MenuBoxBean>() {

    override fun onSuccess(model: MenuBoxBean) {
        val menuBoxAdapter = MenuBoxAdapter(activity, model.Data as ArrayList<MenuBoxBean.DataBean>)
        menuBoxAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                activity.firstMenuView.visibility = View.GONE
                activity.secondMenuView.visibility = View.VISIBLE
                // adapter.data is read when the tap happens, so position indexes the adapter's
                // list at that moment.
                val data = adapter.data[position] as MenuBoxBean.DataBean
                activity.secondMenuView.findViewById<NestedScrollView>(R.id.UI_ProductSubLayout).visibility = View.VISIBLE
                activity.secondMenuView.findViewById<NestedScrollView>(R.id.UI_BoxSubLayout).visibility = View.GONE
                activity.secondMenuView.findViewById<NestedScrollView>(R.id.UI_CollectionSubLayout).visibility = View.GONE
                activity.secondMenuView.findViewById<TextView>(R.id.UI_TvProductSubName).text = data.Name
                // These listeners are set again on every item tap, and each setOnClickListener
                // replaces the earlier one, so the handlers always use the most recently tapped
                // item's data.
                activity.secondMenuView.findViewById<TextView>(R.id.UI_TvProductSubName).setOnClickListener {
                    // Tapping the name works as a back step: it closes the second menu, clears
                    // both toggles and hides the conditions panel.
                    activity.secondMenuView.visibility = View.GONE
                    activity.secondMenuView.findViewById<CheckedTextView>(R.id.UI_TvProductSubLayout).isChecked = false
                    activity.secondMenuView.findViewById<CheckedTextView>(R.id.UI_TvProductSubColor).isChecked = false
                    activity.secondMenuView.findViewById<FrameLayout>(R.id.UI_ProductSubConditions).visibility = View.GONE
                }
                // Checked states are set by hand: Layout checks itself and unchecks Colour, and
                // the colour handler below does the reverse.
                activity.secondMenuView.findViewById<CheckedTextView>(R.id.UI_TvProductSubLayout).setOnClickListener {
                    activity.getSingleProductSubLayoutRequest(data.Id.toString())
                    activity.secondMenuView.findViewById<CheckedTextView>(R.id.UI_TvProductSubLayout).isChecked = true
                    activity.secondMenuView.findViewById<CheckedTextView>(R.id.UI_TvProductSubColor).isChecked = false
                }
                activity.secondMenuView.findViewById<TextView>(R.id.UI_TvProductSubColor).setOnClickListener {
                    activity.getSingleProductSubColorRequest(data.Id.toString())
                    activity.secondMenuView.findViewById<CheckedTextView>(R.id.UI_TvProductSubColor).isChecked = true
                    activity.secondMenuView.findViewById<CheckedTextView>(R.id.UI_TvProductSubLayout).isChecked = false
                }
                // Both filter arguments start empty; the colour and layout pickers later fill
                // exactly one of them.
                activity.getSingleProductSubRequest(data.Id.toString(), "", "")
            }
        }
        // Back on the first menu only hides it and leaves its list as it is.
        activity.firstMenuView.findViewById<TextView>(R.id.UI_TvBack).setOnClickListener {
            activity.firstMenuView.visibility = View.GONE
        }
        val firstRecyclerViewProductMenu = activity.firstMenuView.findViewById<RecyclerView>(R.id.UI_FirstRecyclerViewBoxMenu)
        firstRecyclerViewProductMenu.layoutManager = LinearLayoutManager(activity)
        firstRecyclerViewProductMenu.adapter = menuBoxAdapter
    }

    override fun onCompleted() {
        // Progress is hidden here rather than in onSuccess.
        activity.hideProgress()
    }
}
