/*
 * Shows a two-column staggered grid of recognition styles loaded from the server and opens
 * RecognitionRecommendedActivity for the tapped style. onCreate inflates the layout, then initView
 * wires the back button, adapter, grid and pull-to-refresh and starts the first load.
 * refreshListData turns on the spinner, calls getChosePic on the IO scheduler and handles the
 * reply on the main thread. On success it clears and refills the same list instance the adapter
 * was built with.
 */
package com.pelbenor.imapic.ui.recognition

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.RecognitionStyleAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.RecognitionStyleBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_recognition_style.*

class RecognitionStyleActivity : BaseActivity() {

    // The list instance handed to the adapter at construction; refreshes clear and refill it in
    // place and never replace it.
    private val recognitionStyleList: ArrayList<RecognitionStyleBean.DataBean> = ArrayList()
    // Assigned in initView before refreshListData first runs, because the network callbacks read
    // it.
    private lateinit var recognitionStyleAdapter: RecognitionStyleAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recognition_style)
        initView()
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener { finish() }

        recognitionStyleAdapter = RecognitionStyleAdapter(this, recognitionStyleList).apply {
            // The empty view is inflated into the RecyclerView's parent, so setContentView must
            // already have run.
            setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
            setOnItemClickListener { adapter, _, position ->
                val intent = Intent()
                // The tapped item's PhotoId and Color go out under the keys "photoId" and
                // "colorValue"; adapter data is cast back to DataBean to read them.
                intent.putExtra("photoId", (adapter.data[position] as RecognitionStyleBean.DataBean).PhotoId)
                intent.putExtra("colorValue",(adapter.data[position] as RecognitionStyleBean.DataBean).Color)
                intent.setClass(this@RecognitionStyleActivity, RecognitionRecommendedActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
            openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        }

        UI_RecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        UI_RecyclerView.adapter = recognitionStyleAdapter


        UI_SwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        UI_SwipeRefreshLayout.setOnRefreshListener { refreshListData() }
        // First load; pull-to-refresh later reuses the same method.
        refreshListData()
    }

    private fun refreshListData() {
        // Set here so the spinner also shows on the first load, not only after a user pull.
        UI_SwipeRefreshLayout.isRefreshing = true
        RetrofitManager.getInstance()
                .apiService()
                .getChosePic()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<RecognitionStyleBean>() {
                    override fun onSuccess(model: RecognitionStyleBean) {
                        // Code 200 in the body marks success; any other code shows Message as a
                        // toast and leaves the current list unchanged.
                        if (model.Code == 200) {
                            recognitionStyleList.clear()
                            if (model.Data != null) {
                                // A 200 response with null Data clears the list and adds nothing;
                                // the adapter is told either way.
                                recognitionStyleList.addAll(model.Data)
                            }
                            recognitionStyleAdapter.notifyDataSetChanged()
                        } else {
                            ToastUtils.showShort(model.Message)
                        }
                    }
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Runs HttpObserver's own error handling first, then marks the adapter's
                        // load-more as failed; the list keeps its previous items.
                        recognitionStyleAdapter.loadMoreFail()
                    }

                    override fun onCompleted() {
                        // The only place that stops the spinner.
                        UI_SwipeRefreshLayout.isRefreshing = false
                    }
                })
    }
}
