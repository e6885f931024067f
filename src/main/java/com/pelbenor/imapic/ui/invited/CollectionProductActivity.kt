/*
 * Shows the user's collected products as a paged two-column grid, lets them tick items, and
 * returns the ticked ones to the caller as a parcelable list under "selectProduct" with RESULT_OK.
 * Pull-to-refresh and the adapter's load-more both call refreshProductData, which fetches a page
 * on an IO thread and handles it on the main thread. Results go into collectProductList, the same
 * list the adapter displays. Each bean's isSelect flag holds the selection, and submit reads it
 * from there. The adapter must exist before the first load, since loading touches it.
 */
package com.pelbenor.imapic.ui.invited

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.ViewGroup

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.CollectProductAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.CollectBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.view.CommonItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_collection_product.*

class CollectionProductActivity : BaseActivity() {

    // Assigned in initView before the first refreshProductData call.
    lateinit var collectAdapter: CollectProductAdapter
    // One-based number of the next page to request.
    private var productPageIndex = 1
    // Shared by reference with the adapter, so it is changed in place and followed by
    // notifyDataSetChanged.
    val collectProductList = ArrayList<CollectBean.ResultBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection_product)
        initView()
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener {
            finish()
        }

        // Keeps ticked items in list order; with none ticked an empty list is still returned with
        // RESULT_OK.
        UI_Submit.setOnClickListener {
            val selectProduct = arrayListOf<CollectBean.ResultBean>()
            val intent = Intent()
            collectProductList.forEach {
                if (it.isSelect) selectProduct.add(it)
            }

            intent.putParcelableArrayListExtra("selectProduct", selectProduct)

            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        UI_SwipeRefresh.setColorSchemeResources(R.color.colorAccent)
        UI_SwipeRefresh.setOnRefreshListener {
            refreshProductData(false)
        }

        collectAdapter = CollectProductAdapter(this, collectProductList, true).apply {
            setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
            openLoadAnimation(BaseQuickAdapter.ALPHAIN)
            // Passes true so the next page is appended instead of replacing the list.
            setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
                refreshProductData(true)
            }, UI_RecyclerView)

            setOnItemChildClickListener { _, view, position ->   //点击
                when (view.id) {
                    R.id.UI_Cb -> {
                        // Flips the bean's own flag, which the submit handler reads later;
                        // position indexes collectProductList directly.
                        collectProductList[position].isSelect = !collectProductList[position].isSelect
                    }
                }
            }
        }

        UI_RecyclerView.apply {
            layoutManager = GridLayoutManager(this@CollectionProductActivity, 2)
            adapter = collectAdapter
            addItemDecoration(CommonItemDecoration(dp2px(1, this@CollectionProductActivity), dp2px(1, this@CollectionProductActivity)))   //设置item间距 单位像素
        }

        refreshProductData(false)
    }

    private fun refreshProductData(more: Boolean) {
        // A refresh restarts at page 1 and resets the load-more footer state.
        if (!more) {
            productPageIndex = 1
            collectAdapter.loadMoreComplete()
        }
        // Sends the current page; the counter advances only after a successful response, and a
        // refresh resets it to 1 first. The page size of 20 must match the check below.
        val page = productPageIndex
        RetrofitManager.getInstance().apiService().getProductCollects(page, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<CollectBean>() {
                    override fun onSuccess(model: CollectBean) {
                        if (model.success) {
                            // The list is cleared only once a refresh succeeds, so a failed
                            // refresh leaves the old items shown.
                            if (!more) collectProductList.clear()
                            productPageIndex = page + 1
                            // For example, a full page of 20 calls loadMoreComplete and the next
                            // scroll asks for page + 1, while 7 items call loadMoreEnd and stop
                            // further requests.
                            if (model.result.size < 20) { //当数据小于20时停止加载更多
                                collectAdapter.loadMoreEnd()
                            } else {
                                collectAdapter.loadMoreComplete()
                            }
                            collectProductList.addAll(model.result)
                            collectAdapter.notifyDataSetChanged()
                        } else {
                            // Only a failed load-more marks the footer as failed; a failed refresh
                            // just shows the toast.
                            if (more) collectAdapter.loadMoreFail()
                            ToastUtils.showShort("网络异常")
                        }
                    }

                    // Stops both the base progress indicator and the swipe spinner once the
                    // request completes.
                    override fun onCompleted() {
                        hideProgress()
                        UI_SwipeRefresh.isRefreshing = false
                    }
                })
    }
}
