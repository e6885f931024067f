/*
 * Shows the user's collected products in a two-column grid with pull-to-refresh and paged
 * load-more, opening the product details screen when an item is tapped. onViewCreated builds the
 * views and adapter and then requests the first page. refreshProductData asks for productPageIndex
 * with a page size of 20. On success it replaces or appends collectProductList and sets the
 * adapter's load-more state. On an unsuccessful response it shows a toast and, for load-more,
 * marks the load as failed.
 */
package com.pelbenor.imapic.ui.my.collect

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.CollectListAdapter
import com.pelbenor.imapic.bean.CollectBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.fondesa.recyclerviewdivider.RecyclerViewDivider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_my_collect_product.*

class MyCollectProductFragment : Fragment() {

    // Same list instance the adapter displays; changes here appear after notifyDataSetChanged.
    val collectProductList = ArrayList<CollectBean.ResultBean>()
    lateinit var collectListAdapter: CollectListAdapter
    // One-based page for the next request, advanced only after a successful response.
    private var productPageIndex = 1


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_collect_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        refreshProductData(false)
    }

    private fun initView() {
        //SwipeRefreshLayout--设置加载动画的颜色
        UI_SwipeRefresh.setColorSchemeResources(R.color.colorAccent)
        UI_SwipeRefresh.setOnRefreshListener {
            refreshProductData(false)
        }
        collectListAdapter = CollectListAdapter(requireContext(), collectProductList)

        //添加空view
        collectListAdapter.setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
        //加载动画
        collectListAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        //load more
        collectListAdapter.setOnLoadMoreListener({
            refreshProductData(true)
        }, UI_RecyclerView)

        collectListAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            intent.setClass(requireContext(), ProductDetailsActivity::class.java)
            // Reads the id from collectProductList by position, which lines up with the adapter
            // because it wraps this list.
            intent.putExtra("productId",collectProductList[position].id)
            ActivityUtils.startActivity(intent)
        }
        // Two items per row.
        UI_RecyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
        UI_RecyclerView.adapter = collectListAdapter

        // Color 0 is fully transparent, so the divider only adds an 11dp gap between cells.
        RecyclerViewDivider.with(requireContext())
                .color(0)
                .size(SizeUtils.dp2px(11f))
                .build().addTo(UI_RecyclerView)

    }

    private fun refreshProductData(loadMore: Boolean) {
        if (!loadMore) {
            productPageIndex = 1
            // Puts the load-more footer back into its ready state, so a refresh after an earlier
            // loadMoreEnd can page again.
            collectListAdapter.loadMoreComplete()
        }
        // The page being asked for is kept, so the index moves on from that page even if another
        // request changed productPageIndex meanwhile.
        val requestedPage = productPageIndex
        // Page size 20 matches the last-page check below.
        RetrofitManager.getInstance().apiService().getProductCollects(requestedPage, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<CollectBean>() {

                    override fun onCompleted() {
                        UI_SwipeRefresh.isRefreshing = false
                    }

                    override fun onSuccess(model: CollectBean) {
                        if (model.success) {
                            productPageIndex = requestedPage + 1
                            if (!loadMore) {
                                collectProductList.clear()
                            }
                            // With 20 items returned more pages may follow, so loadMoreComplete is
                            // called; with 12 items this is the last page and loadMoreEnd stops
                            // further loading.
                            if (model.result.size < 20) {
                                collectListAdapter.loadMoreEnd()
                            } else {
                                collectListAdapter.loadMoreComplete()
                            }
                            collectProductList.addAll(model.result)
                            collectListAdapter.notifyDataSetChanged()
                        } else {
                            // A failed refresh leaves the list and the index unchanged; only a
                            // failed load-more is marked on the footer.
                            if (loadMore) {
                                collectListAdapter.loadMoreFail()
                            }
                            ToastUtils.showShort("网络异常")
                        }
                    }
                })
    }
}
