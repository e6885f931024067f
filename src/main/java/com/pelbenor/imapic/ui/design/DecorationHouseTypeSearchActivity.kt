/*
 * Searches residential compounds by city and keyword with paged loading, then either returns the
 * chosen compound to the caller or opens its floor-plan list. initView reads the launch extras and
 * wires up pull-to-refresh, load-more, the location picker and the keyboard search action, and
 * each of these ends in refreshHouseTypeData. That method shares pageIndex, cityName and
 * searchContent as state: a fresh search resets to page 1 and replaces houseTypeListData, while
 * load-more moves to the next page and appends. onActivityResult takes the picked city from
 * request 100 and closes this screen when request 101 comes back OK.
 */
package com.pelbenor.imapic.ui.design

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.HouseTypeSearchAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.DecorationHouseTypeBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.view.CommonItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_decoration_house_type_search.*

class DecorationHouseTypeSearchActivity : BaseActivity() {
    // 当前城市
    var cityName = "武汉"
    // 搜索的关键字
    var searchContent = ""
    // 用户id
    var userId: String = ""
    // 户型列表数据
    var houseTypeListData = ArrayList<DecorationHouseTypeBean.DataBean>()
    // 户型列表adapter
    lateinit var houseTypeSearchAdapter: HouseTypeSearchAdapter
    // pageindex
    var pageIndex: Int = 1
    // 是否是其他设计师邀请
    var isInvited = false
    // Compared with "Add2DWorkActivity" on each item tap to choose between returning a result and
    // opening the detail screen.
    var from: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_decoration_house_type_search)
        initView()
    }

    /**
     * 初始化ui
     */
    @SuppressLint("WrongConstant")
    private fun initView() {
        userId = intent.getStringExtra("userId")
        isInvited = intent.getBooleanExtra("isInvited", false)
        // May be null when the extra is absent; TextUtils.equals then returns false, so taps open
        // the detail screen.
        from = intent.getStringExtra("from")
        hideProgress()

        // 关闭当前页面
        UI_BackBtn.setOnClickListener { finish() }

        // 设置下拉刷新
        UI_SearchSwipeRefresh.setColorSchemeResources(R.color.golden)
        // Shows the refresh spinner for the initial load; onCompleted in refreshHouseTypeData
        // turns it off.
        UI_SearchSwipeRefresh.isRefreshing = true
        // A pull always reloads from page 1 and replaces the list.
        UI_SearchSwipeRefresh.setOnRefreshListener { refreshHouseTypeData(false) }
        houseTypeSearchAdapter = HouseTypeSearchAdapter(this@DecorationHouseTypeSearchActivity, houseTypeListData)
        houseTypeSearchAdapter.setOnItemClickListener { adapter, _, position ->
            if (TextUtils.equals(from, "Add2DWorkActivity")) {
                val intent = Intent()
                intent.putExtra("xiaoQuId", (adapter.data[position] as DecorationHouseTypeBean.DataBean).xiaoquId)
                intent.putExtra("xiaoQuName", (adapter.data[position] as DecorationHouseTypeBean.DataBean).name)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                val intent = Intent()
                intent.setClass(this@DecorationHouseTypeSearchActivity, DecorationHouseTypeDetailActivity::class.java)
                intent.putExtra("xiaoquId", (adapter.data[position] as DecorationHouseTypeBean.DataBean).xiaoquId)
                intent.putExtra("userId", userId)
                // The detail screen is opened with this screen's own isInvited value.
                intent.putExtra("isInvited", isInvited)
                // With request 101, an OK result from the detail screen also closes this screen,
                // as handled in onActivityResult.
                ActivityUtils.startActivityForResult(this@DecorationHouseTypeSearchActivity, intent, 101)
            }
        }
        houseTypeSearchAdapter.openLoadAnimation(1)
        houseTypeSearchAdapter.setEmptyView(R.layout.empty_layout, UI_SearchHouse.parent as ViewGroup)
        // Bound to UI_SearchHouse, load-more calls refreshHouseTypeData(true), which moves to the
        // next page and appends its items.
        houseTypeSearchAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() { // 设置加载更多
                refreshHouseTypeData(true)
            }
        }, UI_SearchHouse)
        // 新增RecyclerView分割线
        UI_SearchHouse.addItemDecoration(CommonItemDecoration(4.dp2px(this), 4.dp2px(this)))
        UI_SearchHouse.adapter = houseTypeSearchAdapter
        UI_SearchHouse.layoutManager = LinearLayoutManager(this)

        // 选择地址
        UI_TvLocation.setOnClickListener {
            val intent = Intent()
            intent.setClass(this@DecorationHouseTypeSearchActivity, LocationActivity::class.java)
            // Request 100 returns a "location" extra that becomes the new city.
            startActivityForResult(intent, 100)
        }
        // 设置搜索监听
        UI_EtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The keyword stays in searchContent, so later load-more pages reuse the same
                // filter. For example, page 1 loads for the typed keyword, and scrolling then asks
                // for page 2 with that same keyword.
                searchContent = UI_EtSearch.text.toString()
                refreshHouseTypeData(false)
            }
            // Returning false leaves the editor action unconsumed, so the default handling of the
            // key still runs.
            false
        }

        // The first query uses the default city and an empty keyword.
        refreshHouseTypeData(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val location = data.getStringExtra("location")
                // An empty or missing location keeps the current city and skips the reload.
                if (!location.isNullOrEmpty()) {
                    cityName = location
                    UI_TvLocation.text = cityName
                    refreshHouseTypeData(false)
                }
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // Closes without setting a result for this screen's own caller.
            finish()
        }
    }

    /**
     * 刷新户型数据
     */
    private fun refreshHouseTypeData(isMore: Boolean) {
        showProgress()
        if (isMore) {
            // Example: after pages 1 and 2 have loaded, a load-more call asks for page 3. Any call
            // with isMore false resets the index to 1.
            pageIndex++
        } else {
            pageIndex = 1
        }

        RetrofitManager.getInstance()
                .apiService()
                .getXiaoQuList(cityName, searchContent, pageIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<DecorationHouseTypeBean>() {
                    // Hides both the pull spinner and the progress view shown at the start of this
                    // method.
                    override fun onCompleted() {
                        UI_SearchSwipeRefresh.isRefreshing = false
                        hideProgress()
                    }

                    override fun onSuccess(model: DecorationHouseTypeBean) {
                        if (model.success == 1) {
                            // A fresh search replaces the list, while a load-more page is appended
                            // to it.
                            if (!isMore) {
                                houseTypeListData.clear()
                            }
                            houseTypeListData.addAll(model.Data)
                            houseTypeSearchAdapter.notifyDataSetChanged()
                            if (isMore) {
                                // An empty page ends paging through loadMoreEnd; a non-empty page
                                // lets the next load-more fire. A fresh search changes neither
                                // state.
                                if (model.Data.size == 0) {
                                    houseTypeSearchAdapter.loadMoreEnd()
                                } else {
                                    houseTypeSearchAdapter.loadMoreComplete()
                                }
                            }
                        } else {
                            ToastUtils.showShort("网络异常")
                            // When a load-more response fails, pageIndex steps back so the next
                            // attempt asks for the same page. For example, page 3 fails, the index
                            // returns to 2, and the retry asks for page 3 again.
                            if (isMore) {
                                pageIndex--
                                houseTypeSearchAdapter.loadMoreFail()
                            }
                        }
                    }
                })
    }
}
