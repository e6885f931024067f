/*
 * Shows a two-column staggered grid of TowerProductBean.resultModelsBean entries, loaded page by
 * page from getAppIndexDIY, with pull-to-refresh and load-more at the list end. Every request
 * sends the filter fields below. Only housetypeid comes from the launching intent; the city and
 * coordinates are read from the application when the activity is built, and the other filters stay
 * empty. Each response picks one of two lists by its ishot flag. lastHot, recorded on a first-page
 * load, decides whether later pages may be appended.
 */
package com.pelbenor.imapic.ui.pick

import android.os.Bundle
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.TowerProductAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.TowerProductBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.utils.checkLogin
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_location_pick.*
import okhttp3.ResponseBody

class LocationPickActivity: BaseActivity(){

    /**
     * Backing list handed to the adapter when it is created; responses then change the shown data
     * through the adapter.
     */
    private val towerProductBeanList : ArrayList<TowerProductBean.resultModelsBean> = ArrayList()
    private lateinit var towerProductAdapter: TowerProductAdapter
    /**
     * Next page to request; a refresh resets it to 1, and every response with success equal to 1
     * advances it.
     */
    private var pageIndex = 1
    private var pageSize = 20
    /**
     * ishot value of the last first-page response; a load-more response whose ishot differs ends
     * paging instead of being appended.
     */
    private var lastHot = false
    private var cityname = (ImapicApplication.application as ImapicApplication).locationCity
    private var orderby = ""
    private var longitude = (ImapicApplication.application as ImapicApplication).longitude
    private var latitude = (ImapicApplication.application as ImapicApplication).latitude
    private var distance = ""
    private var district = ""//商圈
    private var layoutall = ""
    private var layoutid = ArrayList<String>()
    private var startprice=""//最小花费
    private var endprice=""// 最大花费
    private var styleid=""// 装修风格ID
    private var cateids=ArrayList<String>()// 空间分类id集合
    private var communityname=""//小区搜索
    private var housetypeid = ""//户型id

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_pick)

        initView()
    }

    private fun initView(){
        housetypeid = intent.getStringExtra("housetypeid")
        UI_Back.setOnClickListener { finish() }

        towerProductAdapter = TowerProductAdapter(this, towerProductBeanList, true).apply {
            setEmptyView(R.layout.empty_layout,UI_RecyclerView.parent as ViewGroup)
            setEnableLoadMore(true)
            // Reaching the list end requests the next page with isMore set, so the current items
            // are kept.
            setOnLoadMoreListener({refreshListData(true) }, UI_RecyclerView)
            setOnItemClickListener { adapter, view, position ->
                if (!checkLogin()) {
                    ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                } else {
                    ARouter.getInstance().build("/guidance/details/activity")
                            .withInt("caseid", (adapter.data.get(position) as TowerProductBean.resultModelsBean).Id)
                            .navigation()
                }
            }

            openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        }
        UI_RecyclerView.run {
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = towerProductAdapter
        }
        UI_SwipeRefreshLayout.run {
            setColorSchemeResources(R.color.colorAccent)
            setOnRefreshListener { refreshListData(false)  }
        }
        refreshListData(false)
    }

    /**
     * isMore false reloads from page one and replaces the list; isMore true appends the next page.
     */
    private fun refreshListData(isMore:Boolean){
        if (!isMore) pageIndex = 1
        // The refresh spinner is shown for load-more requests too; onCompleted hides it again.
        UI_SwipeRefreshLayout.isRefreshing = true
        // Bracket stripping turns a list's toString into a joined value: cateids holding 3 and 7
        // gives "[3, 7]" and then "3, 7", and an empty list gives an empty string.
        RetrofitManager.instance.apiService()
                .getAppIndexDIY(pageIndex, pageSize, cityname, district, communityname, styleid, cateids.toString().replace("[","").replace("]",""), layoutall, layoutid.toString().replace("[","").replace("]",""), distance, longitude.toString(), latitude.toString(), orderby, startprice, endprice, housetypeid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ResponseBody>() {
                    override fun onSuccess(model: ResponseBody) {
                        val result = model.string().trim()
                        val towerProductBean = Gson().fromJson<TowerProductBean>(result, TowerProductBean::class.java)
                        towerProductAdapter.apply {
                            if(towerProductBean.success == 1){
                                if (isMore) {
                                    // A page whose ishot differs from the first page's is not
                                    // appended and stops further loading.
                                    if(lastHot == towerProductBean.Data.ishot){
                                        // ishot true means the items are in resultModels; false
                                        // means they are in hotphotos.
                                        if(towerProductBean.Data.ishot){
                                            // A page with fewer than 20 items is taken as the last
                                            // one. For example, 13 items calls loadMoreEnd, while
                                            // exactly 20 keeps loading enabled.
                                            if(towerProductBean.Data.resultModels.size < 20) loadMoreEnd() else loadMoreComplete()
                                            addData(towerProductBean.Data.resultModels)
                                        }else{
                                            if(towerProductBean.Data.hotphotos.size < 20) loadMoreEnd() else loadMoreComplete()
                                            addData(towerProductBean.Data.hotphotos)
                                        }
                                    }else{
                                        loadMoreEnd()
                                    }
                                } else {
                                    // Only a first-page load records ishot, so later pages are
                                    // compared against it.
                                    lastHot = towerProductBean.Data.ishot //记录一下
                                    dataList.clear()
                                    if(towerProductBean.Data.ishot){
                                        dataList.addAll(towerProductBean.Data.resultModels)
                                    }else{
                                        dataList.addAll(towerProductBean.Data.hotphotos)
                                    }
                                    setNewData(dataList)
                                }
                                // pageIndex advances even when paging was just ended by an ishot
                                // mismatch.
                                pageIndex++
                                notifyDataSetChanged()
                                if (!isMore) UI_RecyclerView.smoothScrollToPosition(0)
                            } else {
                                // A failed first-page response leaves the list unchanged; only
                                // load-more shows a failure state.
                                if (isMore) loadMoreFail()
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Marks load-more as failed on any error, including an error on a
                        // first-page load.
                        towerProductAdapter.loadMoreFail()
                    }

                    // Clears both the progress indicator and the swipe spinner that was set when
                    // the request began.
                    override fun onCompleted() {
                        hideProgress()
                        UI_SwipeRefreshLayout.isRefreshing = false
                    }
                })
    }
}
