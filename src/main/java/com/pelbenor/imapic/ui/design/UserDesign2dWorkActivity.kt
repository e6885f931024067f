/*
 * Shows a user's 2D works in a two-column staggered grid, and tapping a work opens
 * InspirationActivity with its photoId. The list loads once in onCreate and again on each
 * pull-to-refresh, both through initData, which replaces dataList in place so the adapter built in
 * initView keeps working on the same list. The request's completion callback turns off the refresh
 * spinner.
 */
package com.pelbenor.imapic.ui.design

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.UserDesign2DWorkAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.UserDesign2dWorkBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.inspiration.InspirationActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_user_design2d_work.*

class UserDesign2dWorkActivity : BaseActivity() {
    lateinit var userDesign2DWorkAdapter: UserDesign2DWorkAdapter
    private var userId: Int = -1
    val dataList = ArrayList<UserDesign2dWorkBean.DataBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_design2d_work)
        initView()
        initData()
    }

    private fun initView() {
        // A missing extra gives 0, not the field's initial -1, and 0 is then sent as the user id.
        userId = intent.getIntExtra("userId", 0)
        UI_BackBtn.setOnClickListener {
            finish()
        }
        UI_SwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        UI_SwipeRefreshLayout.setOnRefreshListener {
            // A refresh reruns the same request, and the reply replaces the whole list.
            initData()
        }
        userDesign2DWorkAdapter = UserDesign2DWorkAdapter(dataList)
        userDesign2DWorkAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            ActivityUtils.startActivity(Intent().apply {
                // Reads the item by adapter position from dataList, the same list the adapter was
                // given.
                putExtra("photoId", dataList[position].photoId)
                setClass(this@UserDesign2dWorkActivity, InspirationActivity::class.java)
            })
        }
        // Shown by the adapter while dataList is empty; it is inflated into the RecyclerView's
        // parent so it can take the list's place.
        userDesign2DWorkAdapter.setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
        userDesign2DWorkAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        UI_RecyclerView.layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        UI_RecyclerView.adapter = userDesign2DWorkAdapter
    }

    private fun initData() {
        RetrofitManager
                .getInstance()
                .apiService()
                .desingerWorks_2D(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<UserDesign2dWorkBean>() {
                    override fun onSuccess(model: UserDesign2dWorkBean) {
                        // Clearing before adding keeps a refresh from duplicating items already
                        // shown.
                        dataList.clear()
                        dataList.addAll(model!!.Data)
                        userDesign2DWorkAdapter.notifyDataSetChanged()
                    }

                    override fun onCompleted() {
                        // Stops the pull-to-refresh spinner, whether the load came from a pull or
                        // from onCreate.
                        UI_SwipeRefreshLayout.isRefreshing = false
                    }

                })
    }

}
