/*
 * Toggles whether a product in the guidance's product list is a favourite. It picks the cancel or
 * add request from the item's current flag and shows the activity's progress indicator while the
 * request runs. On success it flips the flag and redraws only that row. Taps on items that are not
 * product entries are ignored.
 */
package com.pelbenor.imapic.ui.guidance

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.adapter.WorkDetailsProductAdapter
import com.pelbenor.imapic.bean.WorkDetailsBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

/**
 * 商品收藏按钮：切换收藏状态并刷新该项
 */
class ProductItemChildClickListener(
    private val productAdapter: WorkDetailsProductAdapter,
    private val activity: GuidanceDetailsActivity
) : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        // The row is looked up in the product adapter's own list by position. The position comes
        // from the clicked adapter.
        val childBean = productAdapter.dataList[position] as MultiItemEntity
        if (childBean is WorkDetailsBean.DataBean.ProductsBean.ProductListBean.ProsBean) {
            // The current IsCollection flag decides the request: a favourite is cancelled,
            // otherwise it is added.
            val observable = if (childBean.IsCollection) {
                RetrofitManager.instance.apiService().cancelProductCollect(childBean.Id)
            } else {
                RetrofitManager.instance.apiService().addProductCollect(childBean.Id)
            }
            // The progress indicator is hidden only in onCompleted below.
            activity.showProgress()
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ResponseBody>() {
                    override fun onSuccess(model: ResponseBody) {
                        // The row is read again by the same position when the response arrives, so
                        // it assumes the list has not been reordered meanwhile.
                        val prosBean = productAdapter.dataList[position] as
                            WorkDetailsBean.DataBean.ProductsBean.ProductListBean.ProsBean
                        // The new value is the opposite of the flag the tapped item had, matching
                        // the request that was sent.
                        prosBean.IsCollection = childBean.IsCollection.not()
                        activity.workDetailsProductAdapter.notifyItemChanged(position)
                    }

                    // Hides the progress indicator that was shown before subscribing.
                    override fun onCompleted() {
                        activity.hideProgress()
                    }

                })
        }
    }
}
