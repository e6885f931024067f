/*
 * Lists the house types of one community, filtered by a horizontal row of room tags, and opens a
 * detail or map screen from them. onCreate calls initView before initData because refreshData's
 * callback uses the lateinit adapters created in initView. Each request sends communityId, the
 * selected tag id and a page size of 20. A successful reply replaces the house-type list and, only
 * on the first load, builds the tag row.
 */
package com.pelbenor.imapic.ui.design

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.HouseTypeAdapter
import com.pelbenor.imapic.adapter.HouseTypeTapAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.HouseTypeListBean
import com.pelbenor.imapic.network.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_house_type.*

class HouseTypeActivity : BaseActivity() {
    lateinit var houseTypeAdapter: HouseTypeAdapter
    lateinit var houseTypeTapAdapter: HouseTypeTapAdapter
    // Tag id sent as the filter; its starting 0 equals the id of the prepended all tag, so tapping
    // that tag first reloads nothing.
    var selectTapId: Int = 0
    // Stays -1 if the intent lacks a communityId extra, and that value is still sent.
    var communityId: Int = -1
    // refreshData sends this value and then increments it, so a refresh sends 1 and leaves 2.
    var pageIndex: Int = 1
    val houseTypeDataList = arrayListOf<HouseTypeListBean.ResultBean.HouseTypeBean>()
    val houseTypeTapDataList = arrayListOf<HouseTypeListBean.ResultBean.RoomListBean>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_type)
        initView()
        initData()
    }

    private fun initData() {
        communityId = intent.getIntExtra("communityId", communityId)
        refreshData(true, true)
    }

    // isInit also rebuilds the tag row; tag taps pass false so the selection they just set is
    // kept.
    private fun refreshData(isRefresh: Boolean, isInit: Boolean) {
        showProgress()
        if (isRefresh) {
            pageIndex = 1
        }
        RetrofitManager.getInstance()
                .apiService()
                .getHouseTypeByHouse(communityId, selectTapId, pageIndex++, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<HouseTypeListBean>() {
                    override fun onNext(t: HouseTypeListBean) {
                        // If success is false both lists keep their previous contents, and
                        // progress is still hidden in onComplete.
                        if (t.success) {
                            // Each reply replaces the list instead of appending to it.
                            houseTypeDataList.clear()
                            houseTypeDataList.addAll(t.result.houseType)
                            houseTypeAdapter.notifyDataSetChanged()

                            if (isInit) {
                                houseTypeTapDataList.clear()
                                // The all tag's label counts the server tags, so three tags give
                                // 全部(3).
                                houseTypeTapDataList.addAll(t.result.roomList)
                                // 加入全部标签并默认选中
                                houseTypeTapDataList.add(0, HouseTypeListBean.ResultBean.RoomListBean(0, "全部" + "(${t.result.roomList.size})", true))
                                houseTypeTapAdapter.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun onComplete() {
                        hideProgress()
                    }

                    override fun onError(e: Throwable) {
                        hideProgress()
                        Log.e("HouseTypeActivity", "getHouseTypeByHouse failed", e)
                    }
                })
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener { finish() }
        UI_Location.setOnClickListener {
            var intent = Intent()
            intent.setClass(this@HouseTypeActivity, LocationMapActivity::class.java)
            // Each coordinate falls back to 0.0 when this screen was opened without it.
            intent.putExtra("latitude", this.intent.getDoubleExtra("latitude", 0.0))
            intent.putExtra("longitude", this.intent.getDoubleExtra("longitude", 0.0))
            ActivityUtils.startActivity(intent)
        }

        UI_Title.text = intent.getStringExtra("title")

        // 设置户型标签列表
        UI_HouseTypeTagRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        houseTypeTapAdapter = HouseTypeTapAdapter(this, houseTypeTapDataList)
        UI_HouseTypeTagRecyclerView.adapter = houseTypeTapAdapter
        // A tap on the already selected tag is ignored; otherwise every isSelect flag is cleared
        // before the tapped one is set, so only one tag is marked.
        houseTypeTapAdapter.setOnItemClickListener { _, view, position ->
            val roomListBean = houseTypeTapDataList[position]
            if (selectTapId != roomListBean.id) {
                houseTypeTapDataList.forEach { roomList ->
                    roomList.isSelect = false
                }
                roomListBean.isSelect = true
                houseTypeTapAdapter.notifyDataSetChanged()
                selectTapId = roomListBean.id
                refreshData(true, false)
            }
        }

        // 设置户型列表
        UI_HouseTypeRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        houseTypeAdapter = HouseTypeAdapter(this, houseTypeDataList)
        // The empty layout is placed in the recycler view's parent, which must be a ViewGroup for
        // this cast.
        houseTypeAdapter.setEmptyView(R.layout.empty_layout, UI_HouseTypeRecyclerView.parent as ViewGroup)
        houseTypeAdapter.setOnItemClickListener { _, view, position ->
            var intent = Intent()
            // Hands the tapped item's fields, the community id and the current title text to
            // HouseLayoutDetailActivity.
            intent.putExtra("houseTypeId", houseTypeDataList[position].id)
            intent.putExtra("communityId", communityId)
            intent.putExtra("title", UI_Title.text.toString())
            intent.putExtra("photoUrl", houseTypeDataList[position].photoUrl)
            intent.putExtra("videoUrl", houseTypeDataList[position].videoUrl)
            intent.putExtra("typeName", houseTypeDataList[position].typeName)
            intent.putExtra("size", houseTypeDataList[position].size)
            intent.setClass(this@HouseTypeActivity, HouseLayoutDetailActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
        UI_HouseTypeRecyclerView.adapter = houseTypeAdapter
    }
}
