/*
 * Shows a paged, sortable two-column product grid for the category passed as the intent extra
 * "categoryId". The New, Hot and Price filters go through setFiltrateState, which marks one filter
 * selected, sets the order string and sortId, and restarts the list at page 1. refreshListData
 * serves pull-to-refresh, filter changes and load-more alike. It shares pageIndex and requestSeq
 * between calls so that later pages follow the earlier ones and late answers to superseded
 * refreshes are dropped.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.ShopBannerOptionDetailAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ShopBannerOptionBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.view.CommonItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_shop_banner_option_gridview.*

class ShopBannerOptionGridViewActivity : BaseActivity() {
    //排序    new=按照更新时间倒序排列    hot=按照销量倒序排列    pricedown=按照价格递增压序排列    priceup=按照价格递增顺序排列
    private val orderList = arrayOf("new", "hot", "pricedown", "priceup")
    // Starts as "new" while no filter is shown selected and sortId is 1.
    private var order = orderList[0]
    private var sortId = 1       //1 无写操作   2是筛选是按照新品 3是筛选是按照人气（热门）   4是筛选是按照价格递增（降序） 5是筛选是按照价格递增（升序）
    // The page number sent with each request is reset to 1 on refresh and incremented after each
    // successful response. For example, a refresh loads page 1 and leaves this at 2, so the next
    // load-more asks for page 2.
    private var pageIndex = 1
    // Counts refreshes; a response whose request started before the latest refresh is ignored.
    private var requestSeq = 0
    // Stays -1 when the intent lacks the extra, and is passed as the last request argument.
    private var categoryId = -1  // 应该初始化为-1

    private lateinit var shopBannerOptionDetailAdapter: ShopBannerOptionDetailAdapter
    private val shopBannerListBean = ArrayList<ShopBannerOptionBean.ResultBean>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_banner_option_gridview)

        initView()
    }


    /**
     * 初始化视图
     */
    private fun initView() {
        categoryId = intent.getIntExtra("categoryId", -1)
        // All filters start unselected, which matches the initial sortId of 1.
        UI_FiltrateNew.isSelected = false
        UI_FiltrateHot.isSelected = false
        UI_FiltratePrice.isSelected = false
        // 各种筛选监听
        val mOnClickListener = View.OnClickListener { view ->
            when (view.id) {
                R.id.UI_FiltrateNew -> {
                    setFiltrateState(2)
                }

                R.id.UI_FiltrateHot -> {
                    setFiltrateState(3)
                }

                R.id.UI_FiltratePrice -> {
                    // 价格筛选在降序和升序之间切换
                    if (sortId == 5) {
                        setFiltrateState(4)
                    } else {
                        setFiltrateState(5)
                    }
                }
                R.id.UI_IvBack -> {
                    finish()
                }
            }
        }
        UI_FiltrateNew.setOnClickListener(mOnClickListener)
        UI_FiltrateHot.setOnClickListener(mOnClickListener)
        UI_FiltratePrice.setOnClickListener(mOnClickListener)
        UI_IvBack.setOnClickListener(mOnClickListener)

        shopBannerOptionDetailAdapter = ShopBannerOptionDetailAdapter(this, shopBannerListBean)
        // 加载更多回调监听
        shopBannerOptionDetailAdapter.setEnableLoadMore(true)
        // Load-more passes true, which keeps pageIndex and requestSeq unchanged.
        shopBannerOptionDetailAdapter.setOnLoadMoreListener({ refreshListData(true) }, UI_RecyclerView)
        // 空数据置入
        val recyclerView = UI_RecyclerView
        shopBannerOptionDetailAdapter.setEmptyView(R.layout.empty_layout,
                recyclerView.parent as ViewGroup)
        // item点击跳转
        shopBannerOptionDetailAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            intent.setClass(shopBannerOptionDetailAdapter.context,
                    ProductDetailsActivity::class.java)
            intent.putExtra("productId", (adapter.data[position] as ShopBannerOptionBean.ResultBean).id)
            ActivityUtils.startActivity(intent)
        }

        recyclerView.adapter = shopBannerOptionDetailAdapter
        // 添加分隔线
        recyclerView.addItemDecoration(CommonItemDecoration(
                dp2px(4, recyclerView.context),
                dp2px(4, recyclerView.context)))
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = shopBannerOptionDetailAdapter

        // 下拉刷新
        UI_SwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        // Pull-to-refresh passes false, which resets to page 1.
        UI_SwipeRefreshLayout.setOnRefreshListener { refreshListData(false) }

        // The first load runs last, after the adapter, listeners and layout manager are in place.
        refreshListData(false)
    }


    /**
     * 设置筛选状态
     *
     * @param state 不同的筛选类型
     */
    private fun setFiltrateState(state: Int) {
        // All three are cleared first, so states 2 to 5 leave exactly one filter selected.
        UI_FiltrateNew.isSelected = false
        UI_FiltrateHot.isSelected = false
        UI_FiltratePrice.isSelected = false

        when (state) {
            2 -> {
                UI_FiltrateNew.isSelected = true
                order = orderList[0]
            }
            3 -> {
                UI_FiltrateHot.isSelected = true
                order = orderList[1]
            }
            4 -> {
                UI_FiltratePrice.isSelected = true
                // The price filter's first child is cast to TextView, and the arrow icon goes on
                // its right side.
                val textView = UI_FiltratePrice.getChildAt(0) as TextView
                val drawable = resources.getDrawable(R.drawable.price_drop_icon)
                // setCompoundDrawables draws with the drawable's existing bounds, so the bounds
                // must be set here or the icon has no size.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                textView.setCompoundDrawables(null, null, drawable, null)// 与TextView的图标要 null, null, 图标
                order = orderList[2]
            }
            5 -> {
                UI_FiltratePrice.isSelected = true
                val textView = UI_FiltratePrice.getChildAt(0) as TextView
                val drawable = resources.getDrawable(R.drawable.price_up_icon)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                textView.setCompoundDrawables(null, null, drawable, null)// 与TextView的图标要 null, null, 图标
                order = orderList[3]
            }
        }
        // Stored after the switch so that the next Price tap can read which direction is current.
        sortId = state
        // Any filter change restarts the list from page 1.
        refreshListData(false)
    }

    /**
     * 刷新列表数据
     *
     * @param isMore 加载更多数据
     */
    private fun refreshListData(isMore: Boolean) {
        if (!isMore) {
            pageIndex = 1
            requestSeq++
        }
        // Captured at request time and compared with requestSeq when the response arrives.
        val seq = requestSeq
        // The refresh spinner is shown for load-more requests as well.
        UI_SwipeRefreshLayout.isRefreshing = true
        // The page size is fixed at 20; the check in onSuccess depends on this number.
        RetrofitManager.getInstance().apiService().miniAppProducts("", 0,
                pageIndex, 20, order,
                "", "", "", "", categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ShopBannerOptionBean>() {
                    override fun onSuccess(model: ShopBannerOptionBean) {
                        // If a refresh tagged 3 is in flight and the user taps Hot, requestSeq
                        // becomes 4 and the older response is dropped here. onCompleted still runs
                        // for it.
                        if (seq != requestSeq) return
                        val adapter = shopBannerOptionDetailAdapter
                        if (model.success) {
                            if (isMore) {
                                // Fewer than 20 items marks the last page. For example, 13 items
                                // ends loading more. A final page of exactly 20 keeps loading
                                // enabled, and the next request, returning 0 items, ends it.
                                if (model.result.size < 20) {
                                    adapter.loadMoreEnd()
                                } else {
                                    adapter.loadMoreComplete()
                                }
                                adapter.addData(model.result)
                            } else {
                                adapter.setNewData(model.result)
                            }
                            // Advances after both refreshes and load-more pages.
                            pageIndex++
                            adapter.notifyDataSetChanged() // 更新数据
                            //列表回顶
                            if (!isMore) {
                                // Only a refresh scrolls back to the top; appended pages keep the
                                // scroll position.
                                UI_RecyclerView.smoothScrollToPosition(0)
                            }
                        } else {
                            // An unsuccessful refresh leaves the current list as it is.
                            if (isMore) {
                                adapter.loadMoreFail()
                            }
                        }
                    }

                    override fun onCompleted() {
                        // Clears the spinner whether or not the response was dropped as stale.
                        UI_SwipeRefreshLayout.isRefreshing = false
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Marks load-more as failed even when the failing request was a refresh.
                        shopBannerOptionDetailAdapter.loadMoreFail()
                    }
                })
    }
}
