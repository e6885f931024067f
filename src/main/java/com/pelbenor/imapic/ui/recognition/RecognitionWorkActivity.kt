/*
 * Lists works for ids passed in by the launching screen, in a two-column staggered grid, and opens
 * a web page for the tapped work. initView reads the "uuidArrayStr" extra as a JSON array and
 * joins its entries with commas into the uuidArrayStr field. It then builds the adapter, grid and
 * pull-to-refresh and calls refreshListData. That method sends the joined string to getWork and,
 * on success, clears and refills the list the adapter holds. The join must finish before the first
 * request because every getWork call reads the field. initView1 and refreshListData1 repeat the
 * same setup and request without doing the join.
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
import com.pelbenor.imapic.adapter.RecognitionWorkAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.RecognitionWorkBean
import com.pelbenor.imapic.config.BASE_URL
import com.pelbenor.imapic.network.ApiService
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.web.PortraitGuideWebViewActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_recognition_work.*


import org.json.JSONArray

class RecognitionWorkActivity : BaseActivity() {

    private val recognitionWorkList: ArrayList<RecognitionWorkBean.DataBean> = ArrayList()
    private lateinit var recognitionWorkAdapter: RecognitionWorkAdapter
    /**
     * Starts empty and is only appended to, in initView; each getWork call sends its value at that
     * moment.
     */
    private var uuidArrayStr: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recognition_work)
        initView()
    }

    private fun initView() {
        // A local with the same value as the Activity's intent property.
        var intent: Intent = intent
        // The extra must be JSON array text, or the constructor throws JSONException and onCreate
        // fails.
        var jsonArray=JSONArray(intent.getStringExtra("uuidArrayStr"))
        var length=jsonArray.length()
        // Join the ids into a comma-separated string
        for (index in 0 until length){
            // Only the last index gets no trailing comma: ["a","b","c"] builds "a,", then "a,b,",
            // then "a,b,c". An empty array leaves "". Numbers go in through toString, so [1,2]
            // gives "1,2".
            if (index==jsonArray.length()-1){
                uuidArrayStr+=jsonArray.get(index)
            }else{
                uuidArrayStr+=("${jsonArray.get(index)}"+",")
            }
        }

        UI_BackBtn.setOnClickListener { finish() }

        recognitionWorkAdapter = RecognitionWorkAdapter(this, recognitionWorkList).apply {
            setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
            setOnItemClickListener { adapter, _, position ->
                val intent = Intent()
                // Builds the page address from BASE_URL, "pana?caseId=" and the tapped item's
                // caseId; caseId 42 gives BASE_URL followed by "pana?caseId=42". The web view
                // activity receives it under "url".
                intent.putExtra("url", "${BASE_URL}pana?caseId=${(adapter.data[position] as RecognitionWorkBean.DataBean).caseId}")
                intent.setClass(this@RecognitionWorkActivity, PortraitGuideWebViewActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
            openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        }

        // Two columns that scroll vertically.
        UI_RecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        UI_RecyclerView.adapter = recognitionWorkAdapter


        UI_SwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        UI_SwipeRefreshLayout.setOnRefreshListener { refreshListData() }
        // First load, done only after uuidArrayStr has been built above.
        refreshListData()
    }

    /**
     * Same setup as initView but with no join, and wired to refreshListData1; its requests send
     * whatever uuidArrayStr holds when they run.
     */
    private fun initView1() {
        UI_BackBtn.setOnClickListener { finish() }

        recognitionWorkAdapter = RecognitionWorkAdapter(this, recognitionWorkList).apply {
            setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
            setOnItemClickListener { adapter, _, position ->
                val intent = Intent()
                intent.putExtra("url", "${BASE_URL}pana?caseId=${(adapter.data[position] as RecognitionWorkBean.DataBean).caseId}")
                intent.setClass(this@RecognitionWorkActivity, PortraitGuideWebViewActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
            openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        }

        UI_RecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        UI_RecyclerView.adapter = recognitionWorkAdapter


        UI_SwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        UI_SwipeRefreshLayout.setOnRefreshListener { refreshListData1() }
        refreshListData1()
    }

    private fun refreshListData() {
        // Set here so the spinner also shows on the first load.
        UI_SwipeRefreshLayout.isRefreshing = true
        RetrofitManager.getInstance()
                .apiService()
                .getWork(uuidArrayStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<RecognitionWorkBean>() {
                    override fun onSuccess(model: RecognitionWorkBean) {
                        // Code 200 in the body marks success; any other code shows Message as a
                        // toast and keeps the old items.
                        if (model.Code == 200) {
                            recognitionWorkList.clear()
                            // A 200 response with null Data empties the list without adding
                            // anything; the adapter is told either way.
                            if (model.Data != null) {
                                recognitionWorkList.addAll(model.Data)
                            }
                            recognitionWorkAdapter.notifyDataSetChanged()
                        } else {
                            ToastUtils.showShort(model.Message)
                        }
                    }
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Runs HttpObserver's own error handling first, then marks load-more as
                        // failed; the list is not cleared.
                        recognitionWorkAdapter.loadMoreFail()
                    }

                    override fun onCompleted() {
                        // The only place in this request that stops the spinner.
                        UI_SwipeRefreshLayout.isRefreshing = false
                    }
                })
    }

    /**
     * Works like refreshListData but fetches the ApiService into a local first. It parses the
     * extra again into jsonArray, yet the request sends the uuidArrayStr field.
     */
    private fun refreshListData1() {
        UI_SwipeRefreshLayout.isRefreshing = true
        var intent: Intent = intent
        var jsonArray=JSONArray(intent.getStringExtra("uuidArrayStr"))
        // The lookup gets the ids joined as in initView, e.g. "a,b", as lstUUID.
        val apiService: ApiService = RetrofitManager.getInstance().apiService()
        apiService.getWork(uuidArrayStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<RecognitionWorkBean>() {
                    // Same handling as refreshListData: on code 200 the list is cleared, refilled
                    // when Data is non-null, and the adapter is notified.
                    override fun onSuccess(model: RecognitionWorkBean) {
                        if (model.Code == 200) {
                            recognitionWorkList.clear()
                            if (model.Data != null) {
                                recognitionWorkList.addAll(model.Data)
                            }
                            recognitionWorkAdapter.notifyDataSetChanged()
                        } else {
                            ToastUtils.showShort(model.Message)
                        }
                    }
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        recognitionWorkAdapter.loadMoreFail()
                    }

                    override fun onCompleted() {
                        // Spinner stop for this variant.
                        UI_SwipeRefreshLayout.isRefreshing = false
                    }
                })
    }
}
