/*
 * Shows a paged list of house types for the id passed in the launching intent, and opens a
 * location picker with the id of a tapped entry. onCreate reads the intent extras, then initData
 * builds the adapter and wires pull-to-refresh and the back button, and fetches the first page.
 * refreshListData is the single fetch path: a refresh resets pageIndex to 1 and replaces the list,
 * while load-more asks for the next page and appends it. pageIndex is shared state that rises only
 * after a response whose success flag is 1.
 */
package com.pelbenor.imapic.ui.map

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.HouseTypeListAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.HouseTypeBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.pick.LocationPickActivity
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_house_type_list.*

import okhttp3.ResponseBody

class HouseTypeListActivity : BaseActivity() {

    private lateinit var houseTypeListAdapter: HouseTypeListAdapter
    var name = ""
    var count = ""
    var id = ""
    private val houseTypeBeanList = ArrayList<HouseTypeBean.DataBean>()
    /**
     * Next page to request; reset to 1 on refresh and incremented after each successful page.
     */
    var pageIndex = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_type_list)
        initView()
        initData()
    }

    private fun initView() {
        // The launching intent is expected to carry string extras named name, count and id.
        name = intent.getStringExtra("name")
        count = intent.getStringExtra("count")
        id = intent.getStringExtra("id")
        UI_Title.text = name
    }

    private fun initData() {
        hideProgress()
        // The request starts before the adapter is assigned on the next line, which works because
        // its result is posted to the main thread and handled only after initData returns.
        refreshListData(false)
        houseTypeListAdapter = HouseTypeListAdapter(this, houseTypeBeanList)
        houseTypeListAdapter.setEmptyView(
            R.layout.empty_layout,
            UI_RecyclerView.parent as ViewGroup
        )
        // Passes the tapped row's Id to LocationPickActivity as the string extra housetypeid.
        houseTypeListAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                val housetypeid = houseTypeListAdapter.data[position].Id
                val intent = Intent()
                intent.putExtra("housetypeid", housetypeid.toString())
                intent.setClass(this, LocationPickActivity::class.java)
                ActivityUtils.startActivity(intent)

            }
        houseTypeListAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        this.houseTypeListAdapter = houseTypeListAdapter
        UI_RecyclerView.layoutManager = LinearLayoutManager(this)
        UI_RecyclerView.adapter = houseTypeListAdapter

        UI_SwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        // Pull-to-refresh always reloads from page 1 and replaces the current rows.
        UI_SwipeRefreshLayout.setOnRefreshListener { refreshListData(false) }
        UI_Back.setOnClickListener {
            finish()
        }
    }

    /**
     * With isMore false the list is replaced by page 1; with isMore true the page at pageIndex is
     * appended. The refresh spinner stays on until the request completes.
     */
    fun refreshListData(isMore: Boolean) {
        showProgress()
        if (!isMore) {
            pageIndex = 1
        }
        UI_SwipeRefreshLayout.isRefreshing = true
        RetrofitManager.getInstance().apiService().getHourseTypeListById(id, pageIndex)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ResponseBody>() {
                override fun onSuccess(model: ResponseBody) {
                    // The raw body is read as text and parsed with Gson into HouseTypeBean.
                    val content = model.string().trim()
                    val housetypebean = Gson().fromJson<HouseTypeBean>(content, HouseTypeBean::class.java)
                    val houseTypeListAdapter = this@HouseTypeListActivity.houseTypeListAdapter
                    if (housetypebean.success == 1) {
                        pageIndex++
                        // A page with fewer than 20 items is treated as the last one
                        if (isMore) {
                            if (housetypebean.Data.size < 20) {
                                houseTypeListAdapter.loadMoreEnd()
                            } else {
                                houseTypeListAdapter.loadMoreComplete()
                                houseTypeListAdapter.setOnLoadMoreListener(
                                    {
                                        refreshListData(true)
                                    }, UI_RecyclerView)
                            }
                            houseTypeListAdapter.addData(housetypebean.Data)
                        } else {
                            // For example, a first page of 20 rows sets pageIndex to 2 and
                            // registers the load-more listener; scrolling to the end then fetches
                            // page 2, and if that returns 5 rows loadMoreEnd stops further loading
                            // and pageIndex becomes 3.
                            if (housetypebean.Data.size < 20) {
                                houseTypeListAdapter.loadMoreEnd()
                            } else {
                                houseTypeListAdapter.loadMoreComplete()
                                houseTypeListAdapter.setOnLoadMoreListener(
                                    { refreshListData(true) }, UI_RecyclerView)
                            }
                            // setNewData replaces the rows from any earlier refresh rather than
                            // adding to them.
                            houseTypeListAdapter.setNewData(housetypebean.Data)
                        }
                        houseTypeListAdapter.notifyDataSetChanged()
                        if (!isMore) {
                            // After a refresh the list scrolls back to the top so the new first
                            // page is visible.
                            UI_RecyclerView.smoothScrollToPosition(0)
                        }
                    } else {
                        // A response whose success flag is not 1 leaves the rows unchanged; only a
                        // load-more call is marked as failed.
                        if (isMore) {
                            houseTypeListAdapter.loadMoreFail()
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Load-more is marked failed on any error, including errors from a refresh.
                    houseTypeListAdapter.loadMoreFail()
                }

                override fun onCompleted() {
                    // Clears the spinner and hides the progress indicator once the request stream
                    // completes.
                    UI_SwipeRefreshLayout.isRefreshing = false
                    hideProgress()
                }
            })
    }
}
