/*
 * Shows a user's collected boxes in the second menu when the request succeeds. Each row's child
 * click sends the activity a collect or cancel-collect request for that box, and the row's
 * IsCollect flag changes only when the activity calls back. The box list and the product list
 * share one panel, so the box list is shown and the product list is hidden. Completion of the
 * request hides the activity's progress indicator.
 */
package com.pelbenor.imapic.ui.web

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MenuMyCollectionBoxAdapter
import com.pelbenor.imapic.bean.MenuMyCollectionBoxBean
import com.pelbenor.imapic.network.HttpObserver

/**
 * Description：全景展厅我的收藏，箱体数据安排
 */
class CollectionBoxObserver(private val activity: LandscapeGuideWebViewActivity)
    : HttpObserver<MenuMyCollectionBoxBean>() {

    /**
     * A new adapter is built for each response, replacing whatever the box list showed before.
     */
    override fun onSuccess(model: MenuMyCollectionBoxBean) {
        val boxAdapter = MenuMyCollectionBoxAdapter(activity, model.Data.List as ArrayList<MenuMyCollectionBoxBean.ListBean>)
        // This handles clicks on views inside a row, not whole-row clicks. An IsCollect of 0 sends
        // a collect request, and any other value sends a cancel request.
        boxAdapter.setOnItemChildClickListener { adapter, view, position ->
            if ((adapter.data[position] as MenuMyCollectionBoxBean.ListBean).IsCollect == 0) {
                activity.getCollectionRequest((adapter.data[position] as MenuMyCollectionBoxBean.ListBean).Id, object : LandscapeGuideWebViewActivity.OnBoxCollectionCallBack {
                    // The flag is set here, when the activity calls back, rather than at click
                    // time, so the row keeps its old state until then.
                    override fun boxCollectionCallBack() {
                        ToastUtils.showShort("收藏成功")
                        (adapter.data[position] as MenuMyCollectionBoxBean.ListBean).IsCollect = 2
                        // Only the clicked row is redrawn, using the updated flag.
                        boxAdapter.notifyItemChanged(position)
                    }
                })

            } else {
                activity.getCancelCollectionRequest((adapter.data[position] as MenuMyCollectionBoxBean.ListBean).Id, object : LandscapeGuideWebViewActivity.OnBoxCollectionCallBack {
                    override fun boxCollectionCallBack() {
                        ToastUtils.showShort("取消收藏")
                        (adapter.data[position] as MenuMyCollectionBoxBean.ListBean).IsCollect = 0
                        // Resetting IsCollect to 0 makes the next child click on this row send a
                        // collect request again.
                        boxAdapter.notifyItemChanged(position)
                    }
                })
            }
        }
        activity.secondMenuView.findViewById<RecyclerView>(R.id.UI_CollectionSubConditionsBox).run {
            adapter = boxAdapter
            layoutManager = LinearLayoutManager(activity)
            isNestedScrollingEnabled = false
            visibility = View.VISIBLE
        }
        activity.secondMenuView.findViewById<RecyclerView>(R.id.UI_CollectionSubConditionsProduct).visibility = View.GONE
    }

    /**
     * The progress indicator is hidden here rather than in onSuccess.
     */
    override fun onCompleted() {
        activity.hideProgress()
    }

}
