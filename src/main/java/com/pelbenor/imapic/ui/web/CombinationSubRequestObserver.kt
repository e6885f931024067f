/*
 * Fills the second menu's product grid from a successful combination response. It stores the
 * returned list on the activity and binds it to a two-column adapter. It then swaps in a fresh
 * drag helper and posts one render task per item, after recording how many render tasks to expect.
 */
package com.pelbenor.imapic.ui.web

import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MenuProductDetailAdapter
import com.pelbenor.imapic.bean.MenuProductDetailBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.view.GridDividerItemDecoration

class CombinationSubRequestObserver(val activity: LandscapeGuideWebViewActivity) : HttpObserver<MenuProductDetailBean>() {

    override fun onSuccess(model: MenuProductDetailBean) {
        // When List is null, the list already held by the activity stays in place and is shown
        // again.
        if (model.Data.List != null) {
            activity.combinationList = model.Data.List as ArrayList<MenuProductDetailBean.ListBean>
        }
        val combinationMenuProductDetailAdapter = MenuProductDetailAdapter(activity, activity.combinationList)
        combinationMenuProductDetailAdapter.onItemChildClickListener = MenuProductDetailItemChildClickListener
        val secondRecyclerViewBoxMenu = activity.secondMenuView.findViewById<RecyclerView>(R.id.UI_SecondRecyclerViewBoxMenu)
        secondRecyclerViewBoxMenu.adapter = combinationMenuProductDetailAdapter
        secondRecyclerViewBoxMenu.layoutManager = GridLayoutManager(activity, 2)
        secondRecyclerViewBoxMenu.isNestedScrollingEnabled = false
        // The flag lives on the activity, so the divider is added only once; later responses reuse
        // the same RecyclerView and would otherwise stack another divider each time.
        if (!activity.isAddGridDivider) {
            activity.isAddGridDivider = true
            val color = Color.parseColor("#cecece")
            secondRecyclerViewBoxMenu.addItemDecoration(GridDividerItemDecoration(1, color))
        }
        (secondRecyclerViewBoxMenu.getTag(R.id.UI_SecondRecyclerViewBoxMenu) as? ItemTouchHelper)?.attachToRecyclerView(null)
        // The helper left by the previous response, kept in the view tag, has just been detached,
        // so only one helper handles drags; the new one is stored under the same tag key for the
        // next call.
        val itemTouchHelper = ItemTouchHelper(CombinationItemTouchHelperCallback(this))
        itemTouchHelper.attachToRecyclerView(secondRecyclerViewBoxMenu)
        secondRecyclerViewBoxMenu.setTag(R.id.UI_SecondRecyclerViewBoxMenu, itemTouchHelper)
        if (model.Data.List != null) {
            // renderingSum is set before any render task is posted: a response of five items sets
            // it to 5 and posts five CombinationRenderRunnable tasks.
            activity.renderingSum = model.Data.List.size
            model.Data.List.forEachIndexed { _, listBean ->
                activity.runOnUiThread(CombinationRenderRunnable(listBean, this, model))
            }
        }
    }

    override fun onCompleted() {

    }
}
